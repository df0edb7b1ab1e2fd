/*
 * Maps network registration status bytes to display labels for the node state.
 */
package com.elranix.iot_commission.data.model.node.state

enum class NetworkState(val value: UByte, val text: String) {
    NET_NOT_REGISTERED(0u, "Not Registered"),
    NET_REGISTERED(1u, "Registered"),
    NET_SEARCHING(2u, "Searching"),
    NET_DENIED(3u, "Denied"),
    NET_UNKNOWN(4u, "Unknown"),
    NET_REGISTERED_ROAMING(5u, "Registered Roaming"),
    /**
     * No entry has value 6 or 7, so getText returns an empty string for those bytes.
     */
    NET_EMERGENCY(8u, "Emergency");

    companion object {
        fun getText(value: UByte) : String{
            return values().find { it.value == value }?.text ?: ""
        }
    }
}
