/*
 * Draws the input image together with five scope textures in one pass of the selective.fsh
 * fragment shader. Callers set the texture ids with setInputTexture and setTextures before draw,
 * and onPreDraw binds them to texture units 0 to 5 each time it runs.
 */
package meltara;

import app.gl.base.BaseGlFilter;

public class SelectiveBlendFilter extends BaseGlFilter {
    private int inputTexture;
    private int texture2;
    private int texture3;
    private int texture4;
    private int texture5;
    private int texture6;

    public SelectiveBlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("selective.fsh"), true);
    }

    public void setInputTexture(int inputTexture){
        this.inputTexture = inputTexture;
    }

    /**
     * Arguments map in order to inputImageTexture2 through inputImageTexture6; SelectiveMeltaRa
     * passes the brightness, contrast, saturation, temperature and hue scope textures in that
     * order.
     */
    public void setTextures(int tex2, int tex3, int tex4, int tex5, int tex6) {
        this.texture2 = tex2;
        this.texture3 = tex3;
        this.texture4 = tex4;
        this.texture5 = tex5;
        this.texture6 = tex6;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        bindTexture("inputImageTexture", inputTexture, 0);
        bindTexture("inputImageTexture2", texture2, 1);
        bindTexture("inputImageTexture3", texture3, 2);
        bindTexture("inputImageTexture4", texture4, 3);
        bindTexture("inputImageTexture5", texture5, 4);
        bindTexture("inputImageTexture6", texture6, 5);
    }
}
