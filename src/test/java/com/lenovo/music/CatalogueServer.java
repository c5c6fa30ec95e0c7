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

    /**
     * The catalogue stand-in, with the phone as the online pages need it: mounted storage with room, online play
     * allowed on the mobile network that Robolectric reports, players that know a length, the stream cache, the
     * media store and the playing service.
     */
    public static ApiServer startWithPhone(Context app) throws Exception {
        ApiServer server = start(app);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                100000, 100000, 100000);
        MusicApp.getSettings().setOnlineListenOnlyWifi(false);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        com.baidu.music.player.Configuration.getInstance(app).setCachePath(
                new File(app.getCacheDir(), "stream").getPath());
        com.lenovo.music.activity.pad.FakeMediaStore.install();
        org.robolectric.Robolectric.buildService(com.lenovo.music.business.service.MusicService.class).create();
        return server;
    }
}
