package com.welnolix.photo.model;

/**
 * Which media the album lists and the camera entry captures.
 */
public enum MediaType {
    /**
     * PhotoConfig parcels these by ordinal, so both ends must share this order.
     */
    IMAGE,
    VIDEO,
    IMAGE_AND_VIDEO
}
