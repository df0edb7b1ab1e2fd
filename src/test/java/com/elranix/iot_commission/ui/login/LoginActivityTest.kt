package com.elranix.iot_commission.ui.login

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private fun start(nfc: Boolean): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(LoginActivity::class.java, launch).setup()
        return controller.get()
    }

    @Test
    fun launcherShowsTheLoginForm() {
        val activity = start(nfc = true)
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
}
