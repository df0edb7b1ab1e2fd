/*
 * Waits briefly, asks NFCNode to discover the given tag, and on success stores the node on the
 * activity, registers connection-state and bootloader listeners on it, and opens it. On failure it
 * calls showPopup(null) instead, and in both cases it ends by dismissing the dialog on the main
 * thread.
 */
package com.elranix.iot_commission.ui.main

import android.app.AlertDialog
import android.nfc.Tag
import android.util.Log

import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.nfc.NFCNode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ConnectToNfcTagCoroutine(
    private val nfcTag: Tag,
    private val activity: MainActivity,
    private val dialog: AlertDialog?
){
    suspend operator fun invoke() {
        delay(750)
        when (val result = NFCNode.discover(nfcTag)) {
            is Result.Success -> {
                activity.nfcNode = result.data
                Log.e("MAIN", "ITS A MIRACLE~!")
                Log.e("MAIN", result.data.toString())
                activity.nfcNode?.onConnectionChange(NfcConnectionStateListener(activity))
                delay(100)
                activity.nfcNode?.open(NfcBootloaderListener(activity))
                Log.e("NFC_PO", "open DONE")
            }

            else -> {
                Log.e("NFC_Board", "error : ${result.error}")
                activity.showPopup(null)
            }
        }

        // Dismissal runs after either branch, and withContext(Dispatchers.Main) moves it to the UI
        // thread, where Android dialogs must be handled.
        delay(500)
        withContext(Dispatchers.Main) {
            ConnectToNfcTagDismissDialog(dialog)()
        }
    }
}
