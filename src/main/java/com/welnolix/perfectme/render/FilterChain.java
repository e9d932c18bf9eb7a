/*
 * Runs a graph of GL filters as one filter. Each submitted texture goes to every source filter,
 * and renders propagate synchronously along connect links. The current tail filter writes into a
 * TextureHolder, and the result is taken from that holder. Add sources and chain filters before
 * calling setOutput or reset, because only the tail at that moment is linked to the holder.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

import java.util.ArrayList;
import java.util.List;

public class FilterChain extends GlFilter {
    private GlFilter tail;
    private List<PortLink> links2 = new ArrayList<>();

    public FilterChain(RenderTarget renderTarget) {
        super(renderTarget);
    }

    @Override
    public void accept(String key, Texture texture) {

        for(PortLink link: links2){
            link.push(texture);
        }

        // Rendering happens inside the push calls, so the holder already has the result here.
        // takeOutput hands over one reference, which is released after downstream sinks have
        // retained their own.
        if (this.hasLinks()) {
            Texture t = takeOutput();
            if (t != null) {
                dispatch(t);
                t.release();
            }
        }
    }

    public void submit(Texture texture) {
        accept(null, texture);
    }


    @Override
    public void onAttached() {
    }

    private TextureHolder output;

    public void clearOutput() {
        if (output != null) {
            output.recycle();
        }
    }

    public void reset() {
        setOutput(new TextureHolder());
    }

    public Texture takeOutput(){
        if (output != null && output.getTexture() != null) {
            Texture t = output.getTexture().retain();
            clearOutput();
            return t;
        }
        return null;
    }
    @Override
    public void release() {
        super.release();
        for (PortLink link : this.links2) {
            if (link.target != null) {
                link.target.release();
            }
        }
        output.release();
    }

    /**
     * Connects the current tail to the sink on the given port and makes the sink the new tail.
     */
    public FilterChain chainTo(GlFilter sink, String port) {
        if (tail != null) {
            tail.connect(sink, port);
        }

        tail = sink;
        return this;
    }

    /**
     * Registers a filter that receives every submitted texture on the given port and makes it the new tail.
     */
    public FilterChain addSource(GlFilter effects, String port) {
        // Sources are not reached through connect, so onAttached is called here to count the
        // chain's input toward the source's render threshold.
        effects.onAttached();
        this.links2.add(new PortLink(effects, port));
        tail = effects;
        return this;
    }

    public void setOutput(TextureHolder holder) {
        this.output = holder;
        if (tail != null) {
            tail.connect(this.output, "output");
        }
    }
}
