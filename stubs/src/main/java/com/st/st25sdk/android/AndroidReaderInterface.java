// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
// The radio link is replaced by the sensor node stand-in that lies at the tag's UID.
package com.st.st25sdk.android;

import android.nfc.Tag;
import com.st.st25sdk.STException;
import sensornode.SensorNode;

public class AndroidReaderInterface {
    private final byte[] uid;

    private AndroidReaderInterface(byte[] uid) {
        this.uid = uid;
    }

    public static AndroidReaderInterface newInstance(Tag tag) {
        return new AndroidReaderInterface(tag.getId());
    }

    /** The node answering this tag, while it is in the field. */
    public SensorNode node() throws STException {
        SensorNode node = SensorNode.Companion.at(uid);
        if (node == null || !node.getInField()) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
        return node;
    }
}
