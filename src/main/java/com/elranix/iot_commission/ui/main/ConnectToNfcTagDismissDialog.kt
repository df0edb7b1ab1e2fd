/*
 * Dismisses the given dialog; a null dialog makes this a no-op.
 */
package com.elranix.iot_commission.ui.main

import android.app.AlertDialog

class ConnectToNfcTagDismissDialog(
    private val dialog: AlertDialog?,
) {
    suspend operator fun invoke() {
        dialog?.dismiss()
    }
}
