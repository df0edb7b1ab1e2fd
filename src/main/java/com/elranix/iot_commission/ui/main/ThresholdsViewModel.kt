/*
 * Validates eight threshold inputs and publishes one form state through LiveData. dataChanged
 * checks the fields in a fixed order (temperature, humidity, pt1000, accelerometer, pressure) and
 * stops at the first failing check, so at most one error field is set at a time. Observers of
 * thresholdsFormState see isDataValid true only when every check passes.
 */
package com.elranix.iot_commission.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.device.ThresholdsFormState

class ThresholdsViewModel : ViewModel() {

    private val _thresholdsForm = MutableLiveData<ThresholdsFormState>()
    /**
     * Read-only view of the private mutable state, so only this ViewModel can change it.
     */
    val thresholdsFormState: LiveData<ThresholdsFormState> = _thresholdsForm

    fun dataChanged(
        tempLow: Float?,
        tempHigh: Float?,
        humidLow: Float?,
        humidHigh: Float?,
        pt1000Low: Float?,
        pt1000High: Float?,
        accelero: Float?,
        pressure: Float?
    ) {
        // The first matching branch wins. For example, tempLow = 30, tempHigh = 20 and humidLow =
        // null yields only temperatureLowError; humidity is checked only once temperature passes.
        _thresholdsForm.value = when {
            tempLow == null -> ThresholdsFormState(temperatureLowError = R.string.threshold_no_value)
            tempHigh == null -> ThresholdsFormState(temperatureHighError = R.string.threshold_no_value)
            tempLow > tempHigh -> ThresholdsFormState(temperatureLowError = R.string.threshold_low_larger_high)
            tempHigh < tempLow -> ThresholdsFormState(temperatureHighError = R.string.threshold_high_smaller_low)
            humidLow == null -> ThresholdsFormState(humidityLowError = R.string.threshold_no_value)
            humidHigh == null -> ThresholdsFormState(humidityHighError = R.string.threshold_no_value)
            humidLow > humidHigh -> ThresholdsFormState(humidityLowError = R.string.threshold_low_larger_high)
            humidHigh < humidLow -> ThresholdsFormState(humidityHighError = R.string.threshold_high_smaller_low)
            pt1000Low == null -> ThresholdsFormState(pt1000LowError = R.string.threshold_no_value)
            pt1000High == null -> ThresholdsFormState(pt1000HighError = R.string.threshold_no_value)
            pt1000Low > pt1000High -> ThresholdsFormState(pt1000LowError = R.string.threshold_low_larger_high)
            pt1000High < pt1000Low -> ThresholdsFormState(pt1000HighError = R.string.threshold_high_smaller_low)
            // Once past its null branch, each value is smart-cast to non-null for the later
            // comparisons. For example, 12.5 leaves a remainder of 0.5 and 65 exceeds 64, so both
            // give the invalid error, while 0 and 64 pass.
            accelero == null -> ThresholdsFormState(acceleroError = R.string.threshold_no_value)
            // The accelerometer threshold must be a whole number from 0 to 64
            accelero % 1.0 != 0.0 || accelero < 0.0 || accelero > 64.0 ->
                ThresholdsFormState(acceleroError = R.string.threshold_accelerometer_invalid)
            pressure == null -> ThresholdsFormState(pressureError = R.string.threshold_no_value)
            // Zero passes; only values below 0 fail.
            pressure < 0.0 -> ThresholdsFormState(pressureError = R.string.threshold_positive_value)
            else -> ThresholdsFormState(isDataValid = true)
        }
    }
}
