// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
package com.st.st25sdk;

import com.st.st25sdk.android.AndroidReaderInterface;

public abstract class NFCTag {
    protected final AndroidReaderInterface readerInterface;
    protected final byte[] uid;

    protected NFCTag(AndroidReaderInterface readerInterface, byte[] uid) {
        this.readerInterface = readerInterface;
        this.uid = uid;
    }

    public AndroidReaderInterface getReaderInterface() {
        return readerInterface;
    }
}
