/*
 * Pairs a sink with the input name it receives under. deliver forwards a texture to the sink under
 * that name and does nothing when the sink is null.
 */
package app.render5;

import app.gl4.Texture;

public class SinkBinding {
   public TextureSink sink;
   public String name;

    public SinkBinding(TextureSink sink, String name) {
        this.sink = sink;
        this.name = name;
    }

    public void deliver(Texture texture) {
        if(sink!=null){
            sink.accept(name,texture);
        }
    }
}
