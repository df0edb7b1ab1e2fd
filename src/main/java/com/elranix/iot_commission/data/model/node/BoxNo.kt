/*
 * Decodes a 10-byte little-endian record into a box number and its stored CRC16, returning null
 * for short input, a checksum mismatch or a read error.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Crc
import com.elranix.iot_commission.data.Utils.Companion.getCStringAtIndex
import com.elranix.iot_commission.data.Utils.Companion.getUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class BoxNo(
    var boxNo: String = "",
    var crc16: UInt = 0u
) {
    companion object {
        private const val SIZE_BYTES = 10 // size of struct

        fun fromBytes(byteArray: ByteArray): BoxNo? {
            if (byteArray.size < SIZE_BYTES) return null
            val crc16 = Crc.crc16(byteArray, SIZE_BYTES)
            // The CRC runs over all 10 bytes, stored checksum included, so an intact record gives
            // this fixed value.
            if (crc16 != 0xF0B8u) return null
            try {
                val bf = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
                // Bytes 0 to 7 hold the text and bytes 8 to 9 hold the checksum.
                val boxNo = bf.getCStringAtIndex(0, 8)
                val crc16Data = bf.getUInt16(8)
                return BoxNo(boxNo, crc16Data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }


}
