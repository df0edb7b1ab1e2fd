/*
 * Serializes a device network configuration to and from a fixed 214-byte little-endian block made
 * of five fixed-width text fields, the MQTT port, the OTA port and a 16-bit CRC. toBytes writes
 * the fields in the same order that fromBytes reads them at fixed offsets, so the two must change
 * together. fromBytes rejects blocks that are too short or fail the CRC check. toBytes either
 * recomputes the CRC or writes back the stored one.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.Utils.Companion.put
import com.elranix.iot_commission.data.Utils.Companion.putUInt16
import com.elranix.iot_commission.data.Utils.Companion.getCStringAtIndex
import com.elranix.iot_commission.data.Utils.Companion.getUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class NetworkConfig(
    var pin: String = "",
    var apn: String = "",
    var mqttHost: String = "",
    var mqttUsername: String = "",
    var mqttPassword: String = "",
    var mqttPort: UInt = 0u,
    var otaPort: UInt = 0u,
    var crc16: UInt = 0u
) {
    fun toBytes(update_crc: Boolean = false): ByteArray {
        var buffer = ByteBuffer.allocate(SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)

        // Each write advances the buffer position, so this order sets the layout: 16+64+64+32+32 =
        // 208 bytes of text, then the ports at 208 and 210 and the CRC at 212.
        buffer = buffer.put(pin, 16)
        buffer = buffer.put(apn, 64)
        buffer = buffer.put(mqttHost, 64)
        buffer = buffer.put(mqttUsername, 32)
        buffer = buffer.put(mqttPassword, 32)
        buffer = buffer.putUInt16(mqttPort)
        buffer = buffer.putUInt16(otaPort)
        if (update_crc) {
            // CRC over everything except the trailing CRC field, stored inverted
            val newCrc = Crc.crc16(buffer.array(), SIZE_BYTES - 2) xor 0xFFFFu
            buffer = buffer.putUInt16(newCrc)
        } else {
            // The stored crc16 is written back unchanged, so after any field is edited, fromBytes
            // may reject the resulting block.
            buffer = buffer.putUInt16(this.crc16)
        }

        return buffer.array()
    }

    companion object {
        private const val SIZE_BYTES: Int = 214

        fun fromBytes(byteArray: ByteArray): NetworkConfig? {
            // Longer arrays are accepted, but only the first 214 bytes are checked and parsed.
            if (byteArray.size < SIZE_BYTES) {
                return null
            }

            // CRC over the whole block including the stored CRC must give this fixed residue
            if (Crc.crc16(byteArray, SIZE_BYTES) != 0xf0b8u) return null

            return try {
                val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                val pin = buffer.getCStringAtIndex(0, 16)
                val apn = buffer.getCStringAtIndex(16, 64)
                val mqttHost = buffer.getCStringAtIndex(80, 64)
                val mqttUsername = buffer.getCStringAtIndex(144, 32)
                val mqttPassword = buffer.getCStringAtIndex(176, 32)
                val mqttPort = buffer.getUInt16(208)
                val otaPort = buffer.getUInt16(210)
                val crc = buffer.getUInt16(212)

                NetworkConfig(pin, apn, mqttHost, mqttUsername, mqttPassword, mqttPort, otaPort, crc)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }
}
