/*
 * Plain mutable holder for one sound's settings: id, file path, two start times, volume, speed,
 * fade-in and fade-out flags, and duration. The constructor sets every field, so the initial
 * values of volume and speed are always replaced.
 */
package com.welnolix.video.jni;

public class SoundInfo {
    public int id;
    public String filepath;
    public long srcBeginTime;
    public long beginTime;
    public float volume = 1f;
    public float speed = 1f;
    public boolean fadeIn;
    public boolean fadeOut;
    public long duration;

    public SoundInfo(int id, String filepath, long srcBeginTime, long beginTime, float volume, float speed, boolean fadeIn, boolean fadeOut, long duration) {
        this.id = id;
        this.filepath = filepath;
        this.srcBeginTime = srcBeginTime;
        this.beginTime = beginTime;
        this.volume = volume;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.duration = duration;
    }
}
