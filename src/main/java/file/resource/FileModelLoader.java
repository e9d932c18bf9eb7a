/*
 * Model loader that treats every source object as a file and wraps it in a file resource.
 */
package file.resource;

import loader.ModelLoader;
import loader.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileModelLoader implements ModelLoader {

    @Override
    public Resource buildLoadData(Object source, int width, int height, Options options) {
        // The cast throws ClassCastException for any source that is not a File.
        return createResource((File) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) {
        return canHandle((File) source, options);
    }

    /**
     * Width, height and options are ignored.
     */
    public Resource createResource(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    public boolean canHandle(File file, Options options) {
        // Accepts every file, including null.
        return true;
    }
}
