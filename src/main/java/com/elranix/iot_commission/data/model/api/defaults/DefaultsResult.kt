/*
 * Serializable record of a defaults entry: id, name, family, pcb, unsigned report and trend rates,
 * and server thresholds.
 */
package com.elranix.iot_commission.data.model.api.defaults

import com.elranix.iot_commission.data.ServerThreshold
import kotlinx.serialization.Serializable

/**
 * Without SerialName overrides, the encoded field names are the property names as written.
 */
@Serializable
data class DefaultsResult(
    val id: Int,
    val name: String,
    val family: String,
    val pcb: String,
    val reportRate: UInt,
    val trendRate: UInt,
    val thresholds: List<ServerThreshold>
)
