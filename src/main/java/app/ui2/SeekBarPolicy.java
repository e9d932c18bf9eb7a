/*
 * Fixed-answer helpers for BidirectionalSeekBar.SeekBarListener: allowSeek returns true and
 * blockSeek returns false, whatever listener is passed.
 */
package app.ui2;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

/**
 * {@link BidirectionalSeekBar.SeekBarListener} 的固定返回值实现
 */
public abstract class SeekBarPolicy {

    /**
     * 允许滑动
     */
    public static boolean allowSeek(BidirectionalSeekBar.SeekBarListener host) {
        return true;
    }

    /**
     * 阻止滑动
     */
    public static boolean blockSeek(BidirectionalSeekBar.SeekBarListener host) {
        return false;
    }

}
