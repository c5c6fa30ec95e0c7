/*
 * Tests PushService end to end against a local PushServerStub. setUp resets the dynamic config,
 * fakes a connected Wi-Fi network and creates the service. It registers the service's binder so
 * the PushWorker's bind of the PUSHER action reaches it. It then starts the worker and waits for a
 * successful bind. Tests then drive the server (messages, a bad checksum, dropped connections,
 * silent heartbeats) and read the callback lists and server counters. tearDown unbinds the worker
 * before destroying the service and stopping the server. One further test checks how
 * LPLocalDataModel stores the device id in Settings.System.
 */
package com.lenovo.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.lenovo.pushsdk.PushMessageCallback;
import com.lenovo.pushsdk.PushWorker;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.push.PushServerStub;

/**
 * An app's PushWorker binds PushService, which connects to the push server stand-in, authenticates,
 * keeps a heartbeat and hands the server's messages to the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {
    /**
     * JUnit makes a new instance per test, so every test gets its own server and counters start
     * from zero.
     */
    private final PushServerStub server = new PushServerStub();
    /**
     * Thread-safe lists, so callbacks can append from whichever thread delivers them while waitFor
     * reads. Entries are "ret:msg" for binds and "msgid:msg" for messages.
     */
    private final List<String> binds = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private ServiceController<PushService> service;
    private PushWorker worker;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start();
        LPLocalDataModel.getInstance(app).saveServerInfo(server.address());
        PushConfig.dynamicConfig = new PushConfig.DynamicConfig();
        // Kept short so waitFor sees three heartbeats well within its limit.
        PushConfig.dynamicConfig.heartbeatInterval = 300;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The app's bind of its own push service (action PUSHER) reaches this service instance.
        service = Robolectric.buildService(PushService.class).create();
        // The explicit package makes the intent match the one registered below for this app.
        Intent intent = new Intent("com.lenovo.action.push.PUSHER").setPackage(app.getPackageName());
        // onBind is called directly to get the service's binder. The next line tells Robolectric
        // to hand that binder to any bindService call with an equal intent.
        IBinder binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PushService.class), binder);

        // The callback only records what arrives; the tests assert on those strings.
        worker = new PushWorker(app, "app1", true, new PushMessageCallback() {
            @Override
            public void onBind(int ret, String msg) {
                binds.add(ret + ":" + msg);
            }

            @Override
            public void onUnbind(int ret, String reason) {
            }

            @Override
            public void onMessage(String msgid, String msg, long timestamp) {
                messages.add(msgid + ":" + msg);
            }
        });
        worker.startWork();
        // Each test therefore starts with a client that the service reported bound with code 0 and
        // "ok".
        waitFor(() -> binds.contains("0:ok"));
    }

    @After
    public void tearDown() throws Exception {
        // The worker unbinds while the service still exists; idling runs that unbind before
        // destroy().
        worker.stopWork();
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        server.stop();
    }

    @Test
    public void startWorkBindsAuthenticatesAndKeepsHeartbeat() throws Exception {
        // By the time the bind succeeded, the server had seen exactly one auth and registered
        // app1.
        assertEquals(1, server.auths.get());
        assertTrue(server.boundAppids.contains("app1"));
        assertNotNull(worker.getToken());
        // One heartbeat right after the auth, then one every interval.
        waitFor(() -> server.heartbeats.get() >= 3);
    }

    @Test
    public void serverMessageReachesCallbackAndIsAcknowledged() throws Exception {
        // Path under test: server frame, then PushService, then the worker's onMessage, then a
        // receipt carrying the same msgid back to the server.
        server.sendMessage("app1", "m1", "hello");
        waitFor(() -> messages.contains("m1:hello"));
        waitFor(() -> server.receipts.contains("m1"));
    }

    @Test
    public void frameWithBadChecksumIsDropped() throws Exception {
        server.sendMessageWithBadChecksum("app1", "m2", "forged");
        // A frame failing its checksum also drops the frames after it in the same read, so the
        // good one follows in a read of its own.
        long until = System.currentTimeMillis() + 500;
        // Spends 500 ms of wall time while the looper runs, so the bad frame is read on its own
        // before the good one is sent.
        waitFor(() -> System.currentTimeMillis() > until);
        server.sendMessage("app1", "m3", "real");
        waitFor(() -> messages.contains("m3:real"));
        // Only the valid message arrived; the forged one never reached the callback.
        assertFalse(messages.contains("m2:forged"));
    }

    @Test
    public void droppedConnectionReconnectsAndAuthenticatesAgain() throws Exception {
        // After the server closes every socket, both counters must reach 2: the first connection
        // plus one reconnect, each with its own auth.
        server.dropConnections();
        waitFor(() -> server.auths.get() == 2 && server.connections.get() == 2);
        server.sendMessage("app1", "m4", "again");
        waitFor(() -> messages.contains("m4:again"));
    }

    @Test
    public void unansweredHeartbeatsCloseTheConnectionAndReconnect() throws Exception {
        // The test relies on the running service reading these values from the shared
        // PushConfig.dynamicConfig after setup.
        PushConfig.dynamicConfig.heartbeatTimeout = 200;
        PushConfig.dynamicConfig.heartbeatResendTimes = 1;
        // With heartbeats left unanswered, one resend and a 200 timeout, the service is expected
        // to close the link and reconnect. This shows up as a second connection and auth.
        server.answerHeartbeats = false;
        waitFor(() -> server.connections.get() >= 2 && server.auths.get() >= 2);
    }

    @Test
    public void storedSettingTextDiffersEachTimeAndReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        LPLocalDataModel data = LPLocalDataModel.getInstance(app);
        data.saveDevid("devid");
        // Reads the raw text saved under the setting key "lepush_devid2".
        String first = android.provider.Settings.System.getString(app.getContentResolver(), "lepush_devid2");
        data.saveDevid("devid");
        // Saving the same id twice leaves different stored text, yet getDevid still returns the
        // original value.
        assertNotEquals(first, android.provider.Settings.System.getString(app.getContentResolver(), "lepush_devid2"));
        assertEquals("devid", data.getDevid());
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each turn advances the looper clock 50 ms and sleeps 10 ms, so socket threads get
            // real time too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
