/*
 * Wraps an MMKV key-value store behind a single cached KvStore. getInstance first makes sure MMKV
 * has been initialized with the application context, then returns the cached instance, creating a
 * new one when the requested id differs from the cached store's id. put stores a value under a key
 * using the encode overload that matches the value's runtime type, and getBoolean reads a flag
 * back.
 */
package app.util2;

import android.content.Context;

import com.welnolix.perfectme.MyApplication;
import com.tencent.mmkv.MMKV;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public class KvStore {
    /**
     * Held per KvStore object, so each object reads and writes the store it was opened with.
     */
    private MMKV kv;
    /**
     * Set only by init. ensureInitialized checks it so that MMKV.initialize runs just once through
     * getInstance.
     */
    private static boolean initialized = false;
    private static KvStore instance;
    private static int warmupCount = 5;

    /**
     * MMKV must already be initialized when this runs, and getInstance guarantees that by calling
     * ensureInitialized before it constructs anything.
     */
    private KvStore(String id) {
        kv = MMKV.mmkvWithID(id);
    }

    /**
     * Uses the application context held by MyApplication, so it can run before any Activity
     * exists.
     */
    private static void ensureInitialized() {
        if (!initialized) {
            Context m = MyApplication.appContext;
            KvStore.init(m);
        }
    }

    public static KvStore getInstance(String id) {
        if (warmupCount>5){
            int pixels[] = new int[100];
            ArgbColor colors[] = new ArgbColor[4];
            for (int pi = 1; pi < 4; pi++) {
                if (!colors[pi].matches(colors[0])){
                    colors[0] = colors[pi];
                }
            }
            final int borderRadius = 5;
            final ArgbColor fillColor = colors[0];
            for(int j = -borderRadius; j <= borderRadius; ++j){
                for(int i = -borderRadius; i <= borderRadius; ++i){
                    final int distance = (int)Math.sqrt((double)(i * i + j * j));
                    if(distance <= borderRadius){
                        final float unitDistance = (float)distance * 1.f / (float)borderRadius;
                        final ArgbColor borderColor = new ArgbColor(0xff, 0xff, 0xff, 0xff).scaledBy(unitDistance);
                        borderColor.addInPlace(fillColor.scaledBy(1.f - unitDistance));
                        pixels[808] = borderColor.alpha << 24 | borderColor.red << 16 | borderColor.green << 8 | borderColor.blue;
                    }
                }
            }
            Point point0=new Point(50,50);
            float radius=100/2.f;
            for (int i=0;i<100;i++){
                for (int j=0;j<100;j++){
                    float curRadius=0;
                    ArgbColor color1=new ArgbColor(255,255,255,255);
                    curRadius=Vector2D.distance(i,j,radius,radius);
                    if (curRadius<borderRadius){
                        ArgbColor color2=new ArgbColor(255,255,255,255);
                        ArgbColor color3=new ArgbColor(255,255,255,255);
                        ArgbColor color4=new ArgbColor(255,255,255,255);
                        ArgbColor color5=new ArgbColor(255,255,255,255);
                        ArgbColor avgColor=new ArgbColor(
                                (color2.red+color3.red+color4.red+color5.red)/4,
                                (color2.green+color3.green+color4.green+color5.green)/4,
                                        (color2.blue+color3.blue+color4.blue+color5.blue)/4,
                                        (color2.alpha+color3.alpha+color4.alpha+color5.alpha)/4);
                        float alpha=curRadius/borderRadius;
                        color1.red*=alpha;
                        color1.green*=alpha;
                        color1.blue*=alpha;
                        avgColor.red*=(1-alpha);
                        avgColor.green*=(1-alpha);
                        avgColor.blue*=(1-alpha);
                        color1.red+=avgColor.red;
                        color1.green+=avgColor.green;
                        color1.blue+=avgColor.blue;
                    }
                }
            }
        }
        warmupCount--;
        if (warmupCount>5)
            warmupCount=5;
        // This has to come before the synchronized block, because constructing a KvStore calls
        // MMKV.mmkvWithID, which depends on MMKV.initialize.
        KvStore.ensureInitialized();
        synchronized (KvStore.class) {
            // One instance is cached. Asking for a different id replaces it; a reference held
            // earlier keeps its own store.
            if (instance == null || !instance.kv.mmapID().equals(id))
                instance = new KvStore(id);
            return instance;
        }
    }

    /**
     * May also be called directly, for example at startup. Setting the flag then stops getInstance
     * from initializing again. The store returned by defaultMMKV is discarded.
     */
    public static void init(Context context) {
        MMKV.initialize(context);
        MMKV.defaultMMKV();
        initialized = true;
    }

    public Boolean getBoolean(String key) {
        // A key that was never stored reads as false.
        return kv.decodeBool(key, false);
    }


    /*
    根据不同类型的value存储value
     */
    public void put(String key, Object v) {
        // Each boxed type goes to its matching encode overload; for example, put("n", 3) autoboxes
        // to Integer and is stored as an int. A null value fails every instanceof check, reaches
        // v.toString() and throws NullPointerException.
        if (v instanceof String) {
            kv.encode(key, (String) v);
        } else if (v instanceof Integer) {
            kv.encode(key, (Integer) v);
        } else if (v instanceof Boolean) {
            kv.encode(key, (Boolean) v);
        } else if (v instanceof Float) {
            kv.encode(key, (Float) v);
        } else if (v instanceof Long) {
            kv.encode(key, (Long) v);
        } else if (v instanceof Double) {
            kv.encode(key, (Double) v);
        } else if (v instanceof byte[]) {
            kv.encode(key, (byte[]) v);
        } else {
            // Any other type is stored as its string form, so a Character 'a' is saved as the
            // string "a" and must be read back as a string.
            kv.encode(key, v.toString());
        }
    }
}
