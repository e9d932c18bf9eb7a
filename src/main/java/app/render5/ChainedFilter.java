/*
 * Sits at the head of a filter chain. addInput registers the filters that receive each pushed
 * texture, connectNext links further filters in sequence, and setOutput or createOutput attaches a
 * FrameHolder to the current tail. accept hands the texture to the heads synchronously. If this
 * filter has its own consumers, it then takes the tail's frame and forwards it to them. setOutput
 * hooks the holder to whichever filter was added last, so it must follow the addInput and
 * connectNext calls.
 */
package app.render5;

import app.gl4.Texture;

import java.util.ArrayList;
import java.util.List;

public class ChainedFilter extends GlFilter {
    private List<SinkBinding> inputBindings = new ArrayList<>(); // input
    private GlFilter nextFilter;  // last filter added to the chain
    private FrameHolder output;

    public ChainedFilter(RenderTarget target) {
        super(target);
    }

    @Override
    public void expectInput() {
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    public void push(Texture texture) {
        // The name is null because each head gets its own input name from its binding.
        accept(null, texture);
    }

    @Override
    public void accept(String inputName, Texture texture) {
        for (SinkBinding binding : inputBindings) {
            binding.deliver(texture);
        }

        if (hasConsumers()) {
            // takeOutput returns an extra reference and empties the holder, so releasing after
            // delivery leaves consumers holding only what they retained.
            Texture inOut = takeOutput();
            if (inOut != null) {
                deliver(inOut);
                inOut.release();
            }
        }
    }

    public ChainedFilter addInput(GlFilter filter, String inputName) {
        filter.expectInput();
        inputBindings.add(new SinkBinding(filter, inputName));
        // The added filter becomes the current tail, so a following connectNext links from it.
        nextFilter = filter;
        return this;
    }

    public ChainedFilter connectNext(GlFilter filter, String outputName) {
        // When no filter was added yet, the first connectNext only records the tail.
        if (nextFilter != null) {
            nextFilter.addConsumer(filter, outputName);
        }
        nextFilter = filter;
        return this;
    }

    public void recycleOutput() {
        if (output != null) {
            output.recycle();
        }
    }

    public void createOutput() {
        setOutput(new FrameHolder());
    }

    public void setOutput(FrameHolder output) {
        this.output = output;
        // the last filter of the chain feeds the output holder
        if (nextFilter != null) {
            nextFilter.addConsumer(output, "output");
        }
    }

    @Override
    public void release() {
        // super.release frees this filter's own consumers; the heads then release their consumers
        // in turn.
        super.release();

        for (SinkBinding binding : inputBindings) {
            if (binding.sink != null) {
                binding.sink.release();
            }
        }
        inputBindings.clear();

        if (output != null) {
            output.release();
            output = null;
        }
    }

    public ChainedFilter setNextFilter(GlFilter next) {
        nextFilter = next;
        return this;
    }

    public Texture takeOutput() {
        if (output != null && output.getTexture() != null) {
            // Retaining before recycleOutput keeps the texture alive after the holder drops its
            // reference.
            Texture texture = output.getTexture().retain();
            recycleOutput();
            return texture;
        }
        return null;
    }
}
