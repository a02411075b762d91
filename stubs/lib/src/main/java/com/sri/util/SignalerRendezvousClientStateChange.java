package com.sri.util;

/**
 * Stand-in for the outside library's listener of {@link SignalerRendezvous} state changes.
 */
public interface SignalerRendezvousClientStateChange {
    /**
     * Called on each change of the client state; both states are one of the state constants of
     * {@link SignalerRendezvous}, so they may be compared with ==.
     *
     * @param new_state the state now
     * @param old_state the state before
     * @param rendezvous_point the rendezvous point whose state changed
     */
    void rendezvous_client_state_change(String new_state, String old_state,
                                        SignalerRendezvous rendezvous_point);
}
