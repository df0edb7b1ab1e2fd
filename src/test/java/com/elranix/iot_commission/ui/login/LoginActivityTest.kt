/*
 * Robolectric tests of the login screen against a local GlamService. They cover the launcher form,
 * the NFC check, logging in and remembered auto-login, the server's wrong-password message, server
 * settings validation, the dialog after a rebuild, and form validation in LoginViewModel. Helpers
 * open the settings dialog, log in, and read the ApiDataSource handed to MainActivity.
 */
package com.elranix.iot_commission.ui.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.elranix.iot_commission.R
import com.elranix.iot_commission.texts
import com.elranix.iot_commission.waitUntil
import com.elranix.iot_commission.data.ObjectWrapperForBinder
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.store.LoginConfigStore
import com.elranix.iot_commission.ui.main.MainActivity
import glamservice.GlamService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own started server, which
     * is stopped after it.
     */
    private val server = GlamService().start()

    @After
    fun stopServer() = server.stop()

    private fun start(nfc: Boolean = true): LoginActivity = launch(nfc).get()

    /**
     * The NFC feature is set before launch. The launch intent must resolve to LoginActivity, and
     * setup() drives the activity through create, start and resume.
     */
    private fun launch(nfc: Boolean = true): ActivityController<LoginActivity> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup()
    }



    /** Fills the Server settings dialog and returns it with its Update button. */
    private fun serverSettings(activity: LoginActivity, address: String, port: String): AlertDialog {
        // The dialog opens through the menu item, and the idle lets the dialog fragment show
        // before it is looked up.
        shadowOf(activity).clickMenuItem(R.id.server_settings)
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog fragment is found by its "ConfigDialog" tag.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ConfigDialog") as DialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.address)!!.setText(address)
        dialog.findViewById<EditText>(R.id.port)!!.setText(port)
        // Idling again lets work queued by the text changes run before callers check errors and
        // buttons.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun logIn(activity: LoginActivity, password: String, remember: Boolean) {
        // The settings point the app at the local server's port before the login click.
        serverSettings(activity, "127.0.0.1", server.port.toString()).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.username.setText("tech")
        activity.binding.password.setText(password)
        activity.binding.switchRememberMe.isChecked = remember
        // Both switches are set to the same value, so remember also turns on auto login.
        activity.binding.switchAutoLogin.isChecked = remember
        activity.binding.login.performClick()
    }

    private fun startedApiSource(activity: LoginActivity): ApiDataSource? {
        // This returns null while nothing has been started yet, which lets waitUntil poll it.
        val started = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The ApiDataSource arrives wrapped in an ObjectWrapperForBinder under the "api_source"
        // extra.
        return (started.extras!!.getBinder("api_source") as ObjectWrapperForBinder<*>).data as ApiDataSource
    }

    @Test
    fun launcherShowsTheLoginForm() {
        val activity = start()
        assertTrue(activity.binding.username.isShown)
        assertTrue(activity.binding.password.isShown)
        assertEquals("Remember me", activity.binding.switchRememberMe.text.toString())
        assertEquals("Auto login", activity.binding.switchAutoLogin.text.toString())
        assertEquals("Version: 0.1.0", activity.binding.versionTextView.text.toString())
    }

    @Test
    fun phoneWithoutNfcIsTurnedAway() {
        val activity = start(nfc = false)
        assertEquals("NFC is not available", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logInOpensTheMainScreenAndIsRememberedForTheNextStart() {
        val activity = start()
        logIn(activity, "commission", remember = true)
        var source: ApiDataSource? = null
        // The login completes asynchronously, so waitUntil pumps the main looper until
        // MainActivity is started.
        waitUntil { source = startedApiSource(activity); source != null }
        assertEquals("http://127.0.0.1:${server.port}", source!!.baseUrl)

        // A second activity in the same test uses the stored settings. It must start MainActivity
        // without any click and show the saved username and password.
        val next = start()
        var auto: ApiDataSource? = null
        waitUntil { auto = startedApiSource(next); auto != null }
        assertEquals("tech", next.binding.username.text.toString())
        assertEquals("commission", next.binding.password.text.toString())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = start()
        logIn(activity, "wrong", remember = false)
        // The server's message has to appear among the visible texts, and no activity may be
        // started.
        waitUntil { "Wrong username or password" in texts(activity.window.decorView) }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun serverSettingsRejectBadAddressesAndPorts() {
        val activity = start()
        // An empty, a malformed and a slash-ended address each disable Update and show the address
        // error.
        for ((address, port) in listOf("" to "8080", "not an address" to "8080", "127.0.0.1/" to "8080")) {
            val dialog = serverSettings(activity, address, port)
            assertEquals("Not a valid server address", dialog.findViewById<EditText>(R.id.address)!!.error)
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        // 0 and 65536 lie just outside the accepted range of 1 to 65535.
        for (port in listOf("0", "65536")) {
            val dialog = serverSettings(activity, "127.0.0.1", port)
            assertEquals("Port must be 1 to 65535", dialog.findViewById<EditText>(R.id.port)!!.error)
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        serverSettings(activity, "127.0.0.1", "8080").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = LoginConfigStore(activity)
        assertEquals("http://127.0.0.1", store.serverAddress)
        assertEquals(8080, store.serverPort)
    }

    @Test
    fun serverSettingsOpenWhenTheScreenIsRebuiltCloseAndOpenAgain() {
        val controller = launch()
        serverSettings(controller.get(), "127.0.0.1", "9090")
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate, the settings dialog is not restored. Opening it again must still work
        // and save the port.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("ConfigDialog"))
        serverSettings(controller.get(), "127.0.0.1", "9090").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(9090, LoginConfigStore(controller.get()).serverPort)
    }

    @Test
    fun loginFormChecksUsernameThenPassword() {
        // The view model is tested directly without an activity. The username is checked before
        // the password: a two-character password is rejected and a three-character one is
        // accepted.
        val model = LoginViewModel()
        model.loginDataChanged("", "secret")
        assertEquals(R.string.invalid_username, model.loginFormState.value!!.usernameError)
        model.loginDataChanged("not@mail", "secret")
        assertEquals(R.string.invalid_username, model.loginFormState.value!!.usernameError)
        model.loginDataChanged("tech", "ab")
        assertEquals(R.string.invalid_password, model.loginFormState.value!!.passwordError)
        model.loginDataChanged("tech@example.com", "abc")
        assertTrue(model.loginFormState.value!!.isDataValid)
    }
}
