/*
 * Validates the login form and publishes one LoginFormState per change. The first failed check
 * wins, so at most one error shows at a time.
 */
package com.elranix.iot_commission.ui.login

import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.login.LoginFormState

class LoginViewModel() : ViewModel() {
    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private fun isUserNameValid(username: String): Boolean {
        // Text with '@' must be a full email, else any non-blank text passes: "bob" is valid,
        // "bob@" is not.
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // At least three characters: "abc" passes, "ab" fails.
        return password.length > 2
    }
    fun loginDataChanged(username: String, password: String) {
        // The password is judged only once the username passes.
        if (!isUserNameValid(username)) {
            _loginForm.value = LoginFormState(
                usernameError = R.string.invalid_username
            )
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(
                passwordError = R.string.invalid_password
            )
        } else {
            _loginForm.value = LoginFormState(
                isDataValid = true
            )
        }
    }
}
