/*
 * Serializable reply that pairs an AcknowledgeResult with the rc, rm and src fields.
 */
package com.elranix.iot_commission.data.model.api.acknowledge

import kotlinx.serialization.Serializable

@Serializable
data class AcknowledgeResponse(
    val result: AcknowledgeResult,
    val rc: Int,
    val rm: String,
    val src: String
)
