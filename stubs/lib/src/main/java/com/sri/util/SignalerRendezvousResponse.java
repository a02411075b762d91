package com.sri.util;

/**
 * Stand-in for the outside library's response of the engine to a signal sent through a
 * {@link SignalerRendezvous}: its content lines and its serial number on the connection.
 */
public class SignalerRendezvousResponse {
    private final String[] content;
    private final long serial;

    SignalerRendezvousResponse(String[] content, long serial) {
        this.content = content;
        this.serial = serial;
    }

    /**
     * @return the response's lines, without line ends
     */
    public String[] getContent() {
        return content;
    }

    /**
     * @return the response's serial number, counting from 1 on each connection
     */
    public long getSerial() {
        return serial;
    }
}
