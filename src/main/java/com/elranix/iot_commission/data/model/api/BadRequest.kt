/*
 * Serializable model carrying two nullable strings, sfc and message.
 */
package com.elranix.iot_commission.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class BadRequest(
    val sfc: String?,
    val message: String?
)
