/*
 * Encodes and decodes a node's identity record as a fixed 163-byte little-endian block: six
 * fixed-width text fields, one sensors byte at offset 160 and a 16-bit CRC at offset 161.
 * fromBytes checks the length and CRC before reading each field at its offset, and returns null on
 * any failure. toBytes writes the fields in the same order, then either recomputes the CRC or
 * copies the stored one.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.Utils.Companion.getCStringAtIndex
import com.elranix.iot_commission.data.Utils.Companion.getUInt16
import com.elranix.iot_commission.data.Utils.Companion.put
import com.elranix.iot_commission.data.Utils.Companion.putUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class Info(
    var nodePcb: String = "",
    var nodeFamily: String = "",
    var imei: String = "",
    var simNr: String = "",
    var version: String = "",
    var bootloaderVersion: String = "",
    var sensors: UByte = 0u,
    var crc16: UInt = 0u
) {

    companion object {
        /**
         * This is 161 payload bytes followed by the 2-byte CRC.
         */
        private const val SIZE_BYTES: Int = 161 + 2
        fun fromBytes(byteArray: ByteArray): Info? {
            // Longer arrays are accepted, but only their first 163 bytes are checked and read.
            if (byteArray.size < SIZE_BYTES) {
                return null
            }
            // CRC over the whole record including the stored CRC must yield the fixed residue
            if (Crc.crc16(byteArray, SIZE_BYTES) != 0xF0B8u) {
                return null
            }
            // Any exception while reading the fields is printed and turned into a null result.
            try {
                val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                val nodePcb = buffer.getCStringAtIndex(0, 48)
                val nodeFamily = buffer.getCStringAtIndex(48, 16)

                val imei = buffer.getCStringAtIndex(64, 32)
                val simNr = buffer.getCStringAtIndex(96, 32)

                val version = buffer.getCStringAtIndex(128, 16)
                val bootloaderVersion = buffer.getCStringAtIndex(144, 16)

                val sensors = buffer.get(160).toUByte()
                val crc16 = buffer.getUInt16(161)

                return Info(
                    nodePcb,
                    nodeFamily,
                    imei,
                    simNr,
                    version,
                    bootloaderVersion,
                    sensors,
                    crc16
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * The field widths here must match the offsets read in fromBytes, or a round trip will not
     * restore the same values.
     */
    fun toBytes(update_crc: Boolean = false): ByteArray {
        val buffer = ByteBuffer.allocate(SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(nodePcb, 48)
            .put(nodeFamily, 16)
            .put(imei, 32)
            .put(simNr, 32)
            .put(version, 16)
            .put(bootloaderVersion, 16)
            .put(sensors.toByte())
        if (update_crc) {
            // CRC over the 161 payload bytes, low 16 bits inverted
            val crc16 = Crc.crc16(buffer.array(), 161) xor 0xFFFFu
            buffer.putUInt16(crc16)
        } else {
            // The stored crc16 is written unchanged, so it matches only if it was computed for the
            // current field values.
            buffer.putUInt16(crc16)
        }
        return buffer.array()
    }
}
