package lengthen;

/**
 * Auto slim of one detected body: strength and the position along the body (0..1).
 */
public class BodyPointItem {
    public int index;
    public float strength;
    /**
     * Starts at the middle of the body.
     */
    public float position = 0.5f;

    public BodyPointItem(int index) {
        this.index = index;
    }

    public boolean matchesIndex(int index) {
        return this.index == index;
    }

    public boolean isEdited() {
        // Zero strength counts as unedited, whatever the position.
        return strength != 0f;
    }

    public BodyPointItem copy() {
        BodyPointItem item = new BodyPointItem(index);
        item.strength = strength;
        item.position = position;
        return item;
    }
}
