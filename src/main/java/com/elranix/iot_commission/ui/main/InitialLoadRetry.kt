package com.elranix.iot_commission.ui.main

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class InitialLoadRetry(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        launchFetch()
    }

    /**
     * Returns at once. The fetch runs later on Main in the activity's scope, which ends with it.
     */
    fun launchFetch() {
        activity.lifecycleScope.launch {
            FetchDeviceDataAndHidePopup(activity).invoke()
        }
    }

}
