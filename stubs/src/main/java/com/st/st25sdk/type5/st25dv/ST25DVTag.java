// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.android.AndroidReaderInterface;

public class ST25DVTag extends NFCTag {
    public ST25DVTag(AndroidReaderInterface readerInterface, byte[] uid) {
        super(readerInterface, uid);
    }

    /** The fast transfer mode mailbox; here it only needs the tag in the field. */
    public void enableMailbox() throws STException {
        readerInterface.node();
    }
}
