package com.baidu.music.net;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The SDK's HTTP(S) client. Every call gets its own client, since callers set params and add
 * interceptors per request. The system property "baidu.music.api.host" (host:port), when set,
 * sends the requests for the API host (openapi.baidu.com) there over plain HTTP.
 */
public class SSLHttpClient extends DefaultHttpClient {

    public static final String API_HOST_PROPERTY = "baidu.music.api.host";

    private static final String API_HOST = "openapi.baidu.com";

    public static SSLHttpClient getInstance() {
        return new SSLHttpClient();
    }

    @Override
    public CloseableHttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        String apiHost = System.getProperty(API_HOST_PROPERTY);
        if (apiHost != null && request.getURI() != null && API_HOST.equals(request.getURI().getHost())) {
            return execute(HttpHost.create("http://" + apiHost), request, context);
        }
        return super.execute(request, context);
    }

    @Override
    public CloseableHttpResponse execute(HttpUriRequest request)
            throws IOException, ClientProtocolException {
        return execute(request, (HttpContext) null);
    }
}
