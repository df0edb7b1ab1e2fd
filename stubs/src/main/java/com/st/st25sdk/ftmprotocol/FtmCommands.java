// Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only the members the app calls.
// A command goes to the sensor node stand-in through the tag's mailbox; the listener hears the progress of
// the segments of a long transfer.
package com.st.st25sdk.ftmprotocol;

import com.st.st25sdk.STException;
import com.st.st25sdk.type5.st25dv.ST25DVTag;
import kotlin.Unit;
import sensornode.SensorNode;

public class FtmCommands {
    private final ST25DVTag tag;
    private long minTimeInMsBetweenConsecutiveCmds;
    private long lastCommandTime;

    public FtmCommands(ST25DVTag tag) {
        this.tag = tag;
    }

    public long getMinTimeInMsBetweenConsecutiveCmds() {
        return minTimeInMsBetweenConsecutiveCmds;
    }

    public void setMinTimeInMsBetweenConsecutiveCmds(long ms) {
        minTimeInMsBetweenConsecutiveCmds = ms;
    }

    public void cancelCurrentTransfer() {
    }

    public byte[] sendCmdAndWaitForCompletion(byte command, byte[] data, boolean expectResponse,
            boolean errorRecovery, FtmProtocol.TransferProgressionListener listener, int timeoutInMs) throws STException {
        long wait = lastCommandTime + minTimeInMsBetweenConsecutiveCmds - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastCommandTime = System.currentTimeMillis();
        SensorNode node = tag.getReaderInterface().node();
        byte[] payload = data == null ? new byte[0] : data;
        if (listener == null) return node.command(command, payload, null);
        return node.command(command, payload, (sent, total) -> {
            listener.transmissionProgress(sent, sent, total);
            return Unit.INSTANCE;
        });
    }
}
