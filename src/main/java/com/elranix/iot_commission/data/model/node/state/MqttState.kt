/*
 * Maps each MQTT status byte to a display label; getText searches the entries by value and returns
 * an empty string for unmatched bytes.
 */
package com.elranix.iot_commission.data.model.node.state

enum class MqttState(val value: UByte, val text: String) {
    MQTT_OK(0u, "OK"),
    MQTT_UNKNOWN(1u, "Unknown"),
    MQTT_ERR_CREDENTIALS(2u, "Cred Error"),
    MQTT_ERR_SERVER(3u, "Server Error");
    companion object {
        fun getText(value: UByte): String {
            return MqttState.values().find { it.value == value }?.text ?: ""
        }
    }
}
