package skin;

/**
 * Strength of one edit applied to one detected face or body, picked by its index.
 */
public class SkinItem {
    private final int index;
    private float intensity;

    public SkinItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFaceIndex(int index) {
        return this.index == index;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public boolean hasEffect() {
        return intensity != 0f;
    }

    public SkinItem copy() {
        SkinItem item = new SkinItem(index);
        item.intensity = intensity;
        return item;
    }
}
