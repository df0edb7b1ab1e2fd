/*
 * Keeps the login username, password and the remember-me and auto-login flags in a private
 * SharedPreferences file separate from the server settings. Getters return an empty string or
 * false for keys never written, so callers need no null checks. Each update method writes one key
 * with apply(), visible to the next read straight away.
 */
package com.elranix.iot_commission.data.store

import android.content.Context
import android.content.SharedPreferences

class LoginUserStore(context: Context) {
    private val _sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)

    val username: String
        get() {
            // getString is declared nullable, so the elvis turns its result into the non-null
            // String this property promises.
            return _sharedPreferences.getString(PREF_USERNAME, "")?: ""
        }

    fun updateUsername(username: String) {
        _sharedPreferences.edit().putString(PREF_USERNAME, username).apply()
    }

    val password: String
        get() {
            return _sharedPreferences.getString(PREF_PASSWORD, "")?: ""
        }

    fun updatePassword(password: String) {
        _sharedPreferences.edit()
            .putString(PREF_PASSWORD, password)
            .apply()
    }

    val rememberMe: Boolean
        get() {
            // Both flags read false until an update method has stored them.
            return _sharedPreferences.getBoolean(PREF_REMEMBER_ME, false)
        }

    fun updateRememberMe(remember_me: Boolean) {
        _sharedPreferences.edit().putBoolean(PREF_REMEMBER_ME, remember_me).apply()
    }

    val autoLogin: Boolean
        get() {
            return _sharedPreferences.getBoolean(PREF_AUTO_LOGIN, false)
        }

    fun updateAutoLogin(auto_login: Boolean) {
        _sharedPreferences.edit().putBoolean(PREF_AUTO_LOGIN, auto_login).apply()
    }

    companion object {
        const val PREFS_FILE_NAME = "LoggedInUserPrefs"
        const val PREF_USERNAME = "login.username"
        const val PREF_PASSWORD = "login.password"
        const val PREF_REMEMBER_ME = "login.remember_me"
        const val PREF_AUTO_LOGIN = "login.auto_login"
    }
}
