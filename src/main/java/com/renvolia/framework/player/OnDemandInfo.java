package com.renvolia.framework.player;

/**
 * Stored progress of one on-demand item, all in milliseconds. furthestPosition is the furthest
 * point ever reached, so seeking back does not lower it.
 */
public class OnDemandInfo {

    public int position;
    public int duration;
    public int furthestPosition;

    public OnDemandInfo(int position, int duration, int furthestPosition) {
        this.position = position;
        this.duration = duration;
        this.furthestPosition = furthestPosition;
    }
}
