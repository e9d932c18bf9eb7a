/*
 * Holds detected faces and frame ratios. isValid is true whenever widthRatio is positive;
 * otherwise it needs a positive heightRatio and at least one face.
 */
package mask;

import java.util.ArrayList;
import java.util.List;

public class FaceInfo {
    public List faces = new ArrayList<>();
    public float widthRatio;
    public float heightRatio;
    public int faceCount;

    public boolean isValid() {
        if (widthRatio > 0f) return true;
        if (!(heightRatio > 0f)) return false;
        return faces != null && faces.size() > 0;
    }
}
