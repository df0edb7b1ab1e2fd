/*
 * Shows a device's network settings and live network status, and lets the user edit the SIM PIN,
 * with MainActivity supplying cached data, device calls and popups. onCreateView inflates the
 * binding, observes the activity's busy and data-ready LiveData, wires the buttons and fills the
 * fields from whatever is already cached. View updates run in MainScope coroutines on the main
 * thread. The _networkAvailable flag, taken from the reported network state, decides whether the
 * test-message button may be enabled. PIN edits are checked locally, and a valid changed PIN is
 * sent to the device only after the user confirms in a popup.
 */
package com.elranix.iot_commission.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elranix.iot_commission.data.Utils.Companion.toEditable
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.Command
import com.elranix.iot_commission.data.model.node.NetworkConfig
import com.elranix.iot_commission.data.model.node.NetworkInfo
import com.elranix.iot_commission.data.model.node.state.MqttState
import com.elranix.iot_commission.data.model.node.state.NetworkState
import com.elranix.iot_commission.data.model.node.state.SimState
import com.elranix.iot_commission.databinding.FragmentNetworkBinding
import com.elranix.iot_commission.ui.UiUtils.Companion.hideKeyboard
import com.elranix.iot_commission.ui.afterTextChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkFragment : Fragment() {
    companion object {
        const val TAG = "Network"

        /**
         * Accepts "0" or any 4 to 8 character string without a dot, for example "0" is true, "123"
         * is false, "12345678" is true, "123456789" is false and "12.4" is false; empty input
         * falls through to false, and characters other than a dot are not checked here.
         */
        private fun pinOk(pin: String): Boolean {
            if (pin.isNotEmpty()) {
                if (pin.contains("."))
                    return false
                if (pin.length == 1 && pin == "0")
                    return true
                if (pin.length < 4)
                    return false
                if (pin.length < 9)
                    return true
            }
            return false
        }
    }

    private var _binding: FragmentNetworkBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws,
     * which is why the reload handler checks _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Set only by checkNetworkAvailable; it gates enabling the test-message button in the busy
     * observer and at view creation, and disabling it in updateUiNetworkInfo.
     */
    private var _networkAvailable = false
    private var _pinOk: Boolean = false
    lateinit var mainActivity: MainActivity
    /**
     * PIN last known to be on the device, used as the baseline for spotting an edit; _newPin holds
     * the latest text typed into the PIN field.
     */
    private var _devicePin: String = ""
    private var _newPin: String = ""

    private fun showResponse(s: String) {
        mainActivity.showPopup(
            s,
            posButton =
            MainActivity.PopupButton("Dismiss") {
                mainActivity.showPopup(null)
            }
        )
    }

    /**
     * Runs on every PIN text change: an invalid PIN shows an error popup, a valid PIN that differs
     * from _devicePin asks to save or discard, and a PIN equal to the device's closes any open
     * popup. Example: with device PIN "1234", typing "12345" opens the save/discard popup.
     */
    private fun checkPin() {
        if (!_pinOk) {
            showResponse("Invalid Pin")
            return
        }
        if (_newPin != _devicePin) {
            mainActivity.showPopup(
                "SIM Pin changed", posButton = MainActivity.PopupButton("save") {
                    MainScope().launch {
                        binding.root.clearFocus()
                        this@NetworkFragment.hideKeyboard()
                        val networkConfig = mainActivity.cachedNetworkConfig
                            ?: return@launch
                        // The new PIN is written into the cached config object itself before it is
                        // sent.
                        networkConfig.pin = _newPin
                        if (mainActivity.setNetwork(networkConfig)) {
                            // The baseline moves only on success, so later text equal to the new
                            // PIN no longer counts as a change.
                            _devicePin = _newPin
                            showResponse("Pin updated")
                        } else {
                            showResponse("Failed to update device")
                        }
                    }

                }, negButton = MainActivity.PopupButton("discard") {
                    MainScope().launch {
                        // Restoring the text fires afterTextChanged again; since it now equals
                        // _devicePin, checkPin takes its closing branch if that PIN is valid.
                        binding.editTextPinCode.text = _devicePin.toEditable()
                    }
                    binding.root.clearFocus()
                    mainActivity.showPopup(null)
                    this@NetworkFragment.hideKeyboard()
                }
            )
        } else {
            mainActivity.showPopup(null)
        }
    }

    /**
     * _devicePin is set before the PIN field is filled, so the afterTextChanged call caused by
     * filling it sees no change and raises no save prompt.
     */
    private fun updateUiNetworkConfig(networkConfig: NetworkConfig): Job {
        return MainScope().launch {
            _devicePin = networkConfig.pin

            binding.apply {
                editTextApn.text = networkConfig.apn.toEditable()
                editTextMqttHost.text = networkConfig.mqttHost.toEditable()
                editTextMqttPort.text = networkConfig.mqttPort.toString().toEditable()
                editTextMqttUsername.text = networkConfig.mqttUsername.toEditable()
                editTextMqttPassword.text = networkConfig.mqttPassword.toEditable()
                editTextOtaPort.text = networkConfig.otaPort.toString().toEditable()
                editTextPinCode.text = networkConfig.pin.toEditable()
            }
        }
    }

    /**
     * Can only disable the test button; enabling is left to the busy observer and the check at the
     * end of onCreateView. RSSI is shown as, for example, "-85 dBm".
     */
    fun updateUiNetworkInfo(networkInfo: NetworkInfo): Job {
        return MainScope().launch {
            binding.apply {
                if (!_networkAvailable) {
                    buttonSendTestMessage.isEnabled = false
                }

                editTextSimState.text = SimState.getText(networkInfo.simState).toEditable()
                editTextNetworkState.text =
                    NetworkState.getText(networkInfo.networkState).toEditable()
                editTextMqttState.text = MqttState.getText(networkInfo.mqttState).toEditable()
                editTextLastRSSI.text =
                    "${networkInfo.rssidBm} dBm".toEditable()
            }
        }
    }

    /**
     * Both requests run on the IO dispatcher; the config result is dropped and only the network
     * info is returned.
     */
    private suspend fun refreshData(): NetworkInfo? {
        return withContext(Dispatchers.IO) {
            // reload network config, then fetch network info
            mainActivity.getNetworkConfig(false)
            mainActivity.getNetworkInfo(true)
        }
    }

    /**
     * Only the registered home and registered roaming states count as available; any other state
     * clears the flag.
     */
    private fun checkNetworkAvailable(state: UByte) {
        _networkAvailable =
            state == NetworkState.NET_REGISTERED.value
                    || state == NetworkState.NET_REGISTERED_ROAMING.value
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNetworkBinding.inflate(inflater, container, false)
        val root: View = binding.root
        mainActivity = activity as MainActivity

        // While busy, the refresh spinner shows and the buttons are disabled; the test button is
        // re-enabled afterwards only if the network is available.
        mainActivity.busyState.observe(viewLifecycleOwner) {
            binding.swipeRefresh.isRefreshing = it
            binding.buttonResetModem.isEnabled = !it
            if (_networkAvailable) {
                binding.buttonSendTestMessage.isEnabled = !it
            }
        }

        // The emitted entry selects which cache to read; entries other than NETWORK and
        // NETWORK_INFO are ignored.
        mainActivity.dataReadyState.observe(viewLifecycleOwner) {
            when (it) {
                NfcFtmEntry.NETWORK -> {
                    val networkConfig = mainActivity.cachedNetworkConfig
                    if (networkConfig != null) {
                        updateUiNetworkConfig(networkConfig)
                    }
                }

                NfcFtmEntry.NETWORK_INFO -> {
                    val networkInfo = mainActivity.cachedNetworkInfo
                    if (networkInfo != null) {
                        checkNetworkAvailable(networkInfo.networkState)
                        updateUiNetworkInfo(networkInfo)
                    }
                }

                else -> {}
            }
        }

        binding.apply {
            swipeRefresh.setOnRefreshListener {
                // reload network configuration
                MainScope().launch {
                    refreshData()
                }
            }

            // Each edit records the text, rechecks it, may open a popup and sets or clears the
            // field's error message.
            editTextPinCode.afterTextChanged {
                _newPin = it
                _pinOk = pinOk(it)
                checkPin()
                MainScope().launch {
                    editTextPinCode.error = if (_pinOk) null else "enter valid pin"
                }
            }

            buttonSendTestMessage.setOnClickListener {
                MainScope().launch {
                    val success = mainActivity.setCommand(Command(0u), false)
                    // Clearing busy here lets the busy observer re-enable the buttons once the
                    // command returns.
                    mainActivity.setBusy(false)
                    mainActivity.showPopup(
                        if (success) "Command Successful" else "Command Error",
                        posButton =
                        MainActivity.PopupButton("Dismiss") {
                            mainActivity.showPopup(null)
                        }
                    )
                }
            }

            buttonResetModem.setOnClickListener {
                MainScope().launch {
                    val success = mainActivity.setCommand(Command(1u), false)
                    // Same as the test-message flow: busy is cleared before the result popup.
                    mainActivity.setBusy(false)
                    mainActivity.showPopup(
                        if (success) "Reset Successful" else "Reset Error",
                        posButton =
                        MainActivity.PopupButton("Dismiss") {
                            mainActivity.showPopup(null)
                        }
                    )
                }
            }

            imageButtonReloadNetworkInfo.setOnClickListener {
                MainScope().launch {
                    val networkInfo = mainActivity.getNetworkInfo(true)
                    // The view may be gone by now; the info stays cached for the next one
                    if (_binding == null) return@launch

                    if (networkInfo != null) {
                        checkNetworkAvailable(networkInfo.networkState)
                        updateUiNetworkInfo(networkInfo)
                    } else {
                        mainActivity.showPopup(
                            "Fetch failed",
                            posButton = MainActivity.PopupButton("Dismiss") {
                                mainActivity.showPopup(null)
                            })
                    }
                }
            }
        }

        // Filling from the caches at creation keeps a recreated view from staying blank when data
        // was loaded earlier.
        mainActivity.cachedNetworkConfig?.let {
            updateUiNetworkConfig(it)
        }

        mainActivity.cachedNetworkInfo?.let {
            checkNetworkAvailable(it.networkState)
            updateUiNetworkInfo(it)
            MainScope().launch {
                // Sets the button both ways here, since updateUiNetworkInfo never enables it.
                binding.buttonSendTestMessage.isEnabled = _networkAvailable
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be collected; coroutines still running must not
        // touch binding after this.
        _binding = null
    }


}
