/*
 * Compute targets for the pose holder; the engine's fallback passes CPU.
 */
package com.welnolix.video.discover.assist.body;

public enum ComputeBackend {
    CPU, NNAPI, GPU
}
