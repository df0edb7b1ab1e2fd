package com.elranix.iot_commission.ui.main

class FetchDeviceDataAndPopup(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        // The popup is shown only when fetchDeviceData returns true. False leaves the screen as it
        // is.
        if (activity.fetchDeviceData()) {
            activity.showPopup(null)
        }
    }
}
