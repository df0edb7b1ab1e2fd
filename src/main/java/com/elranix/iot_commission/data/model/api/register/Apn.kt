/*
 * Serializable access point record; username and password default to null when absent.
 */
package com.elranix.iot_commission.data.model.api.register

import kotlinx.serialization.Serializable

@Serializable
data class Apn(
    val name: String,
    val username: String? = null,
    val password: String? = null,
)
