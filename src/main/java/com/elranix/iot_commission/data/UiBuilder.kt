/*
 * Serializable root wrapping the list of UiObject entries under the key views.
 */
package com.elranix.iot_commission.data

import kotlinx.serialization.Serializable

@Serializable
data class UiBuilder(
    val views: List<UiObject>,
)
