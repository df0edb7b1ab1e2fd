/*
 * Builds a DefaultsDialog from the response's result and shows it through the activity's support
 * fragment manager under the tag "DefaultsDialog". Clicks reach the given handler through
 * DefaultsDialogCallback. Nothing here switches threads, so the caller picks the dispatcher.
 */
package com.elranix.iot_commission.ui.main

import com.elranix.iot_commission.data.model.api.defaults.DefaultsResponse
import com.elranix.iot_commission.data.model.api.defaults.DefaultsResult

class ShowDefaultsDialogCoroutine(
    private val response: DefaultsResponse,
    private val activity: MainActivity,
    private val defaultCallback: (DefaultsResult) -> Unit,
) {
    suspend operator fun invoke() {
        DefaultsDialog(
            defaults = response.result,
            onClick = DefaultsDialogCallback(defaultCallback)
        ).show(activity.supportFragmentManager, "DefaultsDialog")
    }
}
