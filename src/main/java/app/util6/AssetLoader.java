/*
 * Gives process-wide access to the app's packaged assets. getInstance lazily creates one shared
 * loader, and init must store a Context's AssetManager before openAsset is used. assetUri builds
 * an Android asset URI from a relative path.
 */
package app.util6;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {
    private static volatile AssetLoader instance;
    private AssetManager assets;

    private AssetLoader() {
    }

    public static AssetLoader getInstance() {
        if (instance == null) {
            synchronized (AssetLoader.class) {
                if (instance == null) {
                    instance = new AssetLoader();
                }
            }
        }
        return instance;
    }

    public InputStream openAsset(String fileName) {
        try {
            return assets.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String assetUri(String path) {
        return "file:///android_asset/" + path;
    }

    public void init(Context context) {
        this.assets = context.getAssets();
    }
}
