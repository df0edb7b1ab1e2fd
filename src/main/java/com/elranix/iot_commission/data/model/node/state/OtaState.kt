/*
 * Maps the stages of an over-the-air update, reported as bytes 0 through 8, to display labels.
 */
package com.elranix.iot_commission.data.model.node.state

enum class OtaState(val value: UByte, val text: String) {
    OTA_IDLE(0u, "Idle"),
    OTA_ERROR(1u, "Error"),
    OTA_READY(2u, "Ready"),
    OTA_CONNECTED(3u, "Connected"),
    OTA_DOWNLOADING(4u, "Downloading"),
    OTA_BIN_CRC(5u, "Binary Crc"),
    OTA_WRITE_FLASH(6u, "Write Flash"),
    OTA_FLASH_CRC(7u, "Flash Crc"),
    OTA_UPDATE_READY(8u, "Update Ready");

    companion object {
        fun getText(value: UByte): String {
           // A linear search over the nine entries; a byte above 8 matches none and yields an
           // empty string.
           return values().find {
                it.value == value
            }?.text ?: ""
        }
    }
}
