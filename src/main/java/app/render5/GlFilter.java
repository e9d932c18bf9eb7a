/*
 * Render node in a texture graph. addConsumer calls expectInput on the consumer, which raises that
 * consumer's expected-input count. accept retains each input, keyed by uniform location, and once
 * the count is reached draws all inputs with the program into a texture from the target. The
 * result goes synchronously to every consumer; then the inputs and this filter's reference to the
 * output are released. If drawing yields nothing, the latest input is passed on instead, so a
 * frame crosses the whole graph within one accept call.
 */
package app.render5;

import android.opengl.GLES20;

import app.gl4.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlFilter implements TextureSink {
    private final List<SinkBinding> consumers = new ArrayList<>();
    /**
     * Keyed by uniform location, so names that resolve to the same location replace each other;
     * names the program lacks get -1 from GL and all share that key.
     */
    private final Map<Integer, Texture> inputTextures = new HashMap<>();
    private final Map<String, Integer> uniformLocations = new HashMap<>();
    private ShaderProgram program;
    private int expectedInputs;
    protected final RenderTarget target;

    public GlFilter(RenderTarget target) {
        this.target = target;
    }

    public GlFilter(RenderTarget target, ShaderProgram program) {
        this.target = target;
        this.program = program;
    }

    private void emitFrame(Texture output) {
        deliver(output);
        // Inputs are dropped after each frame, so the next draw waits until every input has
        // arrived again.
        releaseInputs();

        output.release();
    }

    private void releaseInputs() {
        for (Texture texture : inputTextures.values()) {
            if (texture != null) {
                texture.release();
            }
        }
        inputTextures.clear();
    }

    private Texture drawToTexture(int width, int height) {
        if (program == null) {
            return null;
        }
        if (!isReady()) {
            return null;
        }
        GLES20.glUseProgram(program.getProgramId());
        Texture texture = target.obtainTexture(width, height);

        bindInputTextures();
        program.draw(inputTextures, width, height);
        target.unbind();

        return texture;
    }

    @Override
    public void expectInput() {
        expectedInputs++;
    }

    // Draws once every expected input has arrived; without a result the input is passed on
    @Override
    public void accept(String inputName, Texture texture) {
        // Each name's location is looked up once and cached for later frames.
        if (!uniformLocations.containsKey(inputName)) {
            int uniformLocation = getUniformLocation(inputName);
            uniformLocations.put(inputName, uniformLocation);
        }

        Texture retain = texture.retain();
        Integer uniformLocation = uniformLocations.get(inputName);
        Texture previous = inputTextures.put(uniformLocation, retain);
        if (previous != null) {
            previous.release();
        }

        // A filter fed by two upstream filters expects 2 and draws once both names have delivered;
        // a repeated name replaces its texture without raising the count.
        if (inputTextures.size() == expectedInputs) {
            Texture output = drawToTexture(target.getWidth(), target.getHeight());

            if (output == null) {
                // The extra retain balances the release in emitFrame, so passing the input on
                // leaves its count unchanged.
                texture = texture.retain();
                output = texture;
            }
            emitFrame(output);
        }
    }

    @Override
    public void release() {
        releaseInputs();

        if (program != null) {
            program.release();
            program = null;
        }

        for (SinkBinding binding : consumers) {
            if(binding.sink!=null) {
                binding.sink.release();
            }
        }
        consumers.clear();
    }


    public int getUniformLocation(String uniformName) {
        return GLES20.glGetUniformLocation(program.getProgramId(), uniformName);
    }

    protected final boolean hasConsumers() {
        return consumers.size() > 0;
    }

    public void addConsumer(TextureSink consumer, String inputName) {
        consumers.add(new SinkBinding(consumer, inputName));
        consumer.expectInput();
    }

    protected void bindInputTextures() {
        int index = 0;

        // Texture units follow HashMap order, so unit numbers are arbitrary, but each uniform is
        // set to the unit its texture was bound to.
        for (Integer uniformLocation : inputTextures.keySet()) {
            Texture texture = inputTextures.get(uniformLocation);
            if (texture != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
                GLES20.glUniform1i(uniformLocation, index++);
            }
        }
    }

    protected boolean isReady() {
        return program.isReady();
    }

    /**
     * Every consumer receives the same texture object; any consumer that keeps it retains its own
     * reference.
     */
    protected void deliver(Texture texture) {
        for (SinkBinding binding : consumers) {
            binding.deliver(texture);
        }
    }

    protected final void setProgram(ShaderProgram program) {
        this.program = program;
    }
}
