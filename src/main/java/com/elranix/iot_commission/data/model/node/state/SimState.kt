/*
 * Maps SIM status bytes to display labels; getText returns an empty string for any byte other than
 * 0 to 3.
 */
package com.elranix.iot_commission.data.model.node.state

enum class SimState(val value: UByte, val text: String) {
    SIM_OK(0u, "OK"),
    SIM_UNKNOWN(1u, "Unknown"),
    SIM_PIN(2u, "PIN Required"),
    SIM_NOT_PRESENT(3u, "Not Present");
    companion object {
        fun getText(value: UByte): String {
           return SimState.values().find { it.value == value }?.text ?: ""
        }
    }
}
