/*
 * Serializable model holding only the success flag of an acknowledge result.
 */
package com.elranix.iot_commission.data.model.api.acknowledge

import kotlinx.serialization.Serializable

@Serializable
data class AcknowledgeResult(
    val success: Boolean
)
