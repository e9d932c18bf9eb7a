/*
 * Builds a one-dimensional Gaussian blur whose GLSL is generated from sigma at construction time
 * instead of loaded from files. The constructor derives a sample radius and then generates a
 * matching vertex and fragment shader. The vertex shader writes up to 15 sample coordinates as
 * varyings. The fragment shader sums the weighted texture reads and computes any taps beyond that
 * limit inline. Each bind sets a one-texel step along the single axis chosen by setVertical, so a
 * 2D blur takes two passes, one per direction.
 */
package effect.kira;

import android.opengl.GLES20;

public class GaussianBlurFilter extends KiraBaseFilter {

    protected float sigma;

    private int texelWidthLocation;
    private int texelHeightLocation;

    private boolean vertical;

    /**
     * super(1) loads no shader files; this constructor supplies the sources itself through
     * setShaderSources.
     */
    public GaussianBlurFilter(float sigma) {
        super(1);
        this.sigma = sigma;
        int blurRadius = 0;
        // For sigma below 1 the radius stays 0, and both builders return plain pass-through
        // shaders.
        if (sigma >= 1.0f) {
            // radius at which the gaussian weight falls below 1/256, rounded up to an even number
            blurRadius = (int) Math.floor(
                    Math.sqrt(
                            -2.0 * Math.pow(sigma, 2.0)
                                    * Math.log(
                                    0x1p-8f
                                            * Math.sqrt(
                                            2.0 * Math.PI * Math.pow(sigma, 2.0))
                            )
                    )
            );
            // For sigma 2: sqrt(2π·4) ≈ 5.013, times 1/256 ≈ 0.0196, ln ≈ -3.93, times -8 ≈ 31.5,
            // sqrt ≈ 5.61, floor gives 5, and adding 5 % 2 makes it 6.
            blurRadius += blurRadius % 2;
        }
        // Both builders need the same radius and sigma, because the fragment shader's
        // blurCoordinates array length and indices must match the varyings the vertex shader
        // writes.
        String fragmentSource = buildFragmentSource(blurRadius, sigma);
        String vertexSource = buildVertexSource(blurRadius, sigma);
        setShaderSources(vertexSource, fragmentSource);
    }

    /**
     * Takes the normal density at distances 0 to blurRadius, normalises it, and emits one centre
     * read plus two mirrored reads for each pair of neighbouring weights.
     */
    private static String buildFragmentSource(int blurRadius, float sigma) {
        if (blurRadius < 1) {
            return "varying highp vec2 textureCoordinate;\n"
                    + "uniform sampler2D sTexture;\n\n"
                    + "void main()\n"
                    + "{\n"
                    + "    gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
                    + "}\n";
        }
        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0;
             currentGaussianWeightIndex < standardGaussianWeights.length;
             currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] =
                    (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))
                            * Math.exp(
                            -Math.pow(currentGaussianWeightIndex, 2.0)
                                    / (2.0 * Math.pow(sigma, 2.0))));
            // The centre weight is counted once and every other weight twice, because each
            // distance is sampled on both sides of the centre.
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }
        // After this division the centre weight plus twice each side weight sums to 1, which keeps
        // overall brightness unchanged.
        for (int i = 0; i < standardGaussianWeights.length; i++) {
            standardGaussianWeights[i] /= sumOfWeights;
        }
        // The radius reaching here is always even and at least 2, so this equals blurRadius / 2;
        // for example, radius 6 gives 3 pairs.
        int count = (blurRadius / 2) + (blurRadius % 2);
        // at most 7 offsets are passed through varyings, the rest are sampled in the fragment shader
        int numberOfOptimizedOffsets = Math.min(count, 7);

        // Declares 1 + 2·numberOfOptimizedOffsets varyings, for example 7 for radius 6, which must
        // equal the vertex shader's declaration.
        StringBuilder shader = new StringBuilder()
                .append("uniform sampler2D sTexture;\n")
                .append("uniform lowp  float texelWidthOffset;\n")
                .append("uniform lowp  float texelHeightOffset;\n\n")
                .append("varying highp vec2 blurCoordinates[")
                .append(1 + (numberOfOptimizedOffsets * 2))
                .append("];\n")
                .append("varying highp vec2 textureCoordinate;\n\n")
                .append("void main()\n")
                .append("{\n")
                .append("   lowp  vec3 sum = vec3(0.0);\n")
                .append("   lowp  vec4 fragColor=texture2D(sTexture,textureCoordinate);\n")
                .append("    sum += texture2D(sTexture, blurCoordinates[0]).rgb * ")
                .append(standardGaussianWeights[0])
                .append(";\n");
        // Each pair's combined weight is applied to two mirrored coordinates. The vertex shader
        // places those coordinates at the pair's weight-averaged distance. firstOffset and
        // secondOffset are only the varying indices here, not distances.
        for (int step = 0; step < numberOfOptimizedOffsets; step++) {
            float firstWeight = standardGaussianWeights[step * 2 + 1];
            // The highest index read is 2·count, which equals blurRadius, so it stays inside the
            // radius + 1 weights.
            float secondWeight = standardGaussianWeights[step * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            float firstOffset = step * 2 + 1;
            float secondOffset = step * 2 + 2;
            shader.append("    sum += texture2D(sTexture, blurCoordinates[")
                    .append((int) firstOffset)
                    .append("]).rgb * ")
                    .append(optimizedWeight)
                    .append(";\n");
            shader.append("    sum += texture2D(sTexture, blurCoordinates[")
                    .append((int) secondOffset)
                    .append("]).rgb * ")
                    .append(optimizedWeight)
                    .append(";\n");
        }
        // Pairs past the seventh have no varying. Their weighted distance is computed here and
        // applied to the centre coordinate in both directions.
        if (count > numberOfOptimizedOffsets) {
            shader.append("    highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            for (int step = numberOfOptimizedOffsets; step < count; step++) {
                float firstWeight = standardGaussianWeights[step * 2 + 1];
                float secondWeight = standardGaussianWeights[step * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // For weights 0.2 at distance 15 and 0.1 at distance 16, the offset is (0.2·15 +
                // 0.1·16) / 0.3 ≈ 15.33 texels.
                float optimizedOffset = (firstWeight * (step * 2 + 1)
                        + secondWeight * (step * 2 + 2)) / optimizedWeight;
                shader.append("    sum += texture2D(sTexture, blurCoordinates[0] + singleStepOffset * ")
                        .append(optimizedOffset)
                        .append(").rgb * ")
                        .append(optimizedWeight)
                        .append(";\n");
                shader.append("    sum += texture2D(sTexture, blurCoordinates[0] - singleStepOffset * ")
                        .append(optimizedOffset)
                        .append(").rgb * ")
                        .append(optimizedWeight)
                        .append(";\n");
            }
        }
        // Only rgb is blurred; alpha comes unblurred from the centre sample.
        shader.append("    gl_FragColor = vec4(sum,fragColor.a);\n")
                .append("}\n");
        return shader.toString();
    }

    /**
     * Repeats the fragment builder's weight computation, so the distances baked in here agree with
     * the weights summed there.
     */
    private static String buildVertexSource(int blurRadius, float sigma) {
        if (blurRadius < 1) {
            return "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n\n"
                    + "varying vec2 textureCoordinate;\n\n"
                    + "void main()\n"
                    + "{\n"
                    + "    gl_Position = aPosition;\n"
                    + "    textureCoordinate = aTexCoord.xy;\n"
                    + "}\n";
        }
        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0;
             currentGaussianWeightIndex < standardGaussianWeights.length;
             currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] =
                    (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))
                            * Math.exp(
                            -Math.pow(currentGaussianWeightIndex, 2.0)
                                    / (2.0 * Math.pow(sigma, 2.0))));
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }
        for (int i = 0; i < standardGaussianWeights.length; i++) {
            standardGaussianWeights[i] /= sumOfWeights;
        }
        int count = (blurRadius / 2) + (blurRadius % 2);
        int numberOfOptimizedOffsets = Math.min(count, 7);
        // Distances are kept only for the pairs that fit in varyings; the fragment shader handles
        // the rest.
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];
        for (int i = 0; i < numberOfOptimizedOffsets; i++) {
            float firstWeight = standardGaussianWeights[i * 2 + 1];
            float secondWeight = standardGaussianWeights[i * 2 + 2];
            optimizedGaussianOffsets[i] = (firstWeight
                    * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / (firstWeight + secondWeight);
        }
        StringBuilder shader = new StringBuilder()
                .append("attribute vec4 aPosition;\n")
                .append("attribute vec4 aTexCoord;\n\n")
                .append("uniform lowp  float texelWidthOffset;\n")
                .append("uniform lowp  float texelHeightOffset;\n\n")
                .append("varying vec2 textureCoordinate;\n")
                .append("varying vec2 blurCoordinates[")
                .append(1 + (numberOfOptimizedOffsets * 2))
                .append("];\n\n")
                .append("void main()\n")
                .append("{\n")
                .append("    gl_Position = aPosition;\n")
                .append("   textureCoordinate = aTexCoord.xy;\n")
                .append("    \n")
                .append("    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n")
                .append("    blurCoordinates[0] = aTexCoord.xy;\n");
        // Odd indices hold the positive-side coordinate and the next even index holds the negative
        // side, matching the fragment shader's reads at 2·step+1 and 2·step+2.
        for (int i = 0; i < numberOfOptimizedOffsets; i++) {
            shader.append("    blurCoordinates[")
                    .append(1 + (i * 2))
                    .append("] = aTexCoord.xy + singleStepOffset * ")
                    .append(optimizedGaussianOffsets[i])
                    .append(";\n")
                    .append("    blurCoordinates[")
                    .append(1 + (i * 2) + 1)
                    .append("] = aTexCoord.xy - singleStepOffset * ")
                    .append(optimizedGaussianOffsets[i])
                    .append(";\n");
        }
        shader.append("}\n");
        return shader.toString();
    }

    /**
     * texelWidthOffset and texelHeightOffset form singleStepOffset in both shaders. Zeroing one of
     * them confines the blur to the other axis, one texel per unit of distance. The viewport size
     * must be non-zero here.
     */
    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        if (vertical) {
            GLES20.glUniform1f(texelWidthLocation, 0.0f);
            GLES20.glUniform1f(texelHeightLocation, 1.0f / viewport.height());
        } else {
            GLES20.glUniform1f(texelWidthLocation, 1.0f / viewport.width());
            GLES20.glUniform1f(texelHeightLocation, 0.0f);
        }
    }

    @Override
    protected void onProgramReady() {
        super.onProgramReady();
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeightOffset");
    }

    /**
     * Takes effect at the next bindUniforms. The generated shaders do not depend on direction, so
     * one instance can run both passes.
     */
    public void setVertical(boolean v) {
        vertical = v;
    }
}
