// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
package com.st.st25sdk;

import com.st.st25sdk.android.AndroidReaderInterface;

public class TagHelper {
    public enum ProductID {
        PRODUCT_UNKNOWN,
        PRODUCT_ST_ST25DV04K_I,
        PRODUCT_ST_ST25DV04K_J,
        PRODUCT_ST_ST25DV16K_I,
        PRODUCT_ST_ST25DV64K_I
    }

    /** Asks the tag in the field which ST product it is. */
    public static ProductID identifyTypeVProduct(AndroidReaderInterface readerInterface, byte[] uid) throws STException {
        String product = readerInterface.node().getProduct();
        for (ProductID id : ProductID.values()) {
            if (id.name().equals("PRODUCT_ST_" + product)) return id;
        }
        return ProductID.PRODUCT_UNKNOWN;
    }
}
