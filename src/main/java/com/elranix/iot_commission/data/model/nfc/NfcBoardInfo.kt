package com.elranix.iot_commission.data.model.nfc

/**
 * The constructor is private, so instances can only be created from within this class.
 */
data class NfcBoardInfo private constructor(val type: UByte, val major: UByte, val minor: UByte, val patch: UByte)
