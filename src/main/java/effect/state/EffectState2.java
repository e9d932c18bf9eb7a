/*
 * Holds one display state: a draw order, an alpha that starts at 0.7, a visibility flag, a text
 * style and an ordered list of SkinItem layers. copy() builds a blank instance and fills it
 * through copyFrom, so both paths give the same result. The copy shares the source's TextStyle
 * object but gets its own list of per-layer copies.
 */
package effect.state;

import skin.SkinItem;
import style.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class EffectState2 {
    private int order;

    private float alpha = 0.7f;
    public boolean visible = true;  //是否显示

    private TextStyle textStyle = new TextStyle();

    /**
     * Raw List; addLayer only puts SkinItem values in, and copyFrom casts to List<SkinItem> on
     * that basis.
     */
    private List layers = new ArrayList();

    public void addLayer(SkinItem layer) {
        layers.add(layer);
    }

    public EffectState2 copy() {
        EffectState2 newLayer = new EffectState2();
        newLayer.copyFrom(this);
        return newLayer;
    }

    public List getLayers() {
        return layers;
    }

    public int getOrder() {
        return order;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * textStyle is assigned by reference, so a later change to that TextStyle shows in both
     * states. The layer list is cleared first so calling this on a used instance replaces its
     * layers rather than appending to them.
     */
    public void copyFrom(EffectState2 other) {
        this.textStyle = other.textStyle;
        this.order = other.order;
        this.alpha = other.alpha;
        this.visible = other.visible;
        layers.clear();
        for (SkinItem layer : (List<SkinItem>) other.layers) {
            this.layers.add(layer.copy());
        }
    }
}
