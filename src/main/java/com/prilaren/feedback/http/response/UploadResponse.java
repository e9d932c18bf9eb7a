package com.prilaren.feedback.http.response;

/**
 * Answer of a file upload: where the file now stands on the server.
 */
public class UploadResponse {
    /**
     * This url is what goes into dealPics or otherPics of the refund request.
     */
    public String imgUrl;
}
