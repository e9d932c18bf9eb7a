package com.welnolix.perfectme.util;

import com.welnolix.perfectme.MyApplication;

import java.io.File;

/**
 * String helpers.
 */
public class StringHelper {

    /**
     * Always ends with a separator, so a file name can be appended directly.
     */
    public static class StringEncoder {
        /** Path prefix of the app's local folder of that name: files dir + "/" + name + "/". */
        public static String encode(String folder) {
            return new File(MyApplication.appContext.getFilesDir(), folder).getPath() + File.separator;
        }
    }
}
