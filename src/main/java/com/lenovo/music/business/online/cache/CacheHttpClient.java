package com.lenovo.music.business.online.cache;

import com.baidu.music.net.HttpHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * The HTTP client of the song cache downloads. Each request gets a client made the way the
 * catalogue's requests make theirs (HttpHelper), which runs beside the platform's own
 * org.apache.http classes; the task reads and closes its own response stream.
 */
public final class CacheHttpClient {

    private CacheHttpClient() {
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        return HttpHelper.createHttpClient().execute(request);
    }
}
