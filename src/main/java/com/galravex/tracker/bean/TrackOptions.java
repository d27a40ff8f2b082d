/*
 * Two public fields, both null until the game sets them.
 */
package com.galravex.tracker.bean;

/**
 * The game's player ids, reported with every event.
 */
public class TrackOptions {

    public String userId;
    public String serverId;
}
