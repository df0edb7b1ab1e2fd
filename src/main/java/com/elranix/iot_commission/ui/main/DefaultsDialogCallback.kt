/*
 * Wraps a DefaultsResult handler as a function object that passes each result straight through to
 * it.
 */
package com.elranix.iot_commission.ui.main

import com.elranix.iot_commission.data.model.api.defaults.DefaultsResult

class DefaultsDialogCallback(
    private val defaultCallback: (DefaultsResult) -> Unit,
): (DefaultsResult) -> Unit {
    override fun invoke(it: DefaultsResult) {
        defaultCallback.invoke(it)
    }
}
