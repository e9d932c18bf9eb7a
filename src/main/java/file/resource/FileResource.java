/*
 * Resource that holds a file through its simple base class.
 */
package file.resource;

import resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource {
    public FileResource(File file) {
        super(file);
    }
}
