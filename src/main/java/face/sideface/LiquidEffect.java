/*
 * Draws the input texture through a full-screen quad into a compact target, using a shader program
 * built once at construction. The shader gets eight control points fanned out from landmark 16
 * along one direction. That direction comes from params[0] and params[1], tilted toward landmark
 * 49. The spacing grows with strength and shrinks as params[2] nears 1. Locations are looked up
 * once and reused every frame, and release deletes the program and resets the id so a second call
 * does nothing.
 */
package face.sideface;

import static android.opengl.GLES20.*;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.Vector2D;

public class LiquidEffect extends SideFaceEffect {
    private int programId = -1;
    private int positionLoc, texCoordLoc, textureLoc, liquidPointsLoc, liquidPropsLoc, liquidCountLoc, resolutionLoc;

    public LiquidEffect() {
        programId = GlUtil.createProgram(GlUtil.loadShaderFromAsset(shaderPath + "laXiaBa.vsh"), GlUtil.loadShaderFromAsset(shaderPath + "laXiaBa.fsh"));
        initLocations();
    }

    private void initLocations() {
        positionLoc = glGetAttribLocation(programId, "position");
        texCoordLoc = glGetAttribLocation(programId, "inputTextureCoordinate");
        textureLoc = glGetUniformLocation(programId, "inputImageTexture");
        liquidPointsLoc = glGetUniformLocation(programId, "liquidPoints");
        liquidPropsLoc = glGetUniformLocation(programId, "liquidPointProperties");
        liquidCountLoc = glGetUniformLocation(programId, "liquidPointCount");
        resolutionLoc = glGetUniformLocation(programId, "iResolution");
    }

    @Override
    protected Texture renderFrame(Texture input, RenderContext context, int frameIndex) {
        Texture textureOut = context.obtainCompact(width, height);

        context.bindTarget(textureOut);
        GlUtil.clearScreen();
        glUseProgram(programId);

        // A stride of 8 bytes means two tightly packed floats per vertex, matching the size
        // argument of 2.
        glVertexAttribPointer(positionLoc, 2, GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        glEnableVertexAttribArray(positionLoc);

        glVertexAttribPointer(texCoordLoc, 2, GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        glEnableVertexAttribArray(texCoordLoc);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(input.getTarget(), input.getId());
        glUniform1i(textureLoc, 0);

        // This is a pixel distance, because getPointVector scales the normalized points by the
        // frame size, and it sets the scale of every offset below.
        float height1 = getPointVector(16).distanceToVector(getPointVector(93));
        // The vertical component is negated relative to params[1].
        Vector2D translation = new Vector2D(params[0], -params[1]);

        // 计算基础平移方向
        Vector2D leftVec = getPointVector(49).minus(getPointVector(43)).normalized();
        // Adds 0.3 of the unit vector from landmark 43 to landmark 49 before renormalizing, so the
        // fan leans that way while staying unit length.
        Vector2D baseDir = translation.normalized().plus(leftVec.scaled(0.3f)).normalized();

        // 计算总平移距离
        float translateDist = 0.12f * height1;

        // 计算实际移动距离（应用强度）
        float moveDist = strength * (1f - params[2]) * translateDist;

        // 生成控制点（8个点）
        float[] controlPoints = new float[8 * 2];
        // With height1 = 200, strength 1 and params[2] 0.5, moveDist is 0.12*200*0.5 = 12, so the
        // points sit at 0, 3.6, 7.2 and on up to 25.2 pixels from landmark 16.
        for (int i = 0; i < 8; i++) {
            // 每个点沿基础方向移动不同距离
            float dist = moveDist * (float) i * 0.3f;
            Vector2D offsetPos = getPointVector(16).plus(baseDir.scaled(dist));

            controlPoints[i * 2] = offsetPos.coordX;
            controlPoints[i * 2 + 1] = offsetPos.coordY;
        }

        // 构建属性数组 (每个点4个属性)
        float[] pointProperties = new float[8 * 4];
        float[] properties = {
                baseDir.coordX,  // x: 移动方向的x分量
                baseDir.coordY,  // y: 移动方向的y分量
                height1,       // z: 点16与点93之间的距离
                moveDist            // w: 移动距离
        };

        // 应用相同的属性值到所有点
        for (int i = 0; i < 8; i++) {
            pointProperties[i * 4] = properties[0];
            pointProperties[i * 4 + 1] = properties[1];
            pointProperties[i * 4 + 2] = properties[2];
            pointProperties[i * 4 + 3] = properties[3];
        }


        glUniform2fv(liquidPointsLoc, 8, controlPoints, 0);
        glUniform4fv(liquidPropsLoc, 8, pointProperties, 0);
        // The count is fixed at 8, matching the eight entries uploaded to both arrays above.
        glUniform1i(liquidCountLoc, 8);

        glUniform2f(resolutionLoc, width, height);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        context.unbind();

        return textureOut;
    }

    public void release() {
        if (programId != -1) {
            glDeleteProgram(programId);
            programId = -1;
        }
    }
}
