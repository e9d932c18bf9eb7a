/*
 * Drives a native audio mixer through the handle that NativeObject keeps in nativeObj. Each public
 * method converts the microsecond times in SoundInfo to seconds and passes them to a native call
 * while holding the object's lock. Sounds are added with addSound or addSoundFadeInOut, changed by
 * id through updateSound or updateSoundTime, and removed with deleteSound. prepare sets the start
 * time and readNextFrame pulls mixed bytes. While the handle is zero, every public call skips
 * native code and returns 0, -1, null or nothing.
 */
package com.welnolix.video.jni;

public class AudioMixer extends NativeObject {
    /**
     * Divisor that turns microseconds into seconds, so a beginTime of 2,500,000 becomes 2.5; it is
     * a double so the division keeps fractions.
     */
    private static double _1_SEC_ = 1e6;

    private native int nativeGetAudioCount(long obj);

    /**
     * Returns 0 instead of calling native code when there is no handle.
     */
    public int getAudioCount() {
        if (nativeObj == 0) {
            return 0;
        }
        return nativeGetAudioCount(nativeObj);
    }

    private native void nativeUpdateSound(long object, int id, double srcBeginTime, double beginTime, double duration,
                                         float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativePreparePlay(long object, double clipStartTime);

    /**
     * Returns nativeAddSound's result, or -1 with no handle; both fades are always false here, and
     * info.fadeIn and info.fadeOut are ignored.
     */
    public synchronized int addSound(SoundInfo info) {
        if (nativeObj == 0) {
            return -1;
        }

        return nativeAddSound(
                nativeObj,
                info.id,
                info.filepath,
                 info.srcBeginTime / _1_SEC_,
                 info.beginTime / _1_SEC_,
                 info.duration / _1_SEC_,
                 info.volume,
                 info.speed,
                 false,
                 false);
    }

    /**
     * Same as addSound except that fade-in and fade-out are always true.
     */
    public synchronized int addSoundFadeInOut(SoundInfo info) {
        if (nativeObj == 0) {
            return -1;
        }

        return nativeAddSound(
                nativeObj,
                info.id,
                info.filepath,
                info.srcBeginTime / _1_SEC_,
                info.beginTime / _1_SEC_,
                info.duration / _1_SEC_,
                info.volume,
                info.speed,
                true,
                true);
    }

    private native int nativeAddSound(long obj, int id, String audioPath, double srcBeginTime, double beginTime, double duration, float volume, float speed, boolean fadeIn, boolean fadeOut);

    /**
     * Targets a sound already added under info.id and, unlike the add methods, takes the fade
     * flags from info.
     */
    public synchronized void updateSound(SoundInfo info) {
        if (nativeObj == 0) {
            return;
        }

        nativeUpdateSound(
                nativeObj,
                 info.id,
                 info.srcBeginTime / _1_SEC_,
                 info.beginTime / _1_SEC_,
                 info.duration / _1_SEC_,
                 info.volume,
                 info.speed,
                 info.fadeIn,
                 info.fadeOut
        );
    }

    /**
     * Sends only the three time values; volume, speed and fades in info are not passed.
     */
    public synchronized void updateSoundTime(SoundInfo info) {
        if (nativeObj == 0) {
            return;
        }
        nativeSetSoundTime(
                nativeObj,
                info.id,
                 info.srcBeginTime / _1_SEC_,
                 info.beginTime / _1_SEC_,
                 info.duration / _1_SEC_
        );
    }

    private native void nativeSetSoundTime(long obj, int id, double srcBeginTime, double beginTime, double duration);

    private native void nativeSetSoundParam(long obj, int id, float volume, float speed, boolean fadeIn, boolean fadeOut);

    /**
     * The timestamp reaches native code in seconds despite the parameter name, so 40,000
     * microseconds arrives as 0.04.
     */
    public synchronized byte[] readNextFrame(long presentation_time_us) {
        if (nativeObj == 0) {
            return null;
        }
        return nativeReadFrame(nativeObj, presentation_time_us / _1_SEC_);
    }

    private native byte[] nativeReadFrame(long obj, double presentation_time_us);

    /**
     * Converts the start time to seconds the same way before passing it to nativePreparePlay.
     */
    public synchronized void prepare(long presentation_time_us) {
        if (nativeObj == 0) {
            return;
        }
        nativePreparePlay(nativeObj, presentation_time_us / _1_SEC_);
    }

    public synchronized void deleteSound(int id) {
        if (nativeObj == 0) {
            return;
        }
        nativeDeleteSound(nativeObj, id);
    }

    private native void nativeDeleteSound(long obj, int id);

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);

}
