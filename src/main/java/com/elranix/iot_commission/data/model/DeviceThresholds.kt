package com.elranix.iot_commission.data.model

import kotlinx.serialization.Serializable

/**
 * Every threshold defaults to null, so any subset may be set; accDifference is unsigned, ranging 0
 * to 255.
 */
@Serializable
data class DeviceThresholds(
    // Temperature thresholds
    var temperatureHigh: Float? = null,
    var temperatureLow: Float? = null,
    // Humidity thresholds
    var humidityHigh: Float? = null,
    var humidityLow: Float? = null,
    // PT1000 thresholds
    var pt1000High: Float? = null,
    var pt1000Low: Float? = null,
    // Acceleration difference threshold
    var accDifference: UByte? = null,
    // Pressure difference threshold
    var pressureDifference: Float? = null
)
