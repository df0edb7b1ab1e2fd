/*
 * Lists the four states an NFC link can be in, including a tag leaving the field.
 */
package com.elranix.iot_commission.data.model.nfc

enum class NfcConnectionState {
    CONNECTED,
    DISCONNECTED,
    TAG_NOT_IN_FIELD,
    CLOSED
}
