/*
 * Shader stage in a texture graph. Inputs arrive by uniform name, and once it holds as many
 * distinct inputs as connections were attached, it renders into a target texture. It then pushes
 * that texture to every linked sink and drops the inputs. Textures are reference counted: each
 * holder retains what it keeps and releases it when replaced or done.
 */
package com.welnolix.perfectme.render;

import android.opengl.GLES20;

import app.gl4.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlFilter implements TextureSink {
    private final List<PortLink> links = new ArrayList<>();
    private final Map<Integer, Texture> textures = new HashMap<>();
    private final Map<String, Integer> uniformLocations = new HashMap<>();
    private RenderPass program;
    protected final RenderTarget renderTarget;
    /**
     * Counts onAttached calls; rendering waits until this many distinct uniform locations each
     * hold a texture.
     */
    private int inputCount;

    public GlFilter(RenderTarget target) {
        this.renderTarget = target;
    }

    public GlFilter(RenderTarget target, RenderPass program) {
        this.renderTarget = target;
        this.program = program;
    }

    private void clearTextures() {
        for (Texture texture : textures.values()) {
            if (texture != null) {
                texture.release();
            }
        }
        textures.clear();
    }

    @Override
    public void accept(String uniformName, Texture t) {
        // Locations are looked up once per name and cached. With inputCount 2 fed on "a" and "b",
        // the second call triggers render. A repeated "a" only replaces the held texture, and the
        // size stays 1.
        if (!uniformLocations.containsKey(uniformName)) {
            int index = GLES20.glGetUniformLocation(program.getProgram(), uniformName);
            uniformLocations.put(uniformName, index);
        }

        Texture target = t.retain();
        Texture previous = textures.put(uniformLocations.get(uniformName), target);
        if (previous != null) {
            previous.release();
        }

        if (textures.size() == inputCount) {
            render(renderTarget.getHeight(), renderTarget.getWidth());
        }
    }

    protected void bindTextures() {
        int index = 0;
        // Each held texture takes the next unit, 0, 1, and so on, and its sampler uniform is set
        // to that unit, so HashMap order does not matter.
        for (Integer location : textures.keySet()) {
            //绑定texture
            Texture texture = textures.get(location);
            if (texture != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
                GLES20.glUniform1i(location, index);
                index++;
            }
        }
    }

    protected final boolean hasLinks(){
        return links.size() > 0;
    }

    public void release() {
        clearTextures();

        if (program != null) {
            program.release();
        }

        for (PortLink link : links) {
            if (link.target != null) {
                link.target.release();
            }
        }

        links.clear();
    }

    public void connect(TextureSink sink, String port) {
        links.add(new PortLink(sink, port));
        sink.onAttached();
    }

    @Override
    public void onAttached() {
        inputCount++;
    }

    private void render(int height, int width) {
        if (program != null) {
            //1. 激活
            GLES20.glUseProgram(program.getProgram());

            // 获取 output texture
            Texture output = renderTarget.obtainTexture(height, width);
            // glUniform1i applies to the program in use, so binding must follow glUseProgram.
            bindTextures();

            //2. 渲染
            program.render(textures, height, width);

            //3. 激活窗口
            renderTarget.unbind();

            //4. 渲染链条
            dispatch(output);

            // Dispatch is synchronous and each sink retains what it keeps, so the inputs and the
            // local output can be released now. The next render needs all inputs to arrive again.
            this.clearTextures();
            output.release();
        }
    }

    protected void dispatch(Texture output) {
        for (PortLink link : links) {
            link.push(output);
        }
    }
}
