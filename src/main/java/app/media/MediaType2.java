/*
 * Enumerates four media kinds, including a combined image-and-video kind.
 */
package app.media;

public enum MediaType2 {
    VIDEO,
    AUDIO,
    IMAGE,
    IMAGE_VIDEO
}
