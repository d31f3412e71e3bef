/*
 * Defines raw-byte and hex-string sending and receiving, closing, and access to the last sent
 * bytes.
 */
package com.valdato.zvt.helpers.communicator;

/**
 * Interface für die unterschiedlichen Kommunikationswege
 */
public interface Communicator {

    void sendBytes(byte[] bytes);

    void sendHex(String bytes);

    byte[] receiveBytes();

    String receiveHex();

    void close();

    byte[] getSendedBytes();

}
