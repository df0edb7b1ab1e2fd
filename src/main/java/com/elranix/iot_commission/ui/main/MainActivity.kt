/*
 * Hosts the commissioning screens for an NFC-connected node. It takes an API source and an
 * optional firmware image from binder extras, waits for a tag to be tapped, and passes the tag to
 * connection helpers that report back through onNfcConnectionChange. Each connection state sets
 * the visible tabs, title and menu icon, and on the first connect it runs a sequential fetch of
 * node data. Fetched records are stored as binder extras on the activity's own intent and
 * announced through dataReadyState, so fragments can read them back with the cached getters. NFC
 * and fetch work runs on IO coroutines, UI changes from that work are posted through MainScope,
 * and losing the connection or pressing back while connected rebuilds the activity from a fresh
 * intent.
 */
package com.elranix.iot_commission.ui.main

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.ObjectWrapperForBinder
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.api.endpoints.FirmwareEndpoints
import com.elranix.iot_commission.data.api.endpoints.IotEndpoints
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResponse
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResult
import com.elranix.iot_commission.data.model.nfc.NfcConnectionState
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.BoxNo
import com.elranix.iot_commission.data.model.node.Command
import com.elranix.iot_commission.data.model.node.DeviceConfig
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.data.model.node.NetworkConfig
import com.elranix.iot_commission.data.model.node.NetworkInfo
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.elranix.iot_commission.data.nfc.NFCNode
import com.elranix.iot_commission.databinding.ActivityMainBinding
import com.elranix.iot_commission.ui.UiUtils
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own CoroutineScope by forwarding to delegateScope, so a bare launch inside
 * this class runs on Dispatchers.IO, not on the main thread.
 */
class MainActivity : AppCompatActivity(), CoroutineScope {
    /**
     * CoroutineScope() adds a Job when none is given, so this scope owns a root Job; onDestroy
     * cancels its children, and nfcScope hangs under it.
     */
    private val delegateScope = CoroutineScope(Dispatchers.IO)
    override val coroutineContext: CoroutineContext
        get() = delegateScope.coroutineContext

    companion object {
        const val TAG = "MAIN"
        const val DEBUG_ENABLED = false

        // timeout to exit application when NFC is not connected
        const val USER_INACTIVE_TIMEOUT = 300L
    }

    // NFC
    private var _nfcAdapter: NfcAdapter? = null
    /**
     * Set to true on the first CONNECTED state and not reset anywhere in this class; while true,
     * back press reloads the activity instead of leaving it.
     */
    private var _nfcConnected: Boolean = false
    /**
     * Both early finish paths in onCreate leave _nfcAdapter null, so the safe call in onResume
     * never reads this property before it is set.
     */
    private lateinit var _pendingIntent: PendingIntent

    /**
     * Label and click action for the positive or negative button of showPopup.
     */
    class PopupButton(val title: String, val callback: () -> Unit)

    private val _connectedLiveData = MutableLiveData(NfcConnectionState.DISCONNECTED)
    val connectedState: LiveData<NfcConnectionState> = _connectedLiveData
    /**
     * Plain copy of the latest state, set right away in onNfcConnectionChange; the menu code reads
     * it, because the LiveData value is only updated later on the main thread.
     */
    private var connected: NfcConnectionState = NfcConnectionState.DISCONNECTED

    private val _busyLiveData = MutableLiveData(false)
    val busyState: LiveData<Boolean> = _busyLiveData

    /**
     * Tells observers which record was just fetched and cached on the intent, such as
     * NfcFtmEntry.INFO after getInfo succeeds.
     */
    private val _dataReadyLiveData = MutableLiveData(NfcFtmEntry.UNKNOWN)
    val dataReadyState: LiveData<NfcFtmEntry> = _dataReadyLiveData
    /**
     * The Job is built as a child of the activity scope's Job, so cancelChildren in onDestroy also
     * cancels work launched here.
     */
    private val nfcScope = CoroutineScope(coroutineContext + Job( coroutineContext[Job] ))

    // API Data
    var apiSource: ApiDataSource? = null
    /**
     * Optional: it stays null when the launch intent has no firmware image, and reloadActivity
     * passes it on only when it is set.
     */
    var firmwareImage: FirmwareEndpoints.Companion.FirmwareImage? = null

    // UI elements
    private lateinit var binding: ActivityMainBinding
    internal lateinit var navView: BottomNavigationView
    /**
     * While this is null, every get method here returns null and every set method returns false
     * through the safe calls.
     */
    var nfcNode: NFCNode? = null

    // Data
    private var _initialConnect = true
    /**
     * Chooses the loader-only tab layout when the CONNECTED state arrives; it is set from the
     * "_loader" extra in connectToNfcTag.
     */
    internal var _deviceBootloader = false
    /**
     * Epoch seconds after which onResume finishes the activity. For example, if the activity is
     * created at 1000 s, this is 1300 and a resume at 1301 s exits; CONNECTED sets it to 0, which
     * turns the check off.
     */
    private var _exitTime =  (System.currentTimeMillis() / 1000 + USER_INACTIVE_TIMEOUT)

    /*
     * OnCreate Initialize UI/NFC
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: the binding must exist before the nav setup, the API source must be
        // present before NFC setup, and the pending intent must be built before onResume enables
        // foreground dispatch.
        super.onCreate(savedInstanceState)

        // Setup UI elements
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        navView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_activity_main2)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(setOf(
                R.id.navigation_info, R.id.navigation_network,
                R.id.navigation_thresholds, R.id.navigation_commission,
                R.id.navigation_loader ), fallbackOnNavigateUpListener = AppBarDefaultFalse)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        /* The ApiDataSource is passed through the intent bundle wrapped in an ObjectWrapperForBinder. */
        try {
            // If the extra is missing, the cast of null to the non-null wrapper type throws, so a
            // missing source takes the catch branch and closes the activity.
            apiSource = (intent.extras?.getBinder("api_source")
                    as ObjectWrapperForBinder<*>).data as ApiDataSource

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(applicationContext, "Main unable to Find API Source", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        try {
            // Missing or wrong firmware extras are only logged, and firmwareImage stays null.
            firmwareImage = (intent.extras?.getBinder("firmware_image")
                    as ObjectWrapperForBinder<*>).data as FirmwareEndpoints.Companion.FirmwareImage
        } catch (e: Exception) {
            e.printStackTrace()
        }

        /*
         * Initialize NFC
         */
        // Get initial NFC Adapter reference (should be null if not supported by hardware)
        // and create pending intent to be used for dispatching
        _nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)

        // No adapter means no way to connect, so the activity closes; the return keeps
        // _pendingIntent from being built.
        if (_nfcAdapter == null) {
            Toast.makeText(applicationContext, "NFC not supported", Toast.LENGTH_LONG).show()
            Log.e(TAG, "NFC not supported")
            finish()
            return
        }
        // SINGLE_TOP sends later tag discoveries to onNewIntent on this instance, and FLAG_MUTABLE
        // lets the system add the tag extras to the intent.
        _pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, javaClass).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE)

        // show the tap device heading until a tag is connected
        supportActionBar?.title = getString(R.string.main_tap_device_heading)

        // prevent user interaction with tap layout
        binding.layoutTapDevice.setOnClickListener {}
        // prevent user interaction with popup background
        binding.popupLayout.setOnClickListener {}

        // A tag handed over under the "tag" extra of the launch intent connects at once, with no
        // need for a second tap.
        intent?.let{
            Log.e("INTI", "intent: " + intent.extras)
            val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(this)
            if (adapter != null) {
                Log.e("INTI", "found adapter")
                intent.extras?.let { extras ->
                    val nfcTag = extras.getParcelable<Tag>("tag")
                    // Without a "tag" extra nothing connects here, and the tap heading stays up
                    // until onNewIntent delivers a tag.
                    nfcTag?.let {
                        Log.e("INTI", "found tag: " + it)

                        // init node
                        connectToNfcTag(it)
                    }
                }
            }
            else {
                Log.e(MainActivity.TAG, "NFC Not Supported")
            }
        }
    }

    /*
     * Enable NFC Discovery
     */
    override fun onResume() {
        // Foreground dispatch gives tag discoveries to this activity while it is in front, with no
        // filters or tech lists.
        _nfcAdapter?.enableForegroundDispatch(this, _pendingIntent, null, null)

        // The inactivity check below works in whole seconds and is off once _exitTime is 0.
        super.onResume()

        // exit application if not connected
        if (_exitTime > 0 && System.currentTimeMillis() / 1000 > _exitTime) {
            Toast.makeText(applicationContext, "Please login again.", Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    /*
     * Stop NFC Discovery
     */
    override fun onPause() {
        // disableForegroundDispatch can throw while the activity is finishing or after NFC has
        // gone away; both cases are only logged so that super.onPause still runs.
        _nfcAdapter?.let {
            try {
                _nfcAdapter?.disableForegroundDispatch(this)
                Log.v("NFC", "disableForegroundDispatch")
            } catch (ex: IllegalStateException) {
                Log.v("NFC", "Illegal State Exception disabling NFC. Assuming application is terminating.")
            } catch (ex: UnsupportedOperationException) {
                // In the event NFC is disabled or removed from the device after initial NFC setup.
                Log.v("NFC", "FEATURE_NFC is unavailable.")
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels coroutines under the activity scope, nfcScope's work included; coroutines
        // started with MainScope() are not tied to this scope.
        coroutineContext.cancelChildren()
        super.onDestroy()
    }

    /*
     * NfcAdapter.EXTRA_TAG (tag_id)
     */
    override fun onNewIntent(nfcIntent: Intent?) {
        // setIntent replaces the intent that the cached* properties and the "_loader" lookup read.
        // Node data cached in the launch intent's extras is no longer visible once a new tag
        // arrives.
        setIntent(nfcIntent)

        // A null intent has nothing to connect, but the call above has already replaced the stored
        // intent.
        nfcIntent ?: return

        // Double check we are receiving an NFC Tag
        nfcIntent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)?.let { nfcTag ->
            // Got nfcTag
            intent.removeExtra(NfcAdapter.EXTRA_TAG)
            // By now intent refers to nfcIntent, so the removeExtra above strips the tag from the
            // stored intent before the connection starts.
            connectToNfcTag(nfcTag)
        }
    }

    /**
     * Fetch methods run on Dispatchers.IO, and a LiveData value may only be set on the main
     * thread, so the change is posted through MainScope.
     */
    private fun updateDataReady(entry: NfcFtmEntry): Job {
        return MainScope().launch {
            _dataReadyLiveData.value = entry
        }
    }

    /**
     * Two coroutines start: one on the IO activity scope, which runs the dispatch helper with the
     * busy dialog, and one on nfcScope, which checks "_loader" and then runs the connection helper
     * with the same dialog.
     */
    private fun connectToNfcTag(nfcTag: Tag) {
        // show connecting dialog
        val dialog = UiUtils.showBusyDialog(binding.root.context, "NFC Found", "Please wait..").create()
        // The dialog cannot be dismissed by tapping outside it; it is passed to both helpers
        // below.
        dialog?.setCanceledOnTouchOutside(false)
        launch {
            ConnectToNfcTagDispatch(dialog)()
        }

        Log.d(TAG, "nfcTag: $nfcTag")
        nfcScope.launch {
            // A "_loader" extra of 11 switches to bootloader mode until the node's board info
            // tells otherwise.
            when (intent.getIntExtra("_loader", 0)) {
                // Any other value, including a missing extra (which defaults to 0), leaves
                // _deviceBootloader as it is.
                11 -> {
                    _deviceBootloader = true
                }
            }

            // Discovers the node, registers the connection listener and opens the link
            ConnectToNfcTagCoroutine(nfcTag, this@MainActivity, dialog)()
        }
    }

    /*
     * Reload MainActivity
     */
    fun reloadActivity(): Job {
        // Runs on the main thread because it calls finish and startActivity. The node is closed
        // and cleared first, so no link stays open across the restart.
        return MainScope().launch {
            if (nfcNode != null) {
                nfcNode!!.close()
                nfcNode = null
            }
            val bundle = Bundle()
            // Only the API source and, when set, the firmware image go into the new intent, so
            // cached node records and "_loader" do not carry over to the new instance.
            bundle.putBinder("api_source", ObjectWrapperForBinder(apiSource))
            if(firmwareImage != null){
                bundle.putBinder("firmware_image",  ObjectWrapperForBinder(firmwareImage))
            }

            // reload activity
            val mainIntent = Intent(applicationContext, MainActivity::class.java)
            mainIntent.putExtras(bundle)
            // finish comes before startActivity, with both transitions set to 0, so the swap to
            // the new instance shows no animation.
            finish()
            overridePendingTransition(0, 0)
            startActivity(mainIntent)
            overridePendingTransition(0, 0)
        }
    }

    /*
     * Reload Activity back to main menu if connected to NFC Tag
     */
    override fun onBackPressed() {
        // With a live node, back press rebuilds the activity back to the tap screen instead of
        // leaving it.
        if(_nfcConnected)
            reloadActivity()
        else
            super.onBackPressed()
    }

    /*
     * NFC Connection Status Change
     */
    internal fun onNfcConnectionChange(status: NfcConnectionState) {
        // connected is updated right away for the menu code, while the LiveData update and menu
        // refresh are posted to the main thread.
        connected = status
        MainScope().launch {
            _connectedLiveData.value = status
            invalidateOptionsMenu()
        }
        when (status) {
            // This extra MainScope wrapper only adds another hop; reloadActivity already posts its
            // own work to the main thread.
            NfcConnectionState.DISCONNECTED -> {
                MainScope().launch {
                    reloadActivity()
                }
            }
            // CLOSED reloads the same way as DISCONNECTED; TAG_NOT_IN_FIELD only updates the state
            // and menu icon.
            NfcConnectionState.CLOSED -> {
                reloadActivity()
            }
            NfcConnectionState.TAG_NOT_IN_FIELD -> {
            }
            // The first CONNECTED state arms back-press reloading and turns off the inactivity
            // exit.
            NfcConnectionState.CONNECTED -> {
                _nfcConnected = true
                _exitTime = 0

                // Bootloader mode moves to the loader tab and hides all other tabs.
                // _initialConnect is still cleared, so if the mode switches later no initial fetch
                // runs.
                if(_deviceBootloader){
                    if(_initialConnect) {
                        _initialConnect = false
                    }
                    Log.i("NFC_IF", "bootloader")
                    MainScope().launch {
                        navView.selectedItemId = R.id.navigation_loader
                        navView.menu.findItem(R.id.navigation_info).isVisible = false
                        navView.menu.findItem(R.id.navigation_network).isVisible = false
                        navView.menu.findItem(R.id.navigation_thresholds).isVisible = false
                        navView.menu.findItem(R.id.navigation_commission).isVisible = false
                        navView.menu.findItem(R.id.navigation_loader).isVisible = true
                        binding.layoutTapDevice.visibility = View.GONE
                    }

                } else {
                    // Normal mode shows the four node tabs and hides the loader tab.
                    MainScope().launch {
                        navView.menu.findItem(R.id.navigation_info).isVisible = true
                        navView.menu.findItem(R.id.navigation_network).isVisible = true
                        navView.menu.findItem(R.id.navigation_thresholds).isVisible = true
                        navView.menu.findItem(R.id.navigation_commission).isVisible = true
                        navView.menu.findItem(R.id.navigation_loader).isVisible = false
                    }

                    Log.i("NFC_IF", "userapp")
                    // The title follows the tab that is already selected, with "Unknown" for any
                    // other id, such as the hidden loader tab.
                    MainScope().launch {
                        supportActionBar?.title = when(navView.selectedItemId){
                            R.id.navigation_info -> getString(R.string.title_info)
                            R.id.navigation_network -> getString(R.string.title_network)
                            R.id.navigation_thresholds -> getString(R.string.title_thresholds)
                            R.id.navigation_commission -> getString(R.string.title_commission)
                            else -> "Unknown"
                        }
                        binding.layoutTapDevice.visibility = View.GONE
                    }

                    // The device fetch runs once per activity instance; a reload creates a new
                    // instance with _initialConnect set to true again.
                    if(_initialConnect) {
                        _initialConnect = false
                        MainScope().launch {
                            val success = fetchDeviceData()
                            if (!success) {
                                // show popup
                                showPopup("Initial load failed", PopupButton("Retry") {
                                    retryInitialLoad(this@MainActivity)
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each get call passes clearBusy = false, so the busy popup stays up through all six reads,
     * and only getNetworkInfo clears it at the end. On a failure the method returns false at once,
     * and the caller's retry popup then replaces the busy text.
     */
    suspend fun fetchDeviceData(): Boolean{
        // fetch all data
        // stop on first failure
        val boxNoResult = getBoxNo(false)
        if (boxNoResult == null)
            return false

        val infoResult = getInfo(false)
        if (infoResult == null) {
            return false
        }

        // A node reporting zero sensors hides the Thresholds tab, and loading continues without
        // waiting for it.
        if(infoResult.sensors == 0.toUByte()){
            MainScope().launch {
                hideThresholdsTab(this@MainActivity)
            }
        }

        val networkConfigResult = getNetworkConfig(false)
        if (networkConfigResult == null)
            return false

        val deviceConfigResult = getDevice(false)
        if (deviceConfigResult == null)
            return false

        val thresholdsConfigResult = getThresholds(false)
        if (thresholdsConfigResult == null)
            return false

        // Network info is fetched last and is the only call that clears the busy state.
        val networkInfoResult = getNetworkInfo(true)
        if(networkInfoResult == null)
            return false

        return true
    }

    /**
     * Snackbar needs the main thread; showSnack is called from the menu handler and posts there
     * anyway.
     */
    private fun showSnack(message: String) {
        MainScope().launch {
            val snackBar =
                Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            snackBar.show()
        }
    }

    /**
     * A null text hides the popup and sets both buttons to no-op listeners, so an old callback
     * cannot fire. With text, a button is shown only when one is passed, and the layout becomes
     * visible last.
     */
    fun showPopup(text: String?, posButton: PopupButton? = null, negButton: PopupButton? = null): Job {
        return MainScope().launch {
            when (text) {
                null -> {
                    binding.popupText.text = ""
                    binding.popupButtonPos.setOnClickListener {}
                    binding.popupButtonNeg.setOnClickListener {}
                    binding.popupLayout.visibility = View.GONE
                }
                else -> {
                    binding.popupText.text = text
                    // Each button's listener is always replaced, so callbacks from an earlier
                    // popup never stay attached.
                    when (posButton) {
                        null -> {
                            binding.popupButtonPos.visibility = View.GONE
                            binding.popupButtonPos.setOnClickListener {}
                        }
                        else -> {
                            binding.popupButtonPos.text = posButton.title
                            binding.popupButtonPos.visibility = View.VISIBLE
                            binding.popupButtonPos.setOnClickListener { posButton.callback.invoke() }
                        }
                    }
                    when (negButton) {
                        null -> {
                            binding.popupButtonNeg.visibility = View.GONE
                            binding.popupButtonNeg.setOnClickListener {}
                        }
                        else -> {
                            binding.popupButtonNeg.text = negButton.title
                            binding.popupButtonNeg.visibility = View.VISIBLE
                            binding.popupButtonNeg.setOnClickListener { negButton.callback.invoke() }
                        }
                    }
                    binding.popupLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * setBusy(false) does not hide the popup; the get and set methods call showPopup(null) before
     * it for that reason.
     */
    fun setBusy(busy: Boolean, popupText: String? = null): Job {
        return MainScope().launch {
            _busyLiveData.value = busy
            binding.mainProgressBar.visibility = if (busy) View.VISIBLE else View.INVISIBLE
            // A busy popup with null text hides the overlay, so setBusy(true) without text shows
            // only the progress bar.
            if(busy) {
                showPopup(popupText)
            }
        }
    }

    // region GETTERS / SETTERS

    val cachedInfo get() = UiUtils.getBinder(intent, "info") as Info?

    suspend fun getInfo(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        // Every get method follows this pattern: show the busy popup, read from the node on IO,
        // and on success store the record as a binder extra on the activity's intent and post the
        // matching data-ready entry.
        setBusy(true, getString(R.string.fetch_info))

        // A null result, from a missing node or a null fetch, caches nothing, so the earlier extra
        // under "info" stays readable through cachedInfo.
        val info = nfcNode?.fetchInfo()
        if(info != null) {
            val bundle = Bundle()
            bundle.putBinder("info", ObjectWrapperForBinder(info))
            // putExtras merges into the existing extras, replacing only the "info" key.
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.INFO)
        }

        // With clearBusy false, the caller takes over the busy state, as fetchDeviceData does.
        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext info
    }

    /**
     * Passes the stream and both callbacks straight to the node; with no node this does nothing,
     * and neither callback is ever called.
     */
    fun startFirmwareUpdate(
        firmwareInputStream: InputStream,
        completeCallback: (success: Boolean) -> Unit,
        transmissionListener: (completed: Int, total: Int, size: Int) -> Unit
    ) {
        Log.e(TAG, "startFirmwareUpdate")
        nfcNode?.startFirmwareUpdate(firmwareInputStream, completeCallback, transmissionListener)
    }

    /**
     * Reads back the record stored under "device" by getDevice; after onNewIntent replaces the
     * intent, cached values are no longer visible.
     */
    val cachedDevice get() = UiUtils.getBinder(intent, "device") as DeviceConfig?

    suspend fun getDevice(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        // Same fetch and cache pattern as getInfo, with the record stored under "device" and
        // announced as DEVICE.
        setBusy(true, getString(R.string.fetch_device))

        val device = nfcNode?.fetchDevice()
        if(device != null) {
            val bundle = Bundle()
            bundle.putBinder("device", ObjectWrapperForBinder(device))
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.DEVICE)
        }

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext device
    }

    /**
     * Unlike the get methods, the set methods do not switch to IO; they run on the caller's
     * context, and the node call runs there too.
     */
    suspend fun setDevice(deviceConfig: DeviceConfig, clearBusy: Boolean = true): Boolean {
        setBusy(true, getString(R.string.update_device))
        // The elvis operator turns a missing node into false.
        val deviceSet = nfcNode?.setDevice(deviceConfig) ?: false

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return deviceSet
    }

    suspend fun getNetworkConfig(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        // Same fetch and cache pattern, stored under "network".
        setBusy(true, getString(R.string.fetch_network))

        val networkConfig = nfcNode?.fetchNetwork()
        if(networkConfig != null) {
            val bundle = Bundle()
            bundle.putBinder("network", ObjectWrapperForBinder(networkConfig))
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.NETWORK)
        }

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext networkConfig
    }

    /**
     * Reads back the record stored under "network" by getNetworkConfig.
     */
    val cachedNetworkConfig get() = UiUtils.getBinder(intent, "network") as NetworkConfig?

    suspend fun setNetwork(networkConfig: NetworkConfig, clearBusy: Boolean = true): Boolean {
        setBusy(true, getString(R.string.update_network))
        // Returns false when there is no node; the cached "network" extra is not updated after a
        // write.
        val networkSet = nfcNode?.setNetwork(networkConfig) ?: false

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return networkSet
    }

    suspend fun getThresholds(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        setBusy(true, getString(R.string.fetch_thresholds))

        val thresholds = nfcNode?.fetchThresholds()
        if(thresholds != null) {
            val bundle = Bundle()
            bundle.putBinder("thresholds", ObjectWrapperForBinder(thresholds))
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.THRESHOLDS)
        }

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext thresholds
    }
    /**
     * Reads back the record stored under "thresholds" by getThresholds.
     */
    val cachedThresholds get() = UiUtils.getBinder(intent, "thresholds") as ThresholdsConfig?

    suspend fun setThresholds(thresholdsConfig: ThresholdsConfig, clearBusy: Boolean = true): Boolean {
        setBusy(true, getString(R.string.update_thresholds))

        val thresholdsSet = nfcNode?.setThresholds(thresholdsConfig) ?: false

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return thresholdsSet
    }

    /**
     * Reads back the record stored under "networkInfo" by getNetworkInfo.
     */
    val cachedNetworkInfo get() = UiUtils.getBinder(intent, "networkInfo") as NetworkInfo?

    suspend fun getNetworkInfo(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        setBusy(true, getString(R.string.fetch_network_info))

        // Same fetch and cache pattern, stored under "networkInfo" and announced as NETWORK_INFO.
        val networkInfo = nfcNode?.fetchNetworkInfo()
        if(networkInfo != null) {
            val bundle = Bundle()
            bundle.putBinder("networkInfo", ObjectWrapperForBinder(networkInfo))
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.NETWORK_INFO)
        }

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext networkInfo
    }

    /**
     * Reads back the record stored under "boxNo" by getBoxNo, the first record that
     * fetchDeviceData reads.
     */
    val cachedBoxNo get() = UiUtils.getBinder(intent, "boxNo") as BoxNo?
    suspend fun getBoxNo(clearBusy: Boolean = true) = withContext(Dispatchers.IO) {
        setBusy(true, getString(R.string.fetch_boxNo))

        val boxNo = nfcNode?.fetchBoxNo()
        if(boxNo != null) {
            val bundle = Bundle()
            bundle.putBinder("boxNo", ObjectWrapperForBinder(boxNo))
            intent.putExtras(bundle)
            updateDataReady(NfcFtmEntry.BOX_NO)
        }

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return@withContext boxNo
    }

    suspend fun getServerDefault(defaultCallback: (default: DefaultsResult) -> Unit) {
        // Returns without calling the callback when there is no API source or no cached info; it
        // needs getInfo to have succeeded first.
        val source = apiSource ?: return
        val info = cachedInfo ?: return
        val res = IotEndpoints(source).defaults(info.nodeFamily, info.nodePcb)
        if (res is Result.Success) {
            val list = res.data
            // Exactly one default is passed to the callback on the current thread. Any other
            // count, zero included, goes to the selection dialog on the main thread, and a failed
            // request does nothing.
            if (list.result.size == 1) {
                // only 1 default, use it
                defaultCallback(list.result[0])
            }
            else
            {
                MainScope().launch {
                    selectServerDefault(list, this@MainActivity, defaultCallback)
                }

            }
        }
    }

    /**
     * Sends a command through the node with the same busy handling as the other set methods, and
     * returns false when there is no node.
     */
    suspend fun setCommand(command: Command, clearBusy: Boolean = true): Boolean {
        setBusy(true, getString(R.string.update_command))
        val commandSet = nfcNode?.setCommand(command) ?: false

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return commandSet
    }
    // endregion

    suspend fun firmwareUpdate(networkConfig: NetworkConfig, clearBusy: Boolean = true): Boolean {
        // Writes the network config through setNetwork, with the same busy text and result as
        // setNetwork.
        setBusy(true, getString(R.string.update_network))
        val networkSet = nfcNode?.setNetwork(networkConfig) ?: false

        if(clearBusy) {
            showPopup(null)
            setBusy(false)
        }

        return networkSet
    }

    /**
     * Runs the helper that hides the Thresholds tab; fetchDeviceData calls it when the node
     * reports zero sensors.
     */
    private suspend fun hideThresholdsTab(activity: MainActivity) = FetchDeviceDataHideThresholds(activity)()

    /**
     * Runs the retry helper behind the "Retry" button of the failed initial load popup.
     */
    private fun retryInitialLoad(activity: MainActivity) = InitialLoadRetry(activity)()

    /**
     * Runs the helper that lets the user pick from several server defaults and hands the choice to
     * defaultCallback.
     */
    private suspend fun selectServerDefault(
        response: DefaultsResponse,
        activity: MainActivity,
        defaultCallback: (DefaultsResult) -> Unit
    ) = ShowDefaultsDialogCoroutine(response, activity, defaultCallback)()

    // region MENU ACTIONS

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.device_menu, menu)
        return true
    }

    /**
     * The status item only reports the current state in a snackbar and consumes the click; all
     * other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.connected_status -> {
            when(connected){
                NfcConnectionState.CONNECTED ->  showSnack("Connected")
                NfcConnectionState.DISCONNECTED -> showSnack("Disconnected")
                NfcConnectionState.CLOSED -> showSnack("Connection Closed")
                NfcConnectionState.TAG_NOT_IN_FIELD -> showSnack("TAG NOT IN FIELD")
            }
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }
    /**
     * invalidateOptionsMenu in onNfcConnectionChange causes this to rerun, so the icon follows the
     * connected field. CLOSED uses the same icon and color as DISCONNECTED.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.connected_status)
        item.icon = ContextCompat.getDrawable(this, when(connected){
            NfcConnectionState.CONNECTED -> R.drawable.ic_nfc_connected_24
            NfcConnectionState.DISCONNECTED -> R.drawable.ic_nfc_disconnected_24
            NfcConnectionState.CLOSED -> R.drawable.ic_nfc_disconnected_24
            NfcConnectionState.TAG_NOT_IN_FIELD -> R.drawable.ic_nfc_tag_24
        })
        // The icon is tinted by connection state, and a missing drawable skips the tint.
        item.icon?.let {
            DrawableCompat.wrap(it)
            DrawableCompat.setTint(it, ContextCompat.getColor(this, when(connected){
                NfcConnectionState.CONNECTED -> R.color.nfc_connected
                NfcConnectionState.DISCONNECTED -> R.color.nfc_disconnected
                NfcConnectionState.CLOSED -> R.color.nfc_disconnected
                NfcConnectionState.TAG_NOT_IN_FIELD -> R.color.nfc_tagNotInField
            }))
        }
        return super.onPrepareOptionsMenu(menu)
    }
    // endregion
}
