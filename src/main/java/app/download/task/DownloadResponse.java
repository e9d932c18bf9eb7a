/*
 * Carries the result of one download: the request URL and model in public fields, a parameter map,
 * and the body as bytes, a stream, a content type and a length.
 */
package app.download.task;

import app.download.model.DownloadModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DownloadResponse {

    public String url;

    public DownloadModel model;

    /**
     * Starts as an empty HashMap, so getParams returns a usable map unless a caller replaces this
     * public field.
     */
    public Map params = new HashMap();

    private byte[] data;

    private String contentType;

    private InputStream stream;

    private long length;

    public Map getParams() {
        return params;
    }

    public DownloadModel getModel() {
        return model;
    }

    public long getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
