/*
 * Organizes GlFilter objects into chains, where each appended filter takes the previous filter's
 * output as an input. Filters can be shared across chains. A texture is loaded once from the
 * bitmap and fed to chains begun with it. applyAll draws every chain member except each chain's
 * last once per call, then draws `current`. A chain must be begun before append or appendAt, and
 * setCurrent must be called before applyAll.
 */
package app.beauty4;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.gl6.GlUtil;

public class TransformChain {

    public GlFilter current;
    /**
     * Set by both begin methods. Append and appendAt add to this list, so calling them first
     * throws NullPointerException.
     */
    private LinkedList currentChain;

    /**
     * -1 means no texture yet. Once loaded, the id is reused by every later beginChainWithTexture,
     * even after the bitmap is dropped.
     */
    private int textureId = -1;
    private Bitmap bitmap;

    private List items = new ArrayList();

    private List chains = new ArrayList();

    /**
     * Records filters drawn during one applyAll, so a filter shared by several chains is drawn
     * once per call.
     */
    private HashSet visited = new HashSet();

    public TransformChain beginChain(GlFilter chain){
        LinkedList newChain = new LinkedList();
        chains.add(newChain);
        newChain.add(chain);
        currentChain = newChain;
        return this;
    }

    /**
     * Destroys `current` and then every chained filter, and empties all lists so new chains can be
     * built afterward.
     */
    public void release(){
        if(current != null){
            current.destroy();
        }

        for(LinkedList chain : (List<LinkedList>) chains){
            Iterator it = chain.iterator();
            while (it.hasNext()){
                GlFilter glFilter = (GlFilter)it.next();
                glFilter.destroy();
            }
            chain.clear();
        }
        chains.clear();
        visited.clear();
    }

    public TransformChain(Bitmap bitmap){
        this.bitmap = bitmap;
    }



    /**
     * Unlike release, this keeps the chain lists and skips `current` in the loop, so current is
     * only released, not destroyed.
     */
    public void recycleAll() {
        this.bitmap = null;
        if(this.current != null)
            this.current.release(true,false,false);
        for(LinkedList chain : (List<LinkedList>) chains){
            Iterator it = chain.iterator();
            while (it.hasNext()){
                GlFilter glFilter = (GlFilter)it.next();
                if(glFilter != current)
                    glFilter.destroy();
            }
        }
        visited.clear();
    }

    /**
     * Releases filters but keeps them and the chains in place. `current` and the other filters get
     * different release flags.
     */
    public void reset(){
        if(this.current != null)
            this.current.release(false,false,false);
        for(LinkedList chain : (List<LinkedList>) chains){
            Iterator it = chain.iterator();
            while (it.hasNext()){
                GlFilter glFilter = (GlFilter)it.next();
                if(glFilter != current)
                    glFilter.release(false,true,false);
            }
        }
        visited.clear();

    }

    public void setCurrent(GlFilter current) {
        this.current = current;
    }

    public TransformChain beginChainWithTexture(GlFilter chain){
        LinkedList newChain = new LinkedList();
        chains.add(newChain);
        newChain.add(chain);
        // The texture is loaded at most once, and only while a bitmap is held.
        if(textureId == -1 && bitmap != null){
            textureId = GlUtil.loadTexture(bitmap);
        }
        if(textureId != -1){
            chain.setInput(0,textureId);
        }
        currentChain = newChain;

        return this;
    }

    public TransformChain append(GlFilter chain){
        GlFilter last = (GlFilter)currentChain.getLast();
        currentChain.add(chain);
        // The new filter's input slot 0 is bound to the chain's previous last filter.
        chain.setInputCached(0,last,true);

        return this;
    }
    /**
     * Same as append, but binds the given input slot instead of slot 0.
     */
    public TransformChain appendAt(GlFilter chain, int input){
        GlFilter last = (GlFilter)currentChain.getLast();
        currentChain.add(chain);
        chain.setInputCached(input,last,true);

        return this;
    }

    public void applyAll(float time){
        Iterator it = chains.iterator();
        while (it.hasNext()){
            LinkedList list = (LinkedList)it.next();
            // Draw every filter except the last of each chain, each only once
            for(int i = 0; i < list.size() - 1; i ++){
                if(!visited.contains(list.get(i))){
                    ((GlFilter)list.get(i)).draw();
                    visited.add((GlFilter)list.get(i));
                }
            }
        }
        current.draw();
        // Cleared so the next call draws every filter again.
        visited.clear();

    }

    /**
     * Applies the same coordinates to each non-last filter of every chain, then to `current` if it
     * is set.
     */
    public void transformAll(float[] src, float[] dst){
        Iterator it = chains.iterator();
        while (it.hasNext()){
            LinkedList list = (LinkedList)it.next();
            for(int i = 0; i < list.size() - 1; i ++){
                ((GlFilter)list.get(i)).setTextureCoords(src,dst);
            }
        }
        if(current != null)
            current.setTextureCoords(src,dst);

    }

}
