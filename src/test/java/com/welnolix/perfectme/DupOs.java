package com.welnolix.perfectme;

import android.system.Os;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's Os.dup gives null; ExifInterface reads a photo through a dup of its descriptor, so
 * this one opens the same file again (Linux's /proc/self/fd).
 */
@Implements(Os.class)
public class DupOs {
    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) throws Exception {
        // Reads the private descriptor number by reflection.
        Field f = FileDescriptor.class.getDeclaredField("fd");
        f.setAccessible(true);
        // Reopens the same file read-only through /proc/self/fd, giving a new descriptor with its
        // own read position.
        return new RandomAccessFile("/proc/self/fd/" + f.getInt(fd), "r").getFD();
    }
}
