/*
 * Shows a device's threshold settings in eight text fields and lets the user edit them:
 * temperature, humidity and pt1000 low/high, plus accelerometer and pressure differences. Values
 * come from the activity's cached thresholds, both when the view is built and whenever the
 * activity signals that thresholds data is ready. Each edit passes the parsed values to
 * ThresholdsViewModel, whose form state sets the field errors. When the valid values no longer
 * match the last device values, a popup offers to save them (to the device, then to the server
 * through IotEndpoints) or to discard them. Companion extensions convert between ThresholdsConfig,
 * DeviceThresholds and the server's labelled ServerThreshold list.
 */
package com.elranix.iot_commission.ui.main

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.ServerThreshold
import com.elranix.iot_commission.data.api.endpoints.IotEndpoints
import com.elranix.iot_commission.data.model.DeviceThresholds
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.InfoSensor
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.elranix.iot_commission.databinding.FragmentThresholdsBinding
import com.elranix.iot_commission.ui.UiUtils.Companion.hideKeyboard
import com.elranix.iot_commission.ui.afterTextChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment for the thresholds screen; it reads and writes device data only through the
 * MainActivity it is attached to.
 */
class ThresholdsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter uses !!, so touching
     * views while this is null throws NullPointerException.
     */
    private var _binding: FragmentThresholdsBinding? = null
    private lateinit var _thresholdViewModel: ThresholdsViewModel
    internal lateinit var mainActivity: MainActivity

    //---------------------------------------------------------------------------------------------

    private val binding get() = _binding!!
    /**
     * Last thresholds taken from the activity cache, used as the reference for detecting edits and
     * as the values restored by discard; null until a cache is available.
     */
    private var _deviceThresholds: ThresholdsConfig? = null


    //---------------------------------------------------------------------------------------------

    private fun checkThresholds() {

        // Sends the current text to the view model first, so the form state read below and the
        // error markers follow this edit.
        updateViewModelData()

        // A null result (no form state yet, invalid data or a parse failure) leaves any popup as
        // it is, neither showing nor dismissing it.
        getUiThresholds()?.let {

            val matches = it.matches(_deviceThresholds)

            if (!matches)
                mainActivity.showPopup("Data changed",
                    MainActivity.PopupButton("save") {

                        MainScope().launch {
                            binding.root.clearFocus()                           // Shift from any Editfields
                            this@ThresholdsFragment.hideKeyboard()      // hide soft-keyboard
                        }

                        // The values are read again when save is pressed, so edits made while the
                        // popup was open are the ones sent.
                        getUiThresholds()?.let {
                            MainScope().launch {

                                fun showResponse(feedback: String) {

                                    mainActivity.showPopup(
                                        feedback,
                                        MainActivity.PopupButton("Dismiss") {
                                            mainActivity.showPopup(null)
                                        })
                                }

                                // The device write must succeed before the server is contacted; on
                                // failure the coroutine stops and the server keeps its old values.
                                val success = mainActivity.setThresholds(it)

                                delay(100)

                                if (!success) {
                                    showResponse("Failed to update device")
                                    return@launch
                                }

                                showResponse("Device updated")

                                // The server call needs the cached info (for imei and the sensor
                                // bitmask) and an API source; if either is missing, the user is
                                // told to commission the device.
                                val info = mainActivity.cachedInfo
                                    if (info == null) {
                                    showResponse("Failed to update server,\nplease commission device")
                                    return@launch
                                }

                                val source = mainActivity.apiSource
                                if (source == null) {
                                    showResponse("Failed to update server,\nplease commission device")
                                    return@launch
                                }

                                val api = IotEndpoints(source)

                                // Only groups whose sensor bit is set in info.sensors are sent, so
                                // a device reporting just the pressure bit sends a single
                                // "pressure" entry.
                                val sensorData = it.pack(info.sensors)
                                val result = api.thresholdsUpdate(info.imei, sensorData)


                                // Success requires both a Result.Success transport result and the
                                // success flag inside the returned body.
                                if (result is Result.Success && result.data.result.success)
                                    showResponse("Device & Server updated")
                                else
                                    showResponse("Failed to update server,\nplease commission device")

                            }
                        }
                    }
                ,
                MainActivity.PopupButton("discard") {

                        // Rewrites the fields from the stored device values; with no stored values
                        // the edited text stays but the popup is still closed.
                        _deviceThresholds?.let { it1 -> updateUiThresholds(it1.toDeviceThresholds()) }
                        binding.root.clearFocus()                           // Shift from any Editfields
                        mainActivity.showPopup(null)
                        this@ThresholdsFragment.hideKeyboard()      // hide soft-keyboard

                }) else
                    mainActivity.showPopup(null)
        }

    }

    //---------------------------------------------------------------------------------------------

    private fun updateViewModelData() {
        // toFloatOrNull turns empty or unparsable text into null, so for example a blank
        // humidityLow field reaches the view model as null rather than zero.
        _thresholdViewModel.dataChanged(
            binding.temperatureLow.text.toString().toFloatOrNull(),
            binding.temperatureHigh.text.toString().toFloatOrNull(),
            binding.humidityLow.text.toString().toFloatOrNull(),
            binding.humidityHigh.text.toString().toFloatOrNull(),
            binding.pt1000Low.text.toString().toFloatOrNull(),
            binding.pt1000High.text.toString().toFloatOrNull(),
            binding.accelerometer.text.toString().toFloatOrNull(),
            binding.pressure.text.toString().toFloatOrNull()
        )
    }

    /**
     * Builds a config only when the form state exists and reports valid data, parsing each field
     * strictly; accelerometer text must fit an unsigned byte, so "300" or "2.5" throws
     * NumberFormatException, which is caught and gives null.
     */
    private fun getUiThresholds(): ThresholdsConfig? {

        try {

            // If no form state has been posted yet, this block is skipped and the method falls
            // through to return null.
            _thresholdViewModel.thresholdsFormState.value?.let {

                if (!it.isDataValid) return null

                return ThresholdsConfig(

                    temperatureHigh = binding.temperatureHigh.text.toString().toFloat(),
                    temperatureLow = binding.temperatureLow.text.toString().toFloat(),

                    humidityHigh = binding.humidityHigh.text.toString().toFloat(),
                    humidityLow = binding.humidityLow.text.toString().toFloat(),

                    pt1000High = binding.pt1000High.text.toString().toFloat(),
                    pt1000Low = binding.pt1000Low.text.toString().toFloat(),

                    accDifference = binding.accelerometer.text.toString().toUByte(),
                    pressureDifference = binding.pressure.text.toString().toFloat()

                )
            }
        }
        catch (e: Exception) {
            // Parse errors are only logged; the caller sees the same null as for invalid data.
            e.printStackTrace()
        }

        return null
    }

    /**
     * Writes the fields on the main scope so callers on any thread can use it, and returns the
     * launched Job; a null value leaves that field's current text untouched.
     */
    internal fun updateUiThresholds(thresholds: DeviceThresholds) = MainScope().launch {

        // Only the values present in the thresholds are written to the fields
        // ..................................................................................


        thresholds.temperatureLow?.let {
            // The Float is shown through toString, so 25f appears as "25.0".
            binding.temperatureLow.text  = it.getEditable()
        }

        thresholds.temperatureHigh?.let {
            binding.temperatureHigh.text  = it.getEditable()
        }

        // ..................................................................................

        thresholds.humidityLow?.let {
            binding.humidityLow.text  = it.getEditable()
        }

        thresholds.humidityHigh?.let {
            binding.humidityHigh.text  = it.getEditable()
        }

        // ..................................................................................

        thresholds.pt1000Low?.let {
            binding.pt1000Low.text  = it.getEditable()
        }

        thresholds.pt1000High?.let {
            binding.pt1000High.text  = it.getEditable()
        }

        // ..................................................................................

        thresholds.accDifference?.let {
            // Uses the UByte overload, so 44u appears as "44".
            binding.accelerometer.text  = it.getEditable()
        }

        thresholds.pressureDifference?.let {
            binding.pressure.text  = it.getEditable()
        }
    }

    /**
     * Runs the activity's threshold read on the IO dispatcher and returns its result to the
     * caller.
     */
    internal suspend fun refreshData(): ThresholdsConfig? = withContext(Dispatchers.IO) {
        mainActivity.getThresholds(true)
    }

    /**
     * sensors is a bitmask; a layout is shown only when all bits of its sensor's value are set,
     * and hidden (GONE) otherwise, on the main scope.
     */
    private fun updateSensors(sensors: UByte) = MainScope().launch {

        binding.layoutShtc3.visibility =
            if (sensors and InfoSensor.SHTC3.value == InfoSensor.SHTC3.value) View.VISIBLE else View.GONE
        binding.layoutAccelero.visibility =
            if (sensors and InfoSensor.LIS2DH12.value == InfoSensor.LIS2DH12.value) View.VISIBLE else View.GONE
        binding.layoutPressure.visibility =
            if (sensors and InfoSensor.PRESSURE.value == InfoSensor.PRESSURE.value) View.VISIBLE else View.GONE
    }

    //---------------------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        _binding = FragmentThresholdsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        //-----------------------------------------------------------------------------------------

        mainActivity = activity as MainActivity

        mainActivity.connectedState.observe(viewLifecycleOwner) { }

        // The swipe-refresh spinner follows the activity's busy state, so it stops when the
        // activity reports it is no longer busy.
        mainActivity.busyState.observe(viewLifecycleOwner) { busy ->
            binding.swipeRefresh.isRefreshing = busy
        }

        // Only THRESHOLDS entries matter here; they replace the reference values, refill the
        // fields and re-run validation.
        mainActivity.dataReadyState.observe(viewLifecycleOwner) { entry ->
            if (entry == NfcFtmEntry.THRESHOLDS)
                mainActivity.cachedThresholds?.let {
                    _deviceThresholds = it
                    updateUiThresholds(it.toDeviceThresholds())
                    updateViewModelData()
                }
        }

        // Update the sensor visibility from the cached info, if any

        mainActivity.cachedInfo?.let { updateSensors(it.sensors) }

        //-----------------------------------------------------------------------------------------

        this._thresholdViewModel = ViewModelProvider(this).get(ThresholdsViewModel::class.java)

        // Maps each nullable error resource id to a string; a null id clears that field's error
        // marker.
        _thresholdViewModel.thresholdsFormState.observe(viewLifecycleOwner, {

            it ?: return@observe

            // Resolves a resource id to text, keeping null as null.
            fun getError(resId: Int?): String? = resId?.let { getString(resId) }

            binding.temperatureLow.error = getError(it.temperatureLowError)
            binding.temperatureHigh.error = getError(it.temperatureHighError)

            binding.humidityLow.error = getError(it.humidityLowError)
            binding.humidityHigh.error = getError(it.humidityHighError)

            binding.pt1000Low.error = getError(it.pt1000LowError)
            binding.pt1000High.error = getError(it.pt1000HighError)

            binding.accelerometer.error = getError(it.acceleroError)
            binding.pressure.error = getError(it.pressureError)

        })

        //-----------------------------------------------------------------------------------------

        mainActivity.cachedThresholds?.let {
            // Same handling as the data-ready observer, for thresholds already cached when the
            // view is created.
            _deviceThresholds = it
            updateUiThresholds(it.toDeviceThresholds())
            updateViewModelData()
        }

        //-----------------------------------------------------------------------------------------

        binding.temperatureLow.afterTextChanged { this.checkThresholds() }
        // Every field re-runs the check on each text change, so validation and the save or discard
        // popup follow typing character by character.
        binding.temperatureHigh.afterTextChanged { this.checkThresholds() }

        binding.humidityLow.afterTextChanged { this.checkThresholds() }
        binding.humidityHigh.afterTextChanged { this.checkThresholds() }

        binding.pt1000Low.afterTextChanged { this.checkThresholds() }
        binding.pt1000High.afterTextChanged { this.checkThresholds() }

        binding.accelerometer.afterTextChanged { this.checkThresholds() }
        binding.pressure.afterTextChanged { this.checkThresholds() }

        //-----------------------------------------------------------------------------------------

        binding.swipeRefresh.setOnRefreshListener {
            // Starts a fresh read from the device; the returned config is not used here.
            MainScope().launch {
                refreshData()
            }
        }

        // Fills the fields with the server's default thresholds; nothing is written to the device
        // or server until the user saves.
        binding.buttonFetchServerDefaults.setOnClickListener {

            MainScope().launch {

                mainActivity.getServerDefault {

                    MainScope().launch {
                        // Only labels present in the server list are written, so fields without a
                        // default keep their current text.
                        updateUiThresholds(it.thresholds.unpack())
                    }
                }
            }
        }

        //-----------------------------------------------------------------------------------------

        return root
    }

    //---------------------------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding once the view is gone, so it does not hold on to destroyed views.
        _binding = null
    }


    /**
     * Conversion helpers shared by the fragment, used for filling fields and for the server
     * payload.
     */
    companion object {



        /**
         * Wraps the value's string form in a new Editable for direct assignment to an EditText.
         */
        private fun UByte.getEditable(): Editable = Editable.Factory.getInstance()
            .newEditable(this.toString())

        private fun Float.getEditable(): Editable = Editable.Factory.getInstance()
            .newEditable(this.toString())


        /**
         * Walks the server list and copies values by label into an empty DeviceThresholds; unknown
         * labels are ignored, a later duplicate label overwrites an earlier one, and null low,
         * high or difference leaves that value unset.
         */
        fun List<ServerThreshold>.unpack(): DeviceThresholds {

            val thresholds = DeviceThresholds()

            val itDef = this.listIterator()

            while (itDef.hasNext())
                itDef.next().let {

                    when(it.label) {

                        "temperature" -> {

                            it.low?.let { it1 -> thresholds.temperatureLow = it1 }
                            it.high?.let { it1 -> thresholds.temperatureHigh = it1 }
                        }

                        "humidity" -> {

                            it.low?.let { it1 -> thresholds.humidityLow = it1 }
                            it.high?.let { it1 -> thresholds.humidityHigh = it1 }
                        }


                        "pt1000" -> {

                            it.low?.let { it1 -> thresholds.pt1000Low = it1 }
                            it.high?.let { it1 -> thresholds.pt1000High = it1 }
                        }


                        "accelerometer" -> {

                            // The Float difference is converted to UInt, dropping the fraction,
                            // then cut to its low 8 bits: 3.7 gives 3, and 300.0 gives 300u,
                            // stored as 44.
                            it.difference?.toUInt()?.toUByte()?.let { it1 -> thresholds.accDifference = it1 }
                        }


                        "pressure" -> {

                            it.difference?.let { it1 -> thresholds.pressureDifference = it1 }
                        }

                    }

                }

            // An empty input list gives a DeviceThresholds with only its default values.
            return thresholds
        }


        //-----------------------------------------------------------------------------------------

        fun ThresholdsConfig.toDeviceThresholds(): DeviceThresholds =
                    DeviceThresholds(
                        temperatureHigh = temperatureHigh,
                        temperatureLow = temperatureLow,
                        humidityHigh = humidityHigh,
                        humidityLow = humidityLow,
                        pt1000High = pt1000High,
                        pt1000Low = pt1000Low,
                        accDifference = accDifference,
                        pressureDifference = pressureDifference
                )


        //-----------------------------------------------------------------------------------------

        fun ThresholdsConfig.pack(sensors: UByte): MutableList<ServerThreshold> {

            // Builds the server list in fixed order: temperature, humidity and pt1000 all depend
            // on the SHTC3 bit, then accelerometer, then pressure; with no matching bits the list
            // is empty.
            val list: MutableList<ServerThreshold> = mutableListOf()

            if (sensors and InfoSensor.SHTC3.value == InfoSensor.SHTC3.value) {
                list.add(ServerThreshold("temperature", high = temperatureHigh, low = temperatureLow))
                list.add(ServerThreshold("humidity", high = humidityHigh, low = humidityLow))
                list.add(ServerThreshold("pt1000", high = pt1000High, low = pt1000Low))
            }

            if (sensors and InfoSensor.LIS2DH12.value == InfoSensor.LIS2DH12.value)
                // The UByte difference is sent as a Float, so 44u goes to the server as 44.0.
                list.add(ServerThreshold("accelerometer", difference = accDifference.toFloat()))

            if (sensors and InfoSensor.PRESSURE.value == InfoSensor.PRESSURE.value)
                list.add(ServerThreshold("pressure", difference = pressureDifference))

            return list
        }

    }

}
