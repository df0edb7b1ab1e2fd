/*
 * Lists the outcomes an FTM action can report: success, failure, or a specific error cause.
 */
package com.elranix.iot_commission.data.model.nfc

enum class FtmActionStatus {
    ACTION_SUCCESSFUL,
    ACTION_FAILED,
    TAG_NOT_IN_THE_FIELD,
    CONFIG_PASSWORD_NEEDED,
    ERROR_DURING_PWD_PRESENTATION,
    NO_RESPONSE,
    BUSY,
    UNKNOWN_ERROR
}
