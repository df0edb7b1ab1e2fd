/*
 * Converts a node's threshold settings to and from a fixed 31-byte little-endian frame: six
 * floats, one unsigned byte, one float, then a 16-bit CRC. toBytes writes the fields in that order
 * and either recomputes the CRC or copies the stored crc16, while fromBytes checks length and CRC
 * before reading fields at fixed offsets. matches compares only the threshold values, not the CRC.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.Utils.Companion.putUInt16
import com.elranix.iot_commission.data.Utils.Companion.getUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class ThresholdsConfig(
    var temperatureHigh: Float = 0f,
    var temperatureLow: Float = 0f,
    var humidityHigh: Float = 0f,
    var humidityLow: Float = 0f,
    var pt1000High: Float = 0f,
    var pt1000Low: Float = 0f,
    var accDifference: UByte = 0u,
    var pressureDifference: Float = 0f,
    var crc16: UInt = 0u
) {
    fun toBytes(updateCrc: Boolean = false): ByteArray {
        // Layout: the six floats fill bytes 0 to 23, accDifference sits at 24, pressureDifference
        // at 25 to 28, and the CRC at 29 to 30, which are the same offsets fromBytes reads.
        val buffer = ByteBuffer.allocate(SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putFloat(temperatureHigh)
            .putFloat(temperatureLow)
            .putFloat(humidityHigh)
            .putFloat(humidityLow)
            .putFloat(pt1000High)
            .putFloat(pt1000Low)
            .put(accDifference.toByte())
            .putFloat(pressureDifference)

        if (updateCrc) {
            // Complemented CRC over the 29 data bytes
            val crc = Crc.crc16(buffer.array(), 29) xor 0xFFFFu
            // Relative puts leave the position at 29, so the CRC fills the last two bytes.
            buffer.putUInt16(crc)
        } else {
            // The stored crc16 is written unchanged, so it only fits the data if it was computed
            // for these exact field values.
            buffer.putUInt16(crc16)
        }

        return buffer.array()
    }

    /**
     * Unlike the data-class equals, this ignores crc16; Float != follows IEEE rules, so a NaN
     * field never matches and 0.0 equals -0.0.
     */
    fun matches(th: ThresholdsConfig?): Boolean {
        if (th == null) return false
        if (temperatureHigh != th.temperatureHigh) return false
        if (temperatureLow != th.temperatureLow) return false
        if (humidityHigh != th.humidityHigh) return false
        if (humidityLow != th.humidityLow) return false
        if (pt1000High != th.pt1000High) return false
        if (pt1000Low != th.pt1000Low) return false
        if (accDifference != th.accDifference) return false
        if (pressureDifference != th.pressureDifference) return false

        return true
    }

    companion object {
        private const val SIZE_BYTES = 31
        fun fromBytes(byteArray: ByteArray): ThresholdsConfig? {
            // Longer arrays are accepted, but only their first 31 bytes are checked and read.
            if (byteArray.size < SIZE_BYTES) return null

            // CRC over data plus stored CRC must give the fixed residue
            if (Crc.crc16(byteArray, SIZE_BYTES) != 0xF0B8u) return null

            return try {
                val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                ThresholdsConfig(
                    buffer.getFloat(0),
                    buffer.getFloat(4),
                    buffer.getFloat(8),
                    buffer.getFloat(12),
                    buffer.getFloat(16),
                    buffer.getFloat(20),
                    buffer.get(24).toUByte(),
                    buffer.getFloat(25),
                    buffer.getUInt16(29)
                )
            } catch (e: Exception) {
                // Any failure while decoding is printed and turned into null, the same result as a
                // length or CRC failure.
                e.printStackTrace()
                null
            }
        }
    }
}
