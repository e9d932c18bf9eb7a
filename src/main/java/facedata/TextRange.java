/*
 * Keyframe value for a labelled text span with start and end positions and an index list. enabled
 * backs isValid and setDirty, blend copies start, and isValid2 requires a label.
 */
package facedata;

import android.text.TextUtils;
import app.keyframe.EditableKeyframe;
import app.keyframe.KeyframeHelper;

/**
 * 文字范围信息类
 */
public class TextRange implements EditableKeyframe, Validatable {
    /**
     * 文字内容
     */
    public String label;
    /**
     * 起始位置
     */
    public int startIndex;
    /**
     * 结束位置
     */
    public int endIndex;
    /**
     * 索引列表
     */
    public int[] indices;
    /**
     * 过渡开关
     */
    public boolean enabled = true;

    public TextRange(){

    }

    @Override
    public boolean isValid() {
        return enabled;
    }

    @Override
    public void setDirty(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object interpolate(Object start, Object end, float weight) {
        return blend((TextRange) start, (TextRange) end, weight);
    }

    @Override
    public void setLocked(boolean locked) {
        KeyframeHelper.setEnabledAll(this, locked);
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so both make the range invalid.
     */
    @Override
    public boolean isValid2() {
        // 包含文字内容才有效
        return !TextUtils.isEmpty(label);
    }

    public TextRange blend(TextRange start, TextRange end, float weight) {
        return new TextRange(start);
    }

    /**
     * label and positions are taken as they are, while the copy gets its own indices array, so
     * editing the copy's indices leaves the original untouched; a null indices stays null.
     */
    public TextRange(TextRange other) {
        this.label = other.label;
        this.startIndex = other.startIndex;
        this.endIndex = other.endIndex;
        this.enabled = other.enabled;
        // Only indices are cloned.
        if (other.indices != null) {
            this.indices = other.indices.clone();
        }
    }
}
