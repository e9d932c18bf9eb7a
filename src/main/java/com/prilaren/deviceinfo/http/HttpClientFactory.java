/*
 * Builds an OkHttp client that speaks only HTTP/1.1 and uses 45-second connect, read and write
 * timeouts.
 */
package com.prilaren.deviceinfo.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

public abstract class HttpClientFactory {
    public static OkHttpClient createClient() {
        OkHttpClient baseClient = new OkHttpClient();
        // Every call creates a fresh default client and derives a new configured one from it, so
        // separate calls never return the same instance.
        OkHttpClient.Builder builder = baseClient.newBuilder()
                .protocols(Util.immutableListOf(Protocol.HTTP_1_1));
        builder.connectTimeout(45L, TimeUnit.SECONDS);
        builder.readTimeout(45L, TimeUnit.SECONDS);
        builder.writeTimeout(45L, TimeUnit.SECONDS);
        return builder.build();
    }
}
