/*
 * Pairs an action status with optional bytes; by default the status is UNKNOWN_ERROR and the data
 * is null.
 */
package com.elranix.iot_commission.data.model.nfc

class FtmResult(val actionStatus: FtmActionStatus = FtmActionStatus.UNKNOWN_ERROR, val data: ByteArray? = null)
