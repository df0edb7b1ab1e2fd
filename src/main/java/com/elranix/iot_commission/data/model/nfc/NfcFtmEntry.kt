/*
 * Gives each FTM entry an unsigned byte code from 0 to 6, with UNKNOWN set to 0xFF.
 */
package com.elranix.iot_commission.data.model.nfc

enum class NfcFtmEntry(val value: UByte) {
    INFO(0x00u),
    DEVICE(0x01u),
    NETWORK(0x02u),
    THRESHOLDS(0x03u),
    NETWORK_INFO(0x04u),
    BOX_NO(0x05u),
    COMMAND(0x06u),

    UNKNOWN(0xFFu)
}
