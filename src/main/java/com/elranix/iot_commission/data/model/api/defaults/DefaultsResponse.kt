/*
 * Serializable model pairing a list of DefaultsResult entries with the rc, rm and src fields.
 */
package com.elranix.iot_commission.data.model.api.defaults

import kotlinx.serialization.Serializable

@Serializable
data class DefaultsResponse(
    val result: List<DefaultsResult>,
    val rc: Int,
    val rm: String,
    val src: String
)
