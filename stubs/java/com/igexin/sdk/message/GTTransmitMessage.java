// Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message, not served by any
// registry): a pass-through message carrying the payload bytes the server pushed.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
