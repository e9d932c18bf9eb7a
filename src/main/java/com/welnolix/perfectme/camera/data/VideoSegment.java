/*
 * Describes one recorded clip: file path, duration, pixel size.
 */
package com.welnolix.perfectme.camera.data;

public class VideoSegment {
    public String path;
    public long duration;
    public int width;
    public int height;
}
