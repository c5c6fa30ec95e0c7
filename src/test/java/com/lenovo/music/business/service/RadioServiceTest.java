package com.lenovo.music.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.player.Configuration;
import com.lenovo.music.MusicApp;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.PlayQueue;
import com.lenovo.music.business.manager.RadioPlayManager;
import com.lenovo.music.onlinesource.model.Music2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.baiduapi.ApiServer;

/**
 * Radio: a channel's songs stream from the replacement API server through RadioService and
 * RadioPlayManager; pause and next move through the channel.
 */
// The catalogue's objects are process-wide and keep the first application and its token; each
// test class runs in a JVM of its own (surefire's reuseForks=false).
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private static Music2 song(String id, String title) {
        Music2 m = new Music2();
        m.songId = id;
        m.title = title;
        return m;
    }

    @Test
    public void radioPlaysAChannelFromTheReplacementServer() throws Exception {
        Singletons.resetPlayback();
        Singletons.reset(RadioPlayManager.class, PlayQueue.class);
        Singletons.resetOnline();
        ApiServer server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        try {
            System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
            Application app = RuntimeEnvironment.getApplication();
            // A token that an earlier server issued is dropped first.
            OAuthHelper.clearToken(app, OAuthHelper.PUBLIC_AUTHORITY);
            OAuthHelper.requestClientCredentialsToken(app, "YOUR_BAIDU_API_KEY",
                    "YOUR_BAIDU_SECRET_KEY", "basic");
            // On the mobile network that Robolectric reports, online play needs this setting off.
            MusicApp.getSettings().setOnlineListenOnlyWifi(false);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            Configuration.getInstance(app).setCachePath(new File(app.getCacheDir(), "stream").getPath());

            RadioService service = Robolectric.buildService(RadioService.class).create().get();
            List<Music2> channel = new ArrayList<Music2>();
            channel.add(song("103", "Engine Heart"));
            channel.add(song("104", "River Letter"));
            RadioPlayManager radio = RadioPlayManager.getInstance(app);
            radio.playAll(channel, channel.get(0));
            for (int i = 0; i < 300 && radio.getDuration() != 3000; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3000, radio.getDuration());
            assertTrue(radio.isStatePlaying());
            assertEquals("Engine Heart", service.getTitle());

            radio.pause();
            assertFalse(radio.isStatePlaying());
            service.next(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("River Letter", service.getTitle());
        } finally {
            System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
            server.stop();
            // Later tests get catalogue objects of their own application.
            Singletons.resetOnline();
        }
    }
}
