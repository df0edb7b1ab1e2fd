/*
 * Maps the GET, SET and ACK commands to the byte codes 0, 1 and 2.
 */
package com.elranix.iot_commission.data.model.nfc

enum class NfcFtmCommand(val value: Byte) {
    GET(0x00),
    SET(0x01),
    ACK(0x02)
}
