/*
 * GL filter that scales a video texture to cover a view while keeping its aspect ratio. Each
 * render call first recomputes the quad's vertex coordinates from the video and view sizes, then
 * activates the program, binds the texture and draws with a simple pass-through sampler.
 */
package gl.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class CoverScaleFilter extends BaseGlFilter {

    public CoverScaleFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER, true);
    }

    // 计算等比例图像的矩形坐标
    private void computeAspectFit(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
        // Sizes must be positive; a zero height makes the ratio infinite or NaN and the quad
        // invalid.
        float videoRatio = (videoWidth * 1.0f) / (videoHeight * 1.0f);
        float surfaceRatio = (surfaceWidth * 1.0f) / (surfaceHeight * 1.0f);

        int displayWidth;
        int displayHeight;

        // The side whose ratio is relatively larger is stretched past the surface, so the image
        // fills it and the overflow is cropped. Example: video 1920x1080 (1.778) on view 1080x1920
        // (0.5625) gives display 3413x1920.
        if (videoRatio >= surfaceRatio) {
            displayWidth = (int) (videoRatio * surfaceHeight);
            displayHeight = surfaceHeight;
        } else {
            displayWidth = surfaceWidth;
            displayHeight = (int) (surfaceWidth / videoRatio);
        }

        // Converts the overflow into normalized device units. Continuing the example, x = (3413 -
        // 1080) / 2 / 540 ≈ 2.16 and y = 0, so the quad spans about -3.16 to 3.16 horizontally.
        float x = (displayWidth - surfaceWidth) / 2.0f / (surfaceWidth / 2.0f);
        float y = (displayHeight - surfaceHeight) / 2.0f / (surfaceHeight / 2.0f);

        // Vertex order is top left, top right, bottom left, bottom right, matching a triangle
        // strip.
        vertexCoords = new float[]{
                -1.0f - x, 1.0f + y,      //top left
                1.0f + x, 1.0f + y,       //top right
                -1.0f - x, -1.0f - y,     //bottom left
                1.0f + x, -1.0f - y,      //bottom right
        };

        setVertexCoords(vertexCoords);
    }

    /**
     * Vertices are rebuilt on every call, so changing sizes take effect immediately.
     */
    public void render(int textureId, int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        //Compute the vertex coordinates
        computeAspectFit(videoWidth, videoHeight, viewWidth, viewHeight);

        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", textureId, 0);

        super.drawWithOptions(true, false);
    }

    private static final String VERTEX_SHADER = "" +
            "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
}
