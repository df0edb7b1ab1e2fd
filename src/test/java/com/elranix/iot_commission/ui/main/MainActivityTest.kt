/*
 * Robolectric tests that drive MainActivity from end to end. Each test starts the activity with an
 * ApiDataSource in its extras and delivers an NFC tag intent for the SensorNode loaded per test.
 * It then checks views, the node's records and what the GlamService stored. Tests change the
 * node's records, inField, refused and bootloader fields to steer the NFC side, and read its
 * commands and firmware back. Helpers poll with waitUntil because node and server work finishes
 * off the main thread, and they idle the main looper after UI actions. @After closes every NFC
 * link, stops the server and fails the test if any thread threw an uncaught exception.
 */
package com.elranix.iot_commission.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elranix.iot_commission.R
import com.elranix.iot_commission.texts
import com.elranix.iot_commission.waitUntil
import com.elranix.iot_commission.data.ObjectWrapperForBinder
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.model.nfc.NfcConnectionState
import com.elranix.iot_commission.data.model.nfc.NfcFtmEntry
import com.elranix.iot_commission.data.model.node.DeviceConfig
import com.elranix.iot_commission.data.model.node.Info
import com.elranix.iot_commission.data.model.node.NetworkConfig
import com.elranix.iot_commission.data.model.node.ThresholdsConfig
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.api.endpoints.LoginEndpoints
import com.elranix.iot_commission.data.nfc.NFCNode
import glamservice.GlamService
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import sensornode.SensorNode

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new test object for each test method, so every test loads the node from the
     * properties file again and hands it to SensorNode.place; record edits made by one test do not
     * carry into the next.
     */
    private val node = SensorNode.load(File("stubs/node.properties")).also { SensorNode.place(it) }
    private val started = mutableListOf<MainActivity>()
    private val server = GlamService().start()
    /** What would crash the app on a phone: exceptions that no code catches, on any thread. */
    private val crashes = mutableListOf<Throwable>().also { Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(it) { it.add(e) } } }

    /**
     * The crash assertion comes last, so the links are closed, the server is stopped and the
     * handler is cleared even when a crash was recorded.
     */
    @After
    fun closeLinksAndServer() {
        started.forEach { it.nfcNode?.close() }
        server.stop()
        // Clears the process-wide handler installed when the crashes list was built, so it does
        // not stay in place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // The copy is taken under the same lock the handler uses, because a background thread may
        // still be adding to the list.
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }

    /** MainActivity as LoginActivity starts it, with the API source in its extras. */
    private fun startMain(apiSource: ApiDataSource = ApiDataSource("http://127.0.0.1:1") {}): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Declares FEATURE_NFC on the shadow package manager before the activity is built, since
        // the activity reads its features during setup().
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val bundle = Bundle()
        // A Bundle can carry only a binder, not an arbitrary object, so the source is wrapped in
        // ObjectWrapperForBinder under the key "api_source".
        bundle.putBinder("api_source", ObjectWrapperForBinder(apiSource))
        // setup() drives the activity through create, start and resume, so it is already visible
        // when returned.
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtras(bundle)).setup()
            .also { started.add(it.get()) }
    }

    /**
     * Delivers a tag for the node the way the platform does, as a new intent to the running
     * activity.
     */
    private fun tap(controller: ActivityController<MainActivity>) {
        // Extras given for the one tag technology listed below, holding zero-valued "respflags"
        // and "dsfid" bytes.
        val extras = Bundle().apply { putByte("respflags", 0); putByte("dsfid", 0) }
        // Tag has no public constructor, so its static createMockTag(id, techList, techExtras,
        // cookie) is called reflectively, with node.uid as the tag id.
        val tag = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java,
            Array<Bundle>::class.java, Long::class.javaPrimitiveType).invoke(null, node.uid, intArrayOf(5), arrayOf(extras), 0L) as Tag
        controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
    }



    /**
     * Gives the string "null" when the view is missing or its text is null, because toString is
     * called on a nullable value.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)?.text.toString()

    /**
     * Returns the ids of the bottom-navigation items that are visible, kept in this fixed order so
     * tests can compare whole lists.
     */
    private fun MainActivity.tabs() = findViewById<BottomNavigationView>(R.id.nav_view)!!.menu.let { menu ->
        listOf(R.id.navigation_info, R.id.navigation_network, R.id.navigation_thresholds, R.id.navigation_commission, R.id.navigation_loader)
            .filter { menu.findItem(it).isVisible }
    }

    /**
     * Counts as loaded only when the busy flag is false, the popup is hidden and network info is
     * cached. The !! throws if busyState holds no value yet.
     */
    private fun MainActivity.loaded() = !busyState.value!! && findViewById<View>(R.id.popup_layout)!!.visibility == View.GONE &&
        cachedNetworkInfo != null

    /** Pulls the swipe-refresh layout of the current tab down. */
    private fun MainActivity.pullToRefresh() {
        // Throws if the current tab's layout has no swipeRefresh view.
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!
        // No swipe gesture is simulated. Instead, the layout's private mListener is read by
        // reflection and its onRefresh is called directly; the cast fails if no listener was set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Covers the whole first read: the tag dialog, the four tabs other than the loader, every info
     * field, a refresh and the connection status menu.
     */
    @Test
    fun tappingANodeReadsItIntoTheInfoTab() {
        val controller = startMain()
        val activity = controller.get()
        tap(controller)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The "NFC Found" dialog appears before the records are read, so it is checked before
        // waiting for loaded().
        assertEquals("NFC Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        waitUntil { activity.loaded() }

        assertEquals(listOf(R.id.navigation_info, R.id.navigation_network, R.id.navigation_thresholds, R.id.navigation_commission), activity.tabs())
        assertEquals("NB_IOT_SENSOR_REV1", activity.text(R.id.editText_nodePcb))
        assertEquals("nbiot", activity.text(R.id.editText_nodeFamily))
        assertEquals("356938035643809", activity.text(R.id.editText_imei))
        assertEquals("8931081620012345678", activity.text(R.id.editText_simNumber))
        assertEquals("1.4.2", activity.text(R.id.editText_version))
        assertEquals("1.0.3", activity.text(R.id.editText_bootloaderVersion))
        assertEquals("Temp & Humid, Accelerometer", activity.text(R.id.editText_sensors))
        assertEquals("BOX00042", activity.text(R.id.editText_boxNo))

        // Changing the record in the node after the first read shows that the refresh below reads
        // the node again, rather than reusing the loaded values.
        node.records[NfcFtmEntry.BOX_NO] = SensorNode.withCrc("BOX00077".toByteArray())
        activity.pullToRefresh()
        waitUntil { activity.text(R.id.editText_boxNo) == "BOX00077" }

        // The status text can appear anywhere in the window, so the whole decor view tree is
        // searched with texts.
        shadowOf(activity).clickMenuItem(R.id.connected_status)
        waitUntil { "Connected" in texts(activity.window.decorView) }
    }

    /**
     * Waits for the activity to finish, then checks that the activity it launched is a fresh
     * MainActivity.
     */
    private fun assertRestarted(activity: MainActivity) {
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedInitialLoadOffersRetry() {
        val info = node.records[NfcFtmEntry.INFO]!!
        // Works on a copy with one byte changed, so the untouched array in info can be put back
        // before the retry.
        node.records[NfcFtmEntry.INFO] = info.copyOf().also { it[5] = 'X'.code.toByte() }
        val controller = startMain()
        val activity = controller.get()
        tap(controller)
        // The broken record makes the first read fail, and the popup offers Retry on its positive
        // button.
        waitUntil { activity.text(R.id.popup_text) == "Initial load failed" }
        assertEquals("Retry", activity.text(R.id.popup_button_pos))

        // Restores the good record, so clicking Retry must read every record again and succeed.
        node.records[NfcFtmEntry.INFO] = info
        activity.findViewById<View>(R.id.popup_button_pos)!!.performClick()
        waitUntil { activity.loaded() }
        assertEquals("356938035643809", activity.text(R.id.editText_imei))
    }

    @Test
    fun nodeWithoutSensorsHidesTheThresholdsTab() {
        // Rewrites the INFO record with a sensors value of 0. The thresholds tab then disappears
        // and the sensors field reads "None".
        node.records[NfcFtmEntry.INFO] = Info.fromBytes(node.records[NfcFtmEntry.INFO]!!)!!.copy(sensors = 0u).toBytes(true)
        val controller = startMain()
        val activity = controller.get()
        tap(controller)
        waitUntil { activity.loaded() }
        assertEquals(listOf(R.id.navigation_info, R.id.navigation_network, R.id.navigation_commission), activity.tabs())
        assertEquals("None", activity.text(R.id.editText_sensors))
    }

    @Test
    fun losingTheTagRestartsAtTheTapScreen() {
        val controller = startMain()
        val activity = controller.get()
        val states = mutableListOf<NfcConnectionState>()
        // The observer is attached before the tap, so the first value recorded is the initial
        // DISCONNECTED state.
        activity.connectedState.observeForever { states.add(it) }
        tap(controller)
        waitUntil { activity.loaded() }
        // Taking the node out of the field must move the state through TAG_NOT_IN_FIELD to
        // DISCONNECTED and restart the activity.
        node.inField = false
        assertRestarted(activity)
        // Only the first four states are compared, so anything the restart emits afterwards does
        // not affect the test.
        assertEquals(listOf(NfcConnectionState.DISCONNECTED, NfcConnectionState.CONNECTED,
            NfcConnectionState.TAG_NOT_IN_FIELD, NfcConnectionState.DISCONNECTED), states.take(4))
    }

    @Test
    fun aNodeLeftOutOfTheFieldStaysDisconnected() {
        val activity = openTab(R.id.navigation_info)
        val states = mutableListOf<NfcConnectionState>()
        // The listener runs on the node's polling thread, so every access to the list is
        // synchronized.
        activity.nfcNode!!.onConnectionChange { synchronized(states) { states.add(it) } }
        node.inField = false
        waitUntil { synchronized(states) { NfcConnectionState.DISCONNECTED in states } }
        // Gives the poller three more periods, in milliseconds, after the disconnect; the list
        // must still hold exactly two states, so no reconnect or repeated report happens.
        Thread.sleep(3 * NFCNode.POLL_RATE)
        assertEquals(listOf(NfcConnectionState.TAG_NOT_IN_FIELD, NfcConnectionState.DISCONNECTED), synchronized(states) { states.toList() })
    }

    @Test
    fun backWhileConnectedRestartsAtTheTapScreen() {
        val controller = startMain()
        val activity = controller.get()
        tap(controller)
        waitUntil { activity.loaded() }
        // Back while a node is connected restarts the activity instead of leaving the app.
        activity.onBackPressed()
        assertRestarted(activity)
    }

    @Test
    @Config(instrumentedPackages = ["com.elranix.iot_commission.ui.main"])
    fun noNodeFor300SecondsAsksToLogInAgain() {
        val controller = startMain()
        controller.pause()
        // Pausing, moving the clock 301 s ahead and resuming puts the wait just past 300 s without
        // a tap in between.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301))
        controller.resume()
        assertEquals("Please login again.", ShadowToast.getTextOfLatestToast())
        assertTrue(controller.get().isFinishing)
    }

    /** Taps the node, waits for all its records and opens the given tab. */
    private fun openTab(tab: Int, apiSource: ApiDataSource = ApiDataSource("http://127.0.0.1:1") {}): MainActivity {
        val controller = startMain(apiSource)
        val activity = controller.get()
        tap(controller)
        waitUntil { activity.loaded() }
        // Setting selectedItemId switches tabs as if the item were tapped.
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = tab
        // Runs the fragment transaction the tab change posted, so the tab's views exist when the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Setting the text fires the field's text watchers; idling then runs any work they post to the
     * main looper.
     */
    private fun MainActivity.type(id: Int, text: String) {
        findViewById<EditText>(id)!!.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Checks visibility as well as the text, because popup_text may still hold an earlier message
     * while the popup is hidden.
     */
    private fun MainActivity.popupAnswers(text: String) = waitUntil { text(R.id.popup_text) == text && findViewById<View>(R.id.popup_layout)!!.isShown }

    /**
     * Parses the node's current NETWORK record, so assertions see what was actually written over
     * NFC; !! fails if the record is missing or does not parse.
     */
    private fun networkRecord() = NetworkConfig.fromBytes(node.records[NfcFtmEntry.NETWORK]!!)!!

    @Test
    fun networkTabEditsThePinAndSendsCommands() {
        val activity = openTab(R.id.navigation_network)
        assertEquals(listOf("iot.provider", "mqtt.local", "1883", "node", "secret", "8883", "1234"),
            listOf(R.id.editText_apn, R.id.editText_mqttHost, R.id.editText_mqttPort, R.id.editText_mqttUsername,
                R.id.editText_mqttPassword, R.id.editText_otaPort, R.id.editText_pinCode).map { activity.text(it) })
        assertEquals(listOf("OK", "Registered", "OK", "-60 dBm"),
            listOf(R.id.editText_simState, R.id.editText_networkState, R.id.editText_mqttState, R.id.editText_lastRSSI).map { activity.text(it) })

        // A changed pin raises a confirm popup. The negative button restores the node's pin of
        // 1234 without writing anything.
        activity.type(R.id.editText_pinCode, "5678")
        activity.popupAnswers("SIM Pin changed")
        activity.click(R.id.popup_button_neg)
        waitUntil { activity.text(R.id.editText_pinCode) == "1234" }

        activity.type(R.id.editText_pinCode, "5678")
        activity.popupAnswers("SIM Pin changed")
        // Confirming writes the pin to the node, which the parsed NETWORK record then shows.
        activity.click(R.id.popup_button_pos)
        activity.popupAnswers("Pin updated")
        assertEquals("5678", networkRecord().pin)

        activity.click(R.id.button_sendTestMessage)
        activity.popupAnswers("Command Successful")
        activity.click(R.id.button_resetModem)
        activity.popupAnswers("Reset Successful")
        // The node logs each command it receives, in order: the test message first, then the modem
        // reset.
        assertEquals(listOf(0, 1), node.commands)

        // The fifth byte of this record is shown as the last RSSI, so -70 here must appear as "-70
        // dBm".
        node.records[NfcFtmEntry.NETWORK_INFO] = byteArrayOf(0, 1, 0, 0, -70, -1, -1, -1)
        activity.click(R.id.imageButton_reloadNetworkInfo)
        waitUntil { activity.text(R.id.editText_lastRSSI) == "-70 dBm" }
        node.records[NfcFtmEntry.NETWORK_INFO] = byteArrayOf(0, 1, 0, 0, -80, -1, -1, -1)
        activity.pullToRefresh()
        waitUntil { activity.text(R.id.editText_lastRSSI) == "-80 dBm" }

        // Starts a reload and leaves the tab at once. The wait shows the reload still completes
        // and clears the busy flag after the network tab is gone.
        node.records[NfcFtmEntry.NETWORK_INFO] = byteArrayOf(0, 1, 0, 0, -90, -1, -1, -1)
        activity.click(R.id.imageButton_reloadNetworkInfo)
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_info
        waitUntil { activity.cachedNetworkInfo?.rssidBm == -90 && !activity.busyState.value!! }
        // Flushes UI work the late reload posted, so it runs while the test can still catch a
        // crash.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun invalidPinIsRefused() {
        val activity = openTab(R.id.navigation_network)
        // Two digits are refused: the field gets an error, and the node keeps 1234.
        activity.type(R.id.editText_pinCode, "12")
        activity.popupAnswers("Invalid Pin")
        assertEquals("enter valid pin", activity.findViewById<EditText>(R.id.editText_pinCode)!!.error)
        assertEquals("1234", networkRecord().pin)
    }

    @Test
    fun testMessageWaitsForANetwork() {
        // With the second byte at 0 instead of 1, the network state reads "Not Registered".
        node.records[NfcFtmEntry.NETWORK_INFO] = byteArrayOf(0, 0, 0, 0, -60, -1, -1, -1)
        val activity = openTab(R.id.navigation_network)
        assertEquals("Not Registered", activity.text(R.id.editText_networkState))
        // The test message needs a registered network, but the modem reset stays available.
        assertFalse(activity.findViewById<View>(R.id.button_sendTestMessage)!!.isEnabled)
        assertTrue(activity.findViewById<View>(R.id.button_resetModem)!!.isEnabled)
    }

    /** Logs in at the glamservice stand-in as LoginActivity does; a known node is registered there first. */
    private fun loggedIn(registered: Boolean, server: GlamService = this.server): ApiDataSource = runBlocking {
        // Uses the same GlamService the tests later inspect, unless another one is passed in.
        val source = ApiDataSource("http://127.0.0.1:${server.port}") {}
        assertTrue(LoginEndpoints(source).login("tech", "commission") is Result.Success)
        // Registration is an entry under the node's IMEI, the same IMEI the info tab shows.
        if (registered) server.devices["356938035643809"] = JsonObject(emptyMap())
        source
    }

    private fun openThresholds(registered: Boolean = true) =
        openTab(R.id.navigation_thresholds, loggedIn(registered))

    /**
     * The order matches the expected value lists below: temperature low and high, humidity low and
     * high, pt1000 low and high, accelerometer, then pressure.
     */
    private val thresholdFields = listOf(R.id.temperature_low, R.id.temperature_high, R.id.humidity_low, R.id.humidity_high,
        R.id.pt1000_low, R.id.pt1000_high, R.id.accelerometer, R.id.pressure)

    @Test
    fun thresholdsTabSavesToTheNodeAndTheServer() {
        val activity = openThresholds()
        waitUntil { activity.text(R.id.temperature_high) == "50.0" }
        assertEquals(listOf("-10.0", "50.0", "10.0", "90.0", "-20.0", "100.0", "8", "5.0"), thresholdFields.map { activity.text(it) })
        // Only the SHTC3 and accelerometer layouts are shown for this node; the pressure layout
        // stays hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.layout_shtc3, R.id.layout_accelero, R.id.layout_pressure).map { activity.findViewById<View>(it)!!.visibility })

        // A high of -20 is below the low of -10, so the form is invalid and no confirm popup
        // opens.
        activity.type(R.id.temperature_high, "-20")
        assertFalse(activity.findViewById<View>(R.id.popup_layout)!!.isShown)
        activity.type(R.id.temperature_high, "45")
        activity.popupAnswers("Data changed")
        // Declining the change puts the node's value back into the field.
        activity.click(R.id.popup_button_neg)
        waitUntil { activity.text(R.id.temperature_high) == "50.0" }

        activity.type(R.id.temperature_high, "45")
        activity.popupAnswers("Data changed")
        activity.click(R.id.popup_button_pos)
        activity.popupAnswers("Device & Server updated")
        // Confirming writes the node first. The value is then checked in the parsed THRESHOLDS
        // record.
        assertEquals(45f, ThresholdsConfig.fromBytes(node.records[NfcFtmEntry.THRESHOLDS]!!)!!.temperatureHigh)
        val sent = server.thresholds["356938035643809"]!!.jsonArray.map { it.jsonObject }
        // Pressure is missing from what the server received, matching its hidden layout;
        // temperature comes first, so sent[0] carries the new high.
        assertEquals(listOf("temperature", "humidity", "pt1000", "accelerometer"), sent.map { it["label"]!!.jsonPrimitive.content })
        assertEquals(45f, sent[0]["high"]!!.jsonPrimitive.float)
    }

    @Test
    fun thresholdsOfANodeTheServerDoesNotKnowOnlyReachTheNode() {
        // The node is written even though the server knows nothing of this IMEI; only the server
        // step reports a failure.
        val activity = openThresholds(registered = false)
        waitUntil { activity.text(R.id.temperature_high) == "50.0" }
        activity.type(R.id.humidity_low, "15")
        activity.popupAnswers("Data changed")
        activity.click(R.id.popup_button_pos)
        activity.popupAnswers("Failed to update server,\nplease commission device")
        assertEquals(15f, ThresholdsConfig.fromBytes(node.records[NfcFtmEntry.THRESHOLDS]!!)!!.humidityLow)
    }

    @Test
    fun serverDefaultsFillTheThresholds() {
        val activity = openThresholds()
        waitUntil { activity.text(R.id.temperature_high) == "50.0" }
        activity.click(R.id.button_fetchServerDefaults)
        waitUntil { activity.text(R.id.temperature_high) == "40.0" }
        // Every field is replaced with the server's defaults, including low values that were left
        // unchanged.
        assertEquals(listOf("-5.0", "40.0", "20.0", "80.0", "-10.0", "90.0", "12", "3.0"), thresholdFields.map { activity.text(it) })
    }

    @Test
    fun severalServerDefaultsAreOfferedInADialog() {
        // With the REV2 board, the server offers two default sets, so a picker dialog opens
        // instead of the values being filled at once.
        node.records[NfcFtmEntry.INFO] = Info.fromBytes(node.records[NfcFtmEntry.INFO]!!)!!.copy(nodePcb = "NB_IOT_SENSOR_REV2").toBytes(true)
        val activity = openThresholds()
        waitUntil { activity.text(R.id.temperature_high) == "50.0" }
        activity.click(R.id.button_fetchServerDefaults)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("DefaultsDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("DefaultsDialog") as DialogFragment).dialog!!
        val list = dialog.findViewById<ListView>(R.id.listview)!!
        // Makes the ListView create its child rows, which Robolectric does not lay out on its own.
        shadowOf(list).populateItems()
        assertEquals(listOf("Cold store", "Outdoor"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        // Picking the second entry, "Outdoor", fills its values: a high of 45.0 and a low of
        // -20.0.
        shadowOf(list).performItemClick(1)
        waitUntil { activity.text(R.id.temperature_high) == "45.0" }
        assertEquals("-20.0", activity.text(R.id.temperature_low))
    }

    private fun MainActivity.commissionEnabled() = findViewById<View>(R.id.button_commission)!!.isEnabled

    @Test
    fun commissionRegistersTheNodeAndWritesItsCredentials() {
        val activity = openTab(R.id.navigation_commission, loggedIn(registered = false))
        // The report rate comes from the node; fetching server defaults then sets the trend rate
        // to 600 and leaves the report rate at 3600.
        waitUntil { activity.text(R.id.editText_reportRate) == "3600" }
        activity.click(R.id.button_fetchServerDefaults)
        waitUntil { activity.text(R.id.editText_trendRate) == "600" }
        assertEquals("3600", activity.text(R.id.editText_reportRate))

        activity.type(R.id.editText_reportRate, "120")
        activity.type(R.id.editText_trendRate, "60")
        // 120 and 60 pass the rate rules checked in ratesAreCheckedBeforeCommissioning.
        assertTrue(activity.commissionEnabled())
        activity.click(R.id.button_commission)
        activity.popupAnswers("Registration Successful")

        val credentials = server.credentials["356938035643809"]!!
        fun credential(key: String) = credentials[key]!!.jsonPrimitive.content
        val network = networkRecord()
        assertEquals(listOf("mqtt.glamservice.local", "356938035643809", "iot.glam"), listOf(network.mqttHost, network.mqttUsername, network.apn))
        // The server keeps the password and private key in Base64; the node must hold the decoded
        // values.
        assertEquals(String(Base64.getDecoder().decode(credential("password"))), network.mqttPassword)
        assertEquals(listOf(8883u, 8884u), listOf(network.mqttPort, network.otaPort))
        val device = DeviceConfig.fromBytes(node.records[NfcFtmEntry.DEVICE]!!)!!
        // After commissioning, the DEVICE record holds the commissioned flag 1 and the typed rates
        // of 120 and 60.
        assertEquals(listOf(1u, 120u, 60u), listOf(device.commissioned.toUInt(), device.reportRate, device.trendRate))
        assertEquals(Base64.getDecoder().decode(credential("privateKey")).toList(), device.privateKey)
        assertEquals("nbiot", server.devices["356938035643809"]!!["family"]!!.jsonPrimitive.content)
        // The server must also have recorded that this IMEI was acknowledged, on top of storing
        // the device with its family.
        assertTrue("356938035643809" in server.acknowledged)
    }

    @Test
    fun leavingTheTabWhileCommissioningStillWritesTheNode() {
        val activity = openTab(R.id.navigation_commission, loggedIn(registered = false))
        waitUntil { activity.text(R.id.editText_reportRate) == "3600" }
        activity.type(R.id.editText_reportRate, "120")
        activity.type(R.id.editText_trendRate, "60")
        activity.click(R.id.button_commission)
        // The tab is left only once the busy flag is set, so the switch lands in the middle of
        // commissioning.
        waitUntil { activity.busyState.value!! }
        activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_info
        activity.popupAnswers("Registration Successful")
        val device = DeviceConfig.fromBytes(node.records[NfcFtmEntry.DEVICE]!!)!!
        assertEquals(listOf(1u, 120u, 60u), listOf(device.commissioned.toUInt(), device.reportRate, device.trendRate))
    }

    @Test
    fun refusedNetworkWriteEndsCommissioning() {
        val activity = openTab(R.id.navigation_commission, loggedIn(registered = false))
        // The node refuses writes to the NETWORK record, so commissioning stops at that step and
        // re-enables the button.
        node.refused.add(NfcFtmEntry.NETWORK)
        waitUntil { activity.commissionEnabled() }
        activity.click(R.id.button_commission)
        activity.popupAnswers("Network Update Failed")
        waitUntil { activity.commissionEnabled() }
    }

    @Test
    fun ratesAreCheckedBeforeCommissioning() {
        val activity = openTab(R.id.navigation_commission)
        // The pairs cover a report rate below 60, a trend rate between 1 and 59, and an
        // eleven-digit value in each field; each pair must disable the button.
        for ((report, trend) in listOf("59" to "0", "5" to "0", "60" to "30", "99999999999" to "0", "60" to "99999999999")) {
            activity.type(R.id.editText_reportRate, report)
            activity.type(R.id.editText_trendRate, trend)
            assertFalse(activity.commissionEnabled())
        }
        // The last pair leaves an eleven-digit trend rate, and the field shows the same message as
        // for 1 to 59.
        assertEquals("0 to disable or 60 seconds minimum", activity.findViewById<EditText>(R.id.editText_trendRate)!!.error)
        activity.type(R.id.editText_reportRate, "59")
        assertEquals("60 seconds minimum", activity.findViewById<EditText>(R.id.editText_reportRate)!!.error)
        // A report rate of at least 60 and a trend rate of either 0 or at least 60 enable the
        // button.
        for ((report, trend) in listOf("60" to "0", "120" to "60")) {
            activity.type(R.id.editText_reportRate, report)
            activity.type(R.id.editText_trendRate, trend)
            assertTrue(activity.commissionEnabled())
        }
    }

    @Test
    fun failedRegistrationEndsTheSession() {
        val activity = openTab(R.id.navigation_commission, loggedIn(registered = false))
        // With the server stopped, registration fails, and its only way out is to finish the
        // activity.
        server.stop()
        waitUntil { activity.commissionEnabled() }
        activity.click(R.id.button_commission)
        activity.popupAnswers("Session timed out")
        activity.click(R.id.popup_button_pos)
        assertTrue(activity.isFinishing)
    }

    private fun openLoader(apiSource: ApiDataSource = loggedIn(registered = false)): MainActivity {
        // Must be set before the tap, so the node answers as a bootloader and only the loader tab
        // is offered.
        node.bootloader = true
        val controller = startMain(apiSource)
        val activity = controller.get()
        tap(controller)
        // loaded() is not used here; the RSSI text marks that the loader tab has read the node's
        // network info.
        waitUntil { activity.text(R.id.editText_lastRSSI) == "-60 dBm" }
        return activity
    }

    /**
     * Depends on the fragment layout: the first fragment of the activity, and the first child
     * fragment inside it, must be the LoaderFragment.
     */
    private fun MainActivity.loader() =
        supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as LoaderFragment

    /**
     * Skips the system chooser and hands the file's Uri straight to the fragment's result handler,
     * as the chooser would return it.
     */
    private fun MainActivity.pick(file: File) =
        loader().onActivityResult(0, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))

    @Test
    fun loaderUploadsTheServersFirmwareToTheBootloader() {
        val activity = openLoader()
        assertEquals(listOf(R.id.navigation_loader), activity.tabs())
        assertEquals(listOf("OK", "Registered", "Idle"),
            listOf(R.id.editText_simState, R.id.editText_networkState, R.id.editText_otaState).map { activity.text(it) })

        activity.click(R.id.button_downloadFirmware)
        waitUntil { activity.text(R.id.textview_firmwareSize) == "2176 bytes" }
        assertEquals(listOf("1.5.0", "nbiot", "NB_IOT_SENSOR_REV1"),
            listOf(R.id.textview_firmwareVersion, R.id.textview_firmwareFamily, R.id.textview_firmwarePCB).map { activity.text(it) })

        activity.click(R.id.button_start)
        waitUntil { activity.isFinishing }
        // The upload finishes with the progress bar at 100 and a restart of MainActivity.
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar)!!.progress)
        // The node receives the 2176-byte file from offset 128 onward, 2048 bytes, so the first
        // 128 bytes are never written.
        assertArrayEquals(File("stubs/glamservice/firmware.bin").readBytes().copyOfRange(128, 2176), node.firmware)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun loaderReadsTheHeaderOfAPickedFile() {
        val activity = openLoader()
        activity.click(R.id.button_selectFirmware)
        // Selecting a file opens a chooser intent, which this helper answers in place of the user.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        activity.pick(File("stubs/glamservice/firmware.bin"))
        waitUntil { activity.text(R.id.textview_firmwareSize) == "2176 bytes" }
        assertEquals("firmware.bin", activity.text(R.id.editText_firmwareImage))
        assertEquals("1.5.0", activity.text(R.id.textview_firmwareVersion))

        // A 100-byte file is refused as too small. Start then uploads the image picked earlier, as
        // the firmware assertion below shows.
        val small = File.createTempFile("small", ".bin").apply { writeBytes(ByteArray(100)); deleteOnExit() }
        activity.pick(small)
        waitUntil { "File too small" in texts(activity.window.decorView) }
        activity.click(R.id.button_start)
        waitUntil { activity.isFinishing }
        assertArrayEquals(File("stubs/glamservice/firmware.bin").readBytes().copyOfRange(128, 2176), node.firmware)
    }

    @Test
    fun loaderDoesNotUploadADownloadedImageWithoutAHeader() {
        // A second GlamService reads its data from a copy of seed.json, whose firmware.bin has the
        // full 2176 bytes but all of one repeated value.
        val seed = Files.createTempDirectory("seed").toFile().apply { deleteOnExit() }
        File("stubs/glamservice/seed.json").copyTo(File(seed, "seed.json"))
        File(seed, "firmware.bin").writeBytes(ByteArray(2176) { 0x7F })
        val headerless = GlamService(File(seed, "seed.json")).start()
        try {
            val activity = openLoader(loggedIn(registered = false, headerless))
            activity.click(R.id.button_downloadFirmware)
            waitUntil { "Failed to read file" in texts(activity.window.decorView) }
            activity.click(R.id.button_start)
            // Start is pressed after the failed read; once the looper idles, the progress bar must
            // still be hidden, so no upload began.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
        } finally {
            headerless.stop()
        }
    }

    @Test
    fun rebuiltScreenClosesTheDefaultsDialog() {
        val controller = startMain()
        // An empty list is enough, since only the dialog's survival is checked.
        DefaultsDialog(emptyList()) {}.show(controller.get().supportFragmentManager, "DefaultsDialog")
        shadowOf(Looper.getMainLooper()).idle()
        // After the activity is rebuilt, no fragment may remain under the "DefaultsDialog" tag.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("DefaultsDialog"))
    }
}
