package app.gl.base;

/**
 * The face-mask mesh renderer that the beauty, mask and eye-effect passes hold: it draws a
 * texture through the landmark mesh set by setMesh or setVertices/setIndices (see
 * FaceVnnMaskFilter).
 */
public class EyeTransform extends FaceVnnMaskFilter {
}
