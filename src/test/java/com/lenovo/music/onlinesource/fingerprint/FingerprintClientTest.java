/*
 * Identifies recordings through FingerprintClient against a local ApiServer loaded from its
 * default data. setUp starts the server, points SSLHttpClient at it through a system property,
 * initialises SDKEngine and waits for a client-credentials token. The test then identifies one
 * catalogue song and one unknown title. tearDown clears the property and stops the server.
 */
package com.lenovo.music.onlinesource.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.music.SDKEngine;
import com.baidu.music.SDKInterface;
import com.baidu.music.net.SSLHttpClient;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.oauth.LoginFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;

/** A recorded song is recognised as the catalogue's song; an unknown one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintClientTest {

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        // Set before the SDK and token calls so their requests reach the local server; tearDown
        // clears it again.
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
        context = RuntimeEnvironment.getApplication();
        // The keys the app's SDK setup (BaiduSdkInitializer) hands the engine.
        SDKEngine.getInstance().init(context, "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "basic",
                new SDKInterface() {
                    @Override
                    public void onOrdinaryInvalid() {
                    }

                    @Override
                    public void onAccountTokenInvalid() {
                    }
                });
        // The listener writes its status here; the loop below idles the main looper every 5 ms for
        // up to 10 seconds so callbacks posted there run, and 0 is the expected success status.
        final AtomicReference<Integer> status = new AtomicReference<>();
        LoginFacade.getInstance(context).getClientCredentialsTokenAsync(new TokenCallbacks.TokenListener() {
            @Override
            public void onTokenResult(int progress) {
                status.set(progress);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (status.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Integer.valueOf(0), status.get());
    }

    @After
    public void tearDown() {
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void knownSongIsIdentifiedUnknownIsNot() throws Exception {
        FingerprintClient client = new FingerprintClient(context);
        // Each call passes a recording path and a title with two empty strings; the known title
        // comes back with the catalogue's id 101, the unknown one as null.
        Music2 song = client.identify(context, "/sdcard/rec-1.amr", "Last Ferry", "", "");
        assertEquals("Last Ferry", song.title);
        assertEquals("101", song.songId);

        assertNull(client.identify(context, "/sdcard/rec-2.amr", "No Such Song Here", "", ""));
    }
}
