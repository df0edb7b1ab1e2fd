// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
package com.st.st25sdk.ftmprotocol;

public class FtmProtocol {
    public interface TransferProgressionListener {
        void transmissionProgress(int currentSize, int currentCompletedSegment, int totalSize);

        void receptionProgress(int currentSize, int currentCompletedSegment, int totalSize);
    }
}
