/*
 * Decoded as the result field of RegisterResponse; its four strings are required.
 */
package com.elranix.iot_commission.data.model.api.register

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResult (
    val family: String,
    val pcb: String,
    val version: String,
    val euid: String,
    val credentials: Credentials? = null,
    val apn: Apn? = null
)
