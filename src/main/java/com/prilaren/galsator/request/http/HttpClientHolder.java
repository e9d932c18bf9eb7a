/*
 * Lazily creates one holder and one OkHttpClient, so every ApiClient request shares the same
 * client and its timeouts.
 */
package com.prilaren.galsator.request.http;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
  public static HttpClientHolder instance = null;

  private OkHttpClient client = null;

  private HttpClientHolder() {

  }

  public static HttpClientHolder getInstance() {
    if (instance == null) {
      synchronized (HttpClientHolder.class) {
        if (instance == null) {
          instance = new HttpClientHolder();
        }
      }
    }
    return instance;
  }

  /**
   * The client is built on first use by OkHttpClientFactory and reused afterwards.
   */
  public OkHttpClient getClient() {
    if (client == null) {
      client = OkHttpClientFactory.createClient();
    }
    return client;
  }

}
