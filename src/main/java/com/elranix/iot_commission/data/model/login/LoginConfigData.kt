/*
 * Holds the address, port and dark-mode flag; kotlinx.serialization can encode and decode it.
 */
package com.elranix.iot_commission.data.model.login

import kotlinx.serialization.Serializable

@Serializable
data class LoginConfigData(
    var address: String,
    var port: Int,
    var darkModeEnabled: Boolean
)
