/*
 * Base for effects: it owns one TransformChain built from the source bitmap and maps process,
 * prepare and release onto the chain's release, recycleAll and reset, with process swallowing any
 * exception.
 */
package effects;

import app.beauty4.Quad;
import app.beauty4.TransformChain;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class EffectProcessor {
    protected TransformChain chain;

    public EffectProcessor(Context context, Quad renderSize, Bitmap bitmap) {
        this.chain = new TransformChain(bitmap);
    }

    public void process() {
        try {
            this.chain.release();
        } catch (Exception e) {
             // empty
        }
    }

    public void prepare(){
        chain.recycleAll();
    }

    public void release() {
        chain.reset();
    }
}
