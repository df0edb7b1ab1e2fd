package com.elranix.iot_commission.data.model.api

import kotlinx.serialization.Serializable

/**
 * Missing rc, rm or src fails decoding; an absent result becomes null.
 */
@Serializable
data class LoginResponse(
    val rc: Int,             // Response code
    val rm: String,          // Response message
    val src: String,
    val result: LoginResult? = null // Result object (optional)
)
