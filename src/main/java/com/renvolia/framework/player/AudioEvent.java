package com.renvolia.framework.player;

import android.os.Bundle;

/**
 * A change of player state sent to every AudioEventListener. data is only set for PROGRESS
 * (bufferedPercent, progressPercent, progressMs, durationMs, ...) and METADATA ("metadata").
 */
public class AudioEvent {

    public enum AudioType {
        LIVE,
        LIVE_SEEKABLE,
        ON_DEMAND
    }

    public final AudioType type;
    public final StreamingApplication.PlayerState state;
    public final Bundle data;

    public AudioEvent(AudioType type, StreamingApplication.PlayerState state, Bundle data) {
        this.type = type;
        this.state = state;
        this.data = data;
    }

    @Override
    public String toString() {
        return "AudioEvent(" + type + ", " + state + ")";
    }
}
