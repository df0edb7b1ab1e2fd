/*
 * Validates the server settings form and publishes one LoginConfigFormState per change. The
 * address is checked before the port, so at most one error is reported.
 */
package com.elranix.iot_commission.ui.login.config

import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.model.login.LoginConfigFormState

class LoginConfigViewModel : ViewModel() {
    private val _configForm = MutableLiveData<LoginConfigFormState>()
    val configFormState: LiveData<LoginConfigFormState> = _configForm

    private fun isAddressValid(address: String): Boolean {
        return when {
            address.isEmpty() -> false
            address.endsWith("/") -> false
            else -> Patterns.WEB_URL.matcher(address).matches()
        }
    }

    fun configDataChanged(address: String, port: Int) {
        val valid = isAddressValid(address)
        // or is Kotlin's non-short-circuit boolean or, so both sides are evaluated.
        if (!valid or address.isEmpty()) {
            _configForm.value = LoginConfigFormState(
                addressError = R.string.invalid_server_address
            )
        } else if (!isPortValid(port)) {
            _configForm.value = LoginConfigFormState(
                portError = R.string.invalid_server_port
            )
        } else {
            _configForm.value = LoginConfigFormState(
                isDataValid = true
            )
        }
    }

    private fun isPortValid(port: Int): Boolean {
        return when {
            // Accepts 1 to 65535: 443 passes, 0 and 70000 fail.
            port > 65535 -> false
            port < 1 -> false
            else -> true
        }
    }
}
