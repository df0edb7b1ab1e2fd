/*
 * Switches to the main thread and shows the given dialog there through ConnectToNfcTagShowDialog;
 * a null dialog shows nothing.
 */
package com.elranix.iot_commission.ui.main

import android.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectToNfcTagDispatch(
    private val dialog: AlertDialog?,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            ConnectToNfcTagShowDialog(dialog)()
        }
    }
}
