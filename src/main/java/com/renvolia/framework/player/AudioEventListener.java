package com.renvolia.framework.player;

/**
 * Receives the players' audio events. Events may arrive on any thread.
 */
public interface AudioEventListener {
    void audioEventReceived(AudioEvent event);
}
