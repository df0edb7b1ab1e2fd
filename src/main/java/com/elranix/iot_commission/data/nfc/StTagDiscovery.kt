package com.elranix.iot_commission.data.nfc

import android.nfc.Tag
import com.elranix.iot_commission.data.model.nfc.TagDiscoveryResult
import com.st.st25sdk.STException
import com.st.st25sdk.TagHelper
import com.st.st25sdk.android.AndroidReaderInterface
import com.st.st25sdk.type5.st25dv.ST25DVTag

object StTagDiscovery {
    /**
     * Identifies the ST product behind an NFC-V tag. An ST25DV comes back as its ST25DVTag; any
     * other product has no tag, and a failed exchange gives the STException instead.
     */
    fun discover(tag: Tag): TagDiscoveryResult {
        return try {
            val readerInterface = AndroidReaderInterface.newInstance(tag)
            val uid = tag.id
            when (val productId = TagHelper.identifyTypeVProduct(readerInterface, uid)) {
                TagHelper.ProductID.PRODUCT_ST_ST25DV04K_I,
                TagHelper.ProductID.PRODUCT_ST_ST25DV04K_J -> TagDiscoveryResult(ST25DVTag(readerInterface, uid), productId, null)
                else -> TagDiscoveryResult(null, productId, null)
            }
        } catch (e: STException) {
            TagDiscoveryResult(null, TagHelper.ProductID.PRODUCT_UNKNOWN, e)
        }
    }
}
