package com.elranix.iot_commission.data

object Crc {
    /**
     * CRC-16 over the first length bytes: reflected polynomial 0x8408, initial 0xFFFF, no final
     * xor. Run over a record followed by its stored CRC (xor 0xFFFF, little-endian), it gives
     * 0xF0B8.
     */
    fun crc16(data: ByteArray, length: Int): UInt {
        var crc = 0xFFFFu
        for (i in 0 until length) {
            crc = crc xor (data[i].toUInt() and 0xFFu)
            repeat(8) {
                crc = if (crc and 1u != 0u) (crc shr 1) xor 0x8408u else crc shr 1
            }
        }
        return crc
    }
}
