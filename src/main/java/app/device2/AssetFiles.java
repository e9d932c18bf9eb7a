package app.device2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads text files from the assets; init must run first (MyApplication.initApp).
 */
public class AssetFiles {

    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    /**
     * Returns null when the asset is missing or unreadable.
     */
    public static String readAssetText(String path) {
        // A missing asset, a failed read, or init not yet run all end in the catch and give null.
        try (InputStream is = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens after every byte is read, so multi-byte characters split across
            // buffers stay whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
