/*
 * Decodes a little-endian status record of at least 8 bytes into a serializable NetworkInfo with
 * four state bytes and a signed RSSI, returning null when input is short or reading fails.
 */
package com.elranix.iot_commission.data.model.node

import com.elranix.iot_commission.data.Utils.Companion.getUInt8
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.Serializable

@Serializable
data class NetworkInfo(
    var simState: UByte = 0u,
    var networkState: UByte = 0u,
    var mqttState: UByte = 0u,
    var otaState: UByte = 0u,
    var rssidBm: Int = 0
) {
    companion object {
        private const val SIZE_BYTES = 8

        fun fromBytes(byteArray: ByteArray): NetworkInfo? {
            // Shorter arrays are rejected before any read, while bytes past offset 7 are ignored.
            if (byteArray.size < SIZE_BYTES) return null

            try {
                val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)

                val simState = buffer.getUInt8(0)
                val networkState = buffer.getUInt8(1)
                val mqttState = buffer.getUInt8(2)
                val otaState = buffer.getUInt8(3)
                // Offsets 4 to 7 are read little-endian, so bytes C4 FF FF FF give -60.
                val rssidBm = buffer.getInt(4) // RSSI is a signed integer, kept as it is

                return NetworkInfo(
                    simState,
                    networkState,
                    mqttState,
                    otaState,
                    rssidBm
                )

            } catch (e: Exception) {
                // The exception is only printed, so callers see just null.
                e.printStackTrace()
                return null
            }
        }
    }
}
