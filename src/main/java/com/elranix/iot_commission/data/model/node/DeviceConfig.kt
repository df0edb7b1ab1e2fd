/*
 * Defines a 27-byte little-endian configuration record and converts it to and from bytes.
 * fromBytes checks the length and CRC, then reads each field at a fixed offset: commissioned at 0,
 * reportRate at 1, trendRate at 5, a 16-byte privateKey at 9 and the CRC at 25. toBytes writes the
 * same fields in that order, so both methods share one layout.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.Utils.Companion.getUInt8
import com.elranix.iot_commission.data.Utils.Companion.getUInt
import com.elranix.iot_commission.data.Utils.Companion.getByteList
import com.elranix.iot_commission.data.Utils.Companion.getUInt16
import com.elranix.iot_commission.data.Utils.Companion.put
import com.elranix.iot_commission.data.Utils.Companion.putUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class DeviceConfig(
    var commissioned: UByte = 0u,
    var reportRate: UInt = 0u,
    var trendRate: UInt = 0u,
    var privateKey: List<Byte>,
    var crc16: UInt = 0u
) {
    companion object {
        fun fromBytes(byteArray: ByteArray): DeviceConfig? {
            // Shorter input returns null before any read, which keeps the fixed offsets below, up
            // to byte 26, in range.
            if (byteArray.size < 27) {
                return null
            }
            // CRC over the whole record, stored CRC included, must give this constant
            val crc = Crc.crc16(byteArray, 27)
            if (crc != 0xf0b8u) return null
            return try {
                val byteBuffer =
                    ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                val commissioned = byteBuffer.getUInt8(0)
                val reportRate = byteBuffer.getUInt(1)
                val trendRate = byteBuffer.getUInt(5)
                val privateKey = byteBuffer.getByteList(9, 16)
                val crc16 = byteBuffer.getUInt16(25)
                DeviceConfig(
                    commissioned = commissioned,
                    reportRate = reportRate,
                    trendRate = trendRate,
                    privateKey = privateKey,
                    crc16 = crc16
                )
            } catch (e: Exception) {
                // A read failure is printed and also gives null, so callers cannot tell it apart
                // from a bad length or CRC.
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * privateKey must hold exactly 16 bytes for the CRC to land at offset 25.
     */
    fun toBytes(update_crc: Boolean = false): ByteArray {
        val byteBuffer = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.put(commissioned.toByte())
        byteBuffer.put(reportRate)
        byteBuffer.put(trendRate)
        privateKey.map { byte -> byteBuffer.put(byte) }
        if (update_crc) {
            // array() returns the buffer's backing array, which already holds the 25 payload
            // bytes. The CRC written next goes into that same array.
            val payloadWithoutCrc = byteBuffer.array()
            val crcValue = Crc.crc16(payloadWithoutCrc, 25) xor 0xFFFFu
            byteBuffer.putUInt16(crcValue)
        } else {
            // The stored crc16 is written unchanged, even if other fields were edited.
            byteBuffer.putUInt16(crc16)
        }
        return byteBuffer.array()
    }
}
