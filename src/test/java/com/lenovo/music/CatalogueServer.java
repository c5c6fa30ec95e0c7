package com.lenovo.music;

import android.content.Context;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;

import java.io.File;

import stubs.baiduapi.ApiServer;

/** The catalogue stand-in on loopback, the SDK pointed at it and holding a fresh app token. */
public final class CatalogueServer {
    private CatalogueServer() {
    }

    public static ApiServer start(Context app) throws Exception {
        ApiServer server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
        OAuthHelper.clearToken(app, OAuthHelper.PUBLIC_AUTHORITY);
        OAuthHelper.requestClientCredentialsToken(app, "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "basic");
        return server;
    }
}
