/*
 * Shares one Gson instance, created on the first getGson call; setGson replaces it for every later
 * caller.
 */
package com.welnolix.perfectme.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static final GsonUtils ourInstance = new GsonUtils();

    public static GsonUtils getInstance() {
        return ourInstance;
    }

    private GsonUtils() {
    }


    private Gson gson;

    public Gson getGson() {
        if (gson == null) {
            setGson(new Gson());
        }
        return gson;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }
}
