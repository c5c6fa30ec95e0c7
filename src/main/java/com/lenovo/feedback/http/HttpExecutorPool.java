package com.lenovo.feedback.http;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Hands out HttpExecutors that share one HTTP client. When the system property "feedback.server"
 * (host:port) is set, every request goes through that server as its proxy; the client is made
 * again when the setting changes. The feedback hosts are plain http, so only that scheme is
 * registered (this also keeps the platform's older bundled Apache SSL classes out of the way).
 */
public class HttpExecutorPool {
    public static final String PROPERTY_SERVER = "feedback.server";

    private HttpClient client;
    private String clientServer;

    synchronized HttpClient client() {
        String server = System.getProperty(PROPERTY_SERVER, "");
        if (client == null || !server.equals(clientServer)) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build();
            HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(config)
                    .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
            if (server.length() > 0) {
                builder.setProxy(HttpHost.create(server));
            }
            client = builder.build();
            clientServer = server;
        }
        return client;
    }

    /** A fresh executor per request, so cancelling one leaves the others running. */
    public HttpExecutor acquire(int count) {
        return new HttpExecutor(client());
    }
}
