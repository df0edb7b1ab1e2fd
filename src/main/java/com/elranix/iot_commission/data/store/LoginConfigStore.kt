/*
 * Keeps the server address, server port and dark-mode flag in one private SharedPreferences file.
 * Each value is read through a getter that falls back to a companion default when the key was
 * never written. Each is changed through its own update method, and apply() makes the new value
 * visible to the next read at once while the disk write happens in the background.
 */
package com.elranix.iot_commission.data.store

import android.content.Context
import android.content.SharedPreferences

class LoginConfigStore(context: Context) {
    private val _sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)

    val serverAddress: String?
        get() {
            return _sharedPreferences.getString(PREF_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS)
        }

    fun updateServerAddress(address: String) {
        _sharedPreferences.edit().putString(PREF_SERVER_ADDRESS, address).apply()
    }

    val serverPort: Int
        get() {
            return _sharedPreferences.getInt(PREF_SERVER_PORT, DEFAULT_SERVER_PORT)
        }

    fun updateServerPort(port: Int) {
        _sharedPreferences.edit().putInt(PREF_SERVER_PORT, port).apply()
    }

    val darkModeEnabled: Boolean
        get() {
            return _sharedPreferences.getBoolean(PREF_DARK_MODE, DEFAULT_DARK_MODE)
        }

    fun updateDarkMode(darkMode: Boolean) {
        _sharedPreferences.edit().putBoolean(PREF_DARK_MODE, darkMode).apply()
    }

    companion object {
        const val PREFS_FILE_NAME = "ServerSettingsPrefs"
        const val PREF_SERVER_ADDRESS = "server.address"
        const val PREF_SERVER_PORT = "server.port"

        const val PREF_DARK_MODE = "ui.dark_mode"

        const val DEFAULT_SERVER_ADDRESS = ""
        /**
         * A port never saved reads as 443, which the config dialog treats as the https case.
         */
        const val DEFAULT_SERVER_PORT = 443

        const val DEFAULT_DARK_MODE = true
    }
}
