/*
 * A no-op Communicator: sends are discarded, and every receive call and getSendedBytes return
 * null, so callers must handle null.
 */
package com.valdato.zvt.helpers.communicator;

public class DummyCommunicator implements Communicator {

    public void sendBytes(byte[] bytes) {

    }

    @Override
    public void sendHex(String bytes) {

    }

    public byte[] receiveBytes() {
        return null;
    }

    @Override
    public String receiveHex() {
        return null;
    }

    @Override
    public void close() {

    }

    @Override
    public byte[] getSendedBytes() {
        return null;
    }

}
