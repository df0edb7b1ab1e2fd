package com.elranix.iot_commission.ui.main

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NfcConnectionLaunch(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        launchFetch()
    }

    /**
     * Returns at once. The fetch runs later on Main in a new scope.
     */
    fun launchFetch() {
        MainScope().launch {
            FetchDeviceDataAndPopup(activity).invoke()
        }
    }

}
