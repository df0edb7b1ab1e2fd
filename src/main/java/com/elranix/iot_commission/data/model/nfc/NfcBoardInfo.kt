package com.elranix.iot_commission.data.model.nfc

/**
 * Board info as the node reports it; bit 7 of major marks the bootloader.
 */
data class NfcBoardInfo(val type: UByte, val major: UByte, val minor: UByte, val patch: UByte)
