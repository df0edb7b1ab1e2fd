/*
 * Hides the thresholds entry in the activity's navigation menu by making that menu item invisible.
 */
package com.elranix.iot_commission.ui.main

import com.elranix.iot_commission.R

class FetchDeviceDataHideThresholds(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        activity.navView.menu.findItem(R.id.navigation_thresholds).isVisible = false
    }
}
