/*
 * Pairs a UiObject with a ViewBinding; unlike UiObject, it is not marked serializable.
 */
package com.elranix.iot_commission.data

import androidx.viewbinding.ViewBinding

data class UiViewHolder (
    val obj: UiObject,
    val viewBinding: ViewBinding,
)
