/*
 * Serializes a command code into a 2-byte little-endian array.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Utils.Companion.putUInt16
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class Command(
    var command: UInt = 0u
) {
    companion object {
        private const val SIZE_BYTES = 2
    }

    fun toBytes(): ByteArray {
        val buffer = ByteBuffer.allocate(SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        // array() returns the full 2-byte backing array of the freshly allocated buffer.
        return buffer.putUInt16(command).array()
    }
}
