/*
 * Draws a texture in one pass, passing its center and size to the shader as two-component
 * uniforms.
 */
package filters;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class ParseBackFilter extends BaseGlFilter {
    /**
     * Reused on every call rather than allocated per draw; each array holds an x value then a y
     * value.
     */
    final float[] center = new float[2];
    final float[] size = new float[2];

    public ParseBackFilter() {
        super(BaseGlFilter.getBeautyShaderPath("parseback.vsh"), BaseGlFilter.getBeautyShaderPath("parseback.fsh"), true);
    }

    public void applyParseBack(Texture texture, float centerX, float centerY, float width, float height) {
        this.size[0] = width;
        this.size[1] = height;
        this.center[0] = centerX;
        this.center[1] = centerY;
        
        program.use();
        bindTexture("inputImageTexture", texture.getId(), 0);
        // Size goes in as width then height, and center as centerX then centerY, matching the 2f
        // uniform type.
        setUniform("size", "2f", this.size);
        setUniform("center", "2f", this.center);
        draw();
    }


    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }

}
