package com.lenovo.music.business.online.cache;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * The one HTTP client that the song cache downloads share. Its pool lets the download tasks run
 * side by side; each task reads and closes its own response stream.
 */
public final class CacheHttpClient {
    private static CloseableHttpClient client;

    private CacheHttpClient() {
    }

    private static synchronized CloseableHttpClient getClient() {
        if (client == null) {
            client = HttpClients.custom().setMaxConnTotal(8).setMaxConnPerRoute(4).build();
        }
        return client;
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        return getClient().execute(request);
    }
}
