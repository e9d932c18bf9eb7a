/*
 * Builds a new OkHttpClient on each call, with 45-second connect, read and write timeouts;
 * HttpClientHolder calls it once and caches the result.
 */
package com.prilaren.galsator.request.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory {

    public static OkHttpClient createClient() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .build();

    }


}
