/*
 * Records on the activity whether the reported board state is DEV_BOOTLOADER; every other state
 * sets the flag false.
 */
package com.elranix.iot_commission.ui.main

import com.elranix.iot_commission.data.nfc.NFCNode

class NfcBootloaderListener(
    private val activity: MainActivity
) : (NFCNode.BoardInfoState) -> Unit {

    override fun invoke(it: NFCNode.BoardInfoState) {
        activity._deviceBootloader = it == NFCNode.BoardInfoState.DEV_BOOTLOADER
    }
}
