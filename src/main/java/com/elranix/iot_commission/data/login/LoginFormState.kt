/*
 * Holds login form validation: nullable per-field error codes and overall validity, defaulting to
 * invalid.
 */
package com.elranix.iot_commission.data.login

data class LoginFormState(
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
