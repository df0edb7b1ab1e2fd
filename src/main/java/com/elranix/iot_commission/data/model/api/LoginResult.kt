/*
 * Serializable login reply carrying the user's id, user name, first and last names, and a token.
 */
package com.elranix.iot_commission.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(
    val userId: String,
    val userName: String,
    val firstName: String,
    val lastName: String,
    val token: String
)
