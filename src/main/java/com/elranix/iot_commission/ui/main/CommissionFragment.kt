/*
 * Lets a user set a node's report and trend rates and commission it: the server registers the
 * node, and the returned values are then written back to the node. The commission button passes
 * the cached node info to registerDevice. It builds a DeviceRegistration from that info, any
 * packed thresholds, the cached box number and both rate fields. On success it writes MQTT
 * credentials into the network config, then the private key and rates into the device config, then
 * sends an acknowledgement. Every exit path clears the busy flag through MainActivity. Two rate
 * validators set flags that gate the commission button, and the activity's busy state also toggles
 * it.
 */
package com.elranix.iot_commission.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.ServerThreshold
import com.elranix.iot_commission.data.Utils.Companion.decodeBase64ToByteList
import com.elranix.iot_commission.data.Utils.Companion.decodeBase64ToString
import com.elranix.iot_commission.data.Utils.Companion.toEditable
import com.elranix.iot_commission.data.api.endpoints.IotEndpoints
import com.elranix.iot_commission.data.model.api.register.DeviceRegistration
import com.elranix.iot_commission.data.model.node.DeviceConfig
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.databinding.FragmentCommissionBinding
import com.elranix.iot_commission.ui.afterTextChanged
import com.elranix.iot_commission.ui.main.ThresholdsFragment.Companion.pack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommissionFragment : Fragment() {
    private var _binding: FragmentCommissionBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; the !! throws if this is read outside
     * that window.
     */
    private val binding get() = _binding!!
    /**
     * Set by the rate text watchers and combined in checkCommissionReady to enable the commission
     * button.
     */
    var _reportRateOk = false
    var _trendRateOk = false
    lateinit var mainActivity: MainActivity

    /**
     * Runs on the IO dispatcher in a fixed order: register, write network, write device,
     * acknowledge. Each failure clears busy and returns from withContext, so a later step runs
     * only after the earlier writes succeeded.
     */
    private suspend fun registerDevice(info: Info) = withContext(Dispatchers.IO) {
        // Kept here, so the rates can still be read if the view is gone before the node is written
        val binding = binding
        //
        // Register
        //
        mainActivity.showPopup("Registering Device")
        var thresholds: List<ServerThreshold>? = null
        // Thresholds are packed only when sensors is non-zero and the threshold fetch returns a
        // config; otherwise the registration carries null thresholds.
        if (info.sensors.compareTo(0u) != 0) {
            val config = mainActivity.getThresholds(false)
            if (config != null) {
                thresholds = config.pack(info.sensors)
            }
        }
        // A cached box number of "NOT_SET" is treated like a missing one, so DeviceName is null in
        // both cases.
        val boxNo = when (mainActivity.cachedBoxNo?.boxNo) {
            null -> null
            "NOT_SET" -> null
            else -> mainActivity.cachedBoxNo?.boxNo
        }
        // Without an API source no request is made; the user gets a dismissible popup instead.
        val apiSource = mainActivity.apiSource ?: run {
            mainActivity.setBusy(false)
            mainActivity.showPopup(
                text = "API data source not found",
                posButton = MainActivity.PopupButton("dismiss") { mainActivity.showPopup(null) }
            )
            return@withContext
        }
        val registration = DeviceRegistration(
            DeviceName = boxNo,
            euid = info.imei,
            family = info.nodeFamily,
            pcb = info.nodePcb,
            version = info.version,
            bootloaderVersion = info.bootloaderVersion,
            reportRate = binding.editTextReportRate.text.toString().toUInt(),
            trendRate = binding.editTextTrendRate.text.toString().toUInt(),
            thresholds = thresholds,
        )
        // An Error result takes the "Session timed out" branch below.
        when (val result = IotEndpoints(apiSource).register(registration)) {
            is Result.Success -> {
                val response = result.data

                //
                // Set Network
                //
                val credentials = response.result.credentials ?: run {
                    mainActivity.setBusy(false)
                    return@withContext
                }

                val network = mainActivity.getNetworkConfig(false) ?: run {
                    mainActivity.showPopup(
                        text = "Network Fetch Failed",
                        posButton = MainActivity.PopupButton("dismiss") { mainActivity.showPopup(null) }
                    )
                    mainActivity.setBusy(false)
                    return@withContext
                }

                // The APN name is replaced only when the response carries an APN; the MQTT fields
                // always come from the credentials, with the password base64-decoded to text.
                response.result.apn?.let { apiApn -> network.apn = apiApn.name }
                network.mqttHost = credentials.host
                network.mqttPort = credentials.port
                network.mqttUsername = credentials.username
                network.mqttPassword = credentials.password.decodeBase64ToString()
                network.otaPort = credentials.otaPort
                if (!mainActivity.setNetwork(network, false)) {
                    mainActivity.showPopup(
                        text = "Network Update Failed",
                        posButton = MainActivity.PopupButton("dismiss") { mainActivity.showPopup(null) }
                    )
                    mainActivity.setBusy(false)
                    return@withContext
                }

                //
                // Node Device Setup
                //
                val device = mainActivity.getDevice(false) ?: run {
                    mainActivity.showPopup(
                        text = "Device Config Fetch Failed",
                        posButton = MainActivity.PopupButton("dismiss") { mainActivity.showPopup(null) }
                    )
                    mainActivity.setBusy(false)
                    return@withContext
                }

                // Marks the node as commissioned and stores the base64-decoded private key as a
                // byte list. The rate fields are read a second time here.
                device.commissioned = 1u
                device.privateKey = credentials.privateKey.decodeBase64ToByteList()
                device.reportRate = binding.editTextReportRate.text.toString().toUInt()
                device.trendRate = binding.editTextTrendRate.text.toString().toUInt()
                if (!mainActivity.setDevice(device, false)) {
                    mainActivity.showPopup(
                        text = "Network Update Failed",
                        posButton = MainActivity.PopupButton("dismiss") { mainActivity.showPopup(null) }
                    )
                    mainActivity.setBusy(false)
                    return@withContext
                }

                //
                // Acknowledge
                //
                val message = when (val acknowledge = IotEndpoints(apiSource).acknowledge(info.imei)) {
                    is Result.Success -> {
                        val res = acknowledge.data
                        // A successful call that reports success false shows the server's rm text;
                        // an Error with a null message shows "UNKNOWN ERROR".
                        when (res.result.success) {
                            true -> "Registration Successful"
                            false -> res.rm
                        }
                    }
                    is Result.Error -> acknowledge.error ?: "UNKNOWN ERROR"
                }

                //
                // Exit
                //
                mainActivity.showPopup(message, MainActivity.PopupButton("dismiss") {
                    mainActivity.showPopup(null)
                })
                mainActivity.setBusy(false)
            }
            is Result.Error -> {
                // Unlike the other failure popups, dismissing this one also finishes the activity.
                Log.e(TAG, "ERR: ${result.error}")
                mainActivity.showPopup(
                    text = "Session timed out",
                    posButton = MainActivity.PopupButton("dismiss") {
                        mainActivity.showPopup(null)
                        mainActivity.finish()
                    }
                )
                mainActivity.setBusy(false)
                return@withContext
            }
        }
    }

    /**
     * Launched on MainScope so the text setters run on the main thread.
     */
    private fun updateUiDevice(device: DeviceConfig) = MainScope().launch {
        binding.editTextReportRate.text = device.reportRate.toString().toEditable()
        binding.editTextTrendRate.text = device.trendRate.toString().toEditable()
    }

    /**
     * Both fetches run on IO, and their return values are dropped; the swipe-refresh listener
     * calls this.
     */
    suspend fun refreshData() = withContext(Dispatchers.IO) {
        mainActivity.getDevice(false)
        mainActivity.getNetworkConfig(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCommissionBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity

        // Tied to the view lifecycle; while busy, it shows the refresh spinner and disables the
        // commission button.
        mainActivity.busyState.observe(viewLifecycleOwner) {
            binding.swipeRefresh.isRefreshing = it
            binding.buttonCommission.isEnabled = !it
        }

        // Callbacks below keep this binding even if they run after the view is gone
        val binding = binding

        // With no API source, the safe call yields null, and toString puts the text "null" in the
        // field.
        binding.editTextServerInfo.text = mainActivity.apiSource?.baseUrl.toString().toEditable()

        binding.swipeRefresh.setOnRefreshListener {
            MainScope().launch { refreshData() }
        }

        // The validation flag is stored at once; the error text and button state are updated on
        // the main scope.
        binding.editTextReportRate.afterTextChanged {
            _reportRateOk = reportRateOk(it)
            MainScope().launch {
                binding.editTextReportRate.error = if (_reportRateOk) null else "60 seconds minimum"
                checkCommissionReady()
            }
        }
        binding.editTextTrendRate.afterTextChanged {
            _trendRateOk = trendRateOk(it)
            MainScope().launch {
                binding.editTextTrendRate.error = if (_trendRateOk) null else "0 to disable or 60 seconds minimum"
                checkCommissionReady()
            }
        }

        // getServerDefault reports through a callback, whose values overwrite both rate fields on
        // the main scope.
        binding.buttonFetchServerDefaults.setOnClickListener {
            MainScope().launch { mainActivity.getServerDefault {
                MainScope().launch {
                    binding.editTextReportRate.text = it.reportRate.toString().toEditable()
                    binding.editTextTrendRate.text = it.trendRate.toString().toEditable()
                }
            } }
        }

        binding.buttonCommission.setOnClickListener {
            // Without cached info the click only logs; no popup is shown and the busy state is
            // left unchanged.
            mainActivity.cachedInfo?.let {
                MainScope().launch { registerDevice(it) }
            } ?: run {
                Log.e("INFO", "Unable to find INFO in bundle")
            }
        }

        // Prefills the rate fields when a device config was cached before this view was created.
        mainActivity.cachedDevice?.let { updateUiDevice(it) }

        return root
    }

    private fun checkCommissionReady() {
        // The busyState observer also writes isEnabled, so the button ends up in whichever state
        // was written last.
        binding.buttonCommission.isEnabled = _reportRateOk && _trendRateOk
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws; the callbacks use the local copy taken in
        // onCreateView.
        _binding = null
    }

    companion object {
        const val TAG = "Commission"

        /**
         * Needs at least two characters, no '.', and a parsed value above 59. For example, "60"
         * gives true and "59" gives false. "5" fails on length, and "ab" parses to null, which
         * becomes 0 and gives false.
         */
        private fun reportRateOk(rate: String): Boolean {
            if (rate.length> 1) {
                if (rate.contains(".")) {
                    return false
                } else if ((rate.toUIntOrNull() ?: 0u) > 59u) {
                    return true
                }
            }
            return false
        }

        /**
         * A single character is accepted only if it equals 0, which lets "0" turn trends off.
         * Longer text follows the report-rate rule: "00" parses to 0 and fails, while "120"
         * passes.
         */
        private fun trendRateOk(rate: String): Boolean {
            if (rate.length == 1) {
                return (rate.toUInt() == 0u)
            } else if (rate.length> 1) {
                if (rate.contains(".")) {
                    return false
                } else if ((rate.toUIntOrNull() ?: 0u) > 59u) {
                    return true
                }
            }
            return false
        }
    }
}
