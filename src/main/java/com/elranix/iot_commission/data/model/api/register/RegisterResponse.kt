/*
 * Decodes a register reply with kotlinx.serialization; its result field carries the nested
 * RegisterResult.
 */
package com.elranix.iot_commission.data.model.api.register

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse (
    val result: RegisterResult,
    val serviceResult: String? = null,
    val rc: Int,
    val rm: String,
    val src: String
)
