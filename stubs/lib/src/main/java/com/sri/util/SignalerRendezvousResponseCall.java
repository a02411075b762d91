package com.sri.util;

/**
 * Stand-in for the outside library's listener of responses arriving at a
 * {@link SignalerRendezvous}.
 */
public interface SignalerRendezvousResponseCall {
    /**
     * Called, on the connection's reader thread, for each response the engine sends.
     *
     * @param response the response
     * @param source the rendezvous point it arrived at
     */
    void signaler_response(SignalerRendezvousResponse response, SignalerRendezvous source);
}
