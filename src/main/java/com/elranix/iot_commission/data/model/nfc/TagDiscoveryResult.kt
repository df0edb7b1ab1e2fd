package com.elranix.iot_commission.data.model.nfc

import com.st.st25sdk.NFCTag
import com.st.st25sdk.STException
import com.st.st25sdk.TagHelper

/**
 * Both nfcTag and exception are nullable, so callers must check each one before using it.
 */
data class TagDiscoveryResult(
    val nfcTag: NFCTag?,
    val productId: TagHelper.ProductID,
    val exception: STException?
)
