/*
 * Shows node info and the box number read from the device, mirroring state held by MainActivity.
 * On view creation it draws any cached info at once and then observes the activity's live data.
 * The connection state enables pull-to-refresh, the busy state drives the spinner, and data-ready
 * events redraw info or box number from the activity caches. A pull runs refreshData, but its
 * result is discarded, so the fields change only through those observers.
 */
package com.elranix.iot_commission.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elranix.iot_commission.data.Utils.Companion.toEditable
import com.elranix.iot_commission.data.model.nfc.NfcConnectionState
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.BoxNo
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.data.model.node.InfoSensor
import com.elranix.iot_commission.databinding.FragmentInfoBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InfoFragment : Fragment() {
    private var _binding: FragmentInfoBinding? = null
    private val binding get() = _binding!!

    private lateinit var mainActivity: MainActivity

    companion object {
        const val TAG = "INFO"
    }

    /**
     * The update runs on the main thread in a new MainScope; callers here ignore the returned Job.
     */
    private fun updateBoxNo(boxNo: BoxNo): Job {
        return MainScope().launch {
            binding.editTextBoxNo.text = boxNo.boxNo.toEditable()
        }
    }

    private fun updateUi(info: Info): Job {
        return MainScope().launch {
            var sensorNames = ""

            // Collects the text of each sensor whose bits are all set in the mask, in InfoSensor
            // declaration order; for example, values 1, 2 and 4 with mask 5 yield the first and
            // third texts, joined by ", ".
            for (sensor in InfoSensor.values()) {
                if (info.sensors and sensor.value == sensor.value) {
                    if (sensorNames != "") {
                        sensorNames += ", "
                    }
                    sensorNames += sensor.text
                }
            }

            // A mask that matches no sensor shows "None" instead of a blank field.
            if (sensorNames == "") {
                sensorNames = "None"
            }

            binding.editTextNodePcb.text = info.nodePcb.toEditable()
            binding.editTextNodeFamily.text = info.nodeFamily.toEditable()
            binding.editTextImei.text = info.imei.toEditable()
            binding.editTextSimNumber.text = info.simNr.toEditable()
            binding.editTextBootloaderVersion.text = info.bootloaderVersion.toEditable()
            binding.editTextVersion.text = info.version.toEditable()
            binding.editTextSensors.text = sensorNames.toEditable()
        }
    }

    /**
     * Both reads run in sequence on the IO dispatcher, box number first; only getInfo's result is
     * returned.
     */
    internal suspend fun refreshData(): Info? {
        return withContext(Dispatchers.IO) {
            mainActivity.getBoxNo(false)
            mainActivity.getInfo(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        val view = binding.root
        // The cast throws if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity

        // Pull-to-refresh is enabled only while CONNECTED; every other state disables it.
        mainActivity.connectedState.observe(viewLifecycleOwner){
            when(it) {
                NfcConnectionState.CONNECTED -> binding.swipeRefresh.isEnabled = true
                else -> binding.swipeRefresh.isEnabled = false
            }
        }

        mainActivity.busyState.observe(viewLifecycleOwner){
            binding.swipeRefresh.isRefreshing = it
        }

        // Cached info is drawn immediately, so a recreated view shows the last values before any
        // new read; the box number is drawn only on a BOX_NO event.
        mainActivity.cachedInfo?.let {
            updateUi(it)
        }

        mainActivity.dataReadyState.observe(viewLifecycleOwner){
            when(it) {
                NfcFtmEntry.INFO -> mainActivity.cachedInfo?.let { updateUi(it) }
                NfcFtmEntry.BOX_NO -> mainActivity.cachedBoxNo?.let { updateBoxNo(it) }
                else -> {}
            }
        }

        binding.swipeRefresh.setOnRefreshListener {
            MainScope().launch {
                refreshData()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
