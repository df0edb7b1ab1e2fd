/*
 * Shows the given dialog if present; null does nothing.
 */
package com.elranix.iot_commission.ui.main

import android.app.AlertDialog

class ConnectToNfcTagShowDialog(
    private val dialog: AlertDialog?,
) {
    suspend operator fun invoke() {
        dialog?.show()
    }
}
