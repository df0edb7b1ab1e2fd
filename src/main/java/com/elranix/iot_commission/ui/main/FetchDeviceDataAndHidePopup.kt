package com.elranix.iot_commission.ui.main

class FetchDeviceDataAndHidePopup(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        // The popup is hidden only when fetchDeviceData returns true. False leaves the screen as
        // it is.
        if (activity.fetchDeviceData()) {
            activity.showPopup(null)
        }
    }
}
