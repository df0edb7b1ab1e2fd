package com.elranix.iot_commission.data.model.login

/**
 * Data validation state of the setting form.
 */
data class LoginConfigFormState(
    val addressError: Int? = null,
    val portError: Int? = null,
    val isDataValid: Boolean = false
)
