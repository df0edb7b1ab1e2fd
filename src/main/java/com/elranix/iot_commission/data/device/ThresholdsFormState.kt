/*
 * Validation state for a thresholds form: one nullable error per field, all null by default, and a
 * validity flag that starts false.
 */
package com.elranix.iot_commission.data.device

data class ThresholdsFormState(
    val temperatureLowError: Int? = null,
    val temperatureHighError: Int? = null,
    val humidityLowError: Int? = null,
    val humidityHighError: Int? = null,
    val pt1000LowError: Int? = null,
    val pt1000HighError: Int? = null,
    val acceleroError: Int? = null,
    val pressureError: Int? = null,
    val isDataValid: Boolean = false
)
