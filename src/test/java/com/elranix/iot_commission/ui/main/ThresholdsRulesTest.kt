/*
 * Checks the thresholds form rules of ThresholdsViewModel and the pack and unpack helpers of
 * ThresholdsFragment. Each form case changes one field from a valid set and expects exactly that
 * field's error. The packing cases show how the sensors mask picks server entries: 1 gives
 * temperature, humidity and pt1000, 2 gives the accelerometer, 4 gives pressure and 7 gives all.
 */
package com.elranix.iot_commission.ui.main

import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.ServerThreshold
import com.elranix.iot_commission.data.device.ThresholdsFormState
import com.elranix.iot_commission.data.model.DeviceThresholds
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.elranix.iot_commission.ui.main.ThresholdsFragment.Companion.pack
import com.elranix.iot_commission.ui.main.ThresholdsFragment.Companion.unpack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThresholdsRulesTest {
    /**
     * Needs exactly eight values in form order; fewer throws an index error. It returns the state
     * after one dataChanged call.
     */
    private fun check(vararg values: Float?): ThresholdsFormState {
        val model = ThresholdsViewModel()
        model.dataChanged(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7])
        return model.thresholdsFormState.value!!
    }

    @Test
    fun eachFieldIsCheckedInTurn() {
        // An accelerometer value of 64 and a pressure of 0 are still accepted.
        assertEquals(ThresholdsFormState(isDataValid = true), check(-10f, 50f, 10f, 90f, -20f, 100f, 64f, 0f))
        assertEquals(ThresholdsFormState(temperatureLowError = R.string.threshold_no_value), check(null, 50f, 10f, 90f, -20f, 100f, 8f, 5f))
        assertEquals(ThresholdsFormState(temperatureLowError = R.string.threshold_low_larger_high), check(60f, 50f, 10f, 90f, -20f, 100f, 8f, 5f))
        assertEquals(ThresholdsFormState(humidityHighError = R.string.threshold_no_value), check(-10f, 50f, 10f, null, -20f, 100f, 8f, 5f))
        assertEquals(ThresholdsFormState(pt1000LowError = R.string.threshold_low_larger_high), check(-10f, 50f, 10f, 90f, 200f, 100f, 8f, 5f))
        // 1.5 and 65 are refused for the accelerometer, while 8 and 64 pass.
        assertEquals(ThresholdsFormState(acceleroError = R.string.threshold_accelerometer_invalid), check(-10f, 50f, 10f, 90f, -20f, 100f, 1.5f, 5f))
        assertEquals(ThresholdsFormState(acceleroError = R.string.threshold_accelerometer_invalid), check(-10f, 50f, 10f, 90f, -20f, 100f, 65f, 5f))
        assertEquals(ThresholdsFormState(pressureError = R.string.threshold_positive_value), check(-10f, 50f, 10f, 90f, -20f, 100f, 8f, -1f))
    }

    @Test
    fun onlyTheFittedSensorsArePackedAndUnpacked() {
        // The values are given as high then low for each pair, in the same order DeviceThresholds
        // uses below.
        val config = ThresholdsConfig(50f, -10f, 90f, 10f, 100f, -20f, 8u, 5f)
        assertEquals(listOf("temperature", "humidity", "pt1000"), config.pack(1u).map { it.label })
        assertEquals(listOf(ServerThreshold("accelerometer", difference = 8f)), config.pack(2u))
        assertEquals(listOf(ServerThreshold("pressure", difference = 5f)), config.pack(4u))
        assertEquals(DeviceThresholds(50f, -10f, 90f, 10f, 100f, -20f, 8u, 5f), config.pack(7u).unpack())
        // Unpacking only the pressure entry leaves every other field at its DeviceThresholds
        // default.
        assertEquals(DeviceThresholds(pressureDifference = 5f), config.pack(4u).unpack())
    }
}
