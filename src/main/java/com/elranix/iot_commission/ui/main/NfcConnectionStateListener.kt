/*
 * Logs each NFC connection state it receives and hands it on to the activity's
 * onNfcConnectionChange.
 */
package com.elranix.iot_commission.ui.main

import android.util.Log

import com.elranix.iot_commission.data.model.nfc.NfcConnectionState

class NfcConnectionStateListener(
    private val activity: MainActivity
) : (NfcConnectionState) -> Unit {

    override fun invoke(it: NfcConnectionState) {
        Log.e("NFC_CON", "state: $it")
        activity.onNfcConnectionChange(it)
    }
}
