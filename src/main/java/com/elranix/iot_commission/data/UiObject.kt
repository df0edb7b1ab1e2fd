/*
 * Serializable description of one UI element: only id and name are required, and dataValid is its
 * only mutable field, defaulting to true.
 */
package com.elranix.iot_commission.data

import kotlinx.serialization.Serializable

@Serializable
data class UiObject(
    val id: String,
    val name: String,
    val type: String? = null,

    val str_value: String? = null,
    val value: Int? = null,

    val min: Int? = null,
    val max: Int? = null,

    var dataValid: Boolean = true,
)
