package com.elranix.iot_commission.data

import kotlinx.serialization.Serializable

/**
 * One sensor threshold as the server keeps it: high and low bound a value, difference limits its
 * change.
 */
@Serializable
data class ServerThreshold(
    val label: String,
    val high: Float? = null,
    val low: Float? = null,
    val difference: Float? = null,
)
