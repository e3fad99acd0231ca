package com.renvolia.framework.player;

/**
 * Holds the player states shared by the live and on-demand players and every audio event.
 */
public class StreamingApplication {

    /**
     * The order is fixed: analytics switch on ordinal() (IDLE, STOPPED and COMPLETE stop a stream,
     * PLAYING starts it and ERROR reports a failure).
     */
    public enum PlayerState {
        IDLE,
        STOPPED,
        BUFFERING,
        PAUSED,
        COMPLETE,
        PLAYING,
        ERROR,
        PROGRESS,
        METADATA,
        NEXT
    }
}
