/*
 * Tests two push SDK paths under Robolectric, using the LPLocalDataModel store shared through the
 * application context. In the first, PushService starts with one bind in that store but no
 * connected client. It authenticates with a local PushServerStub and, when the server pushes a
 * message for that appid, starts WakeService, which sends a CLIENT_WAKE broadcast and stops
 * itself. In the second, an unbind command broadcast leaves the store alone in this app. When
 * PushCommandReceiver runs under the update assistant's package name, it removes only the named
 * binds made before the command's timestamp. Both tests poll through waitFor, which advances the
 * main looper.
 */
package com.lenovo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.lenovo.pushsdk.broadcast.PushBroadCastInfo;
import com.lenovo.pushsdk.broadcast.PushBroadCastUtil;
import com.lenovo.pushservice.message.LPServiceMessenger$LocalClient;
import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.push.PushServerStub;

/**
 * A message for an app whose client is gone wakes it through its WakeService; the unbind command
 * broadcast is carried out by the update assistant only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeAndCommandTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one stored bind record with token "t-" plus the appid and the WAKE_WHEN_MESSAGE_PUSH
     * wake policy; bound becomes lastManualBindTimestamp, which the unbind test sets against the
     * command's timestamp.
     */
    private static LPServiceMessenger$LocalClient client(String pkg, String appid, String userid, long bound) {
        LPServiceMessenger$LocalClient client = new LPServiceMessenger$LocalClient();
        client.pkg = pkg;
        client.appid = appid;
        client.userid = userid;
        client.token = "t-" + appid;
        client.channelWakePolicy = ChannelWakePolicy.WAKE_WHEN_MESSAGE_PUSH;
        client.lastManualBindTimestamp = bound;
        return client;
    }

    private void storeClients(LPServiceMessenger$LocalClient... clients) {
        // Saves the records as one Gson JSON array, the form the service and the receiver read
        // back.
        LPLocalDataModel.getInstance(app).saveBindClients(new Gson().toJson(Arrays.asList(clients)));
    }

    @Test
    public void messageForAnAppWithoutClientWakesItThroughWakeService() throws Exception {
        PushServerStub server = new PushServerStub();
        server.start();
        // Stored before the service is created, so its connection goes to the local server.
        LPLocalDataModel.getInstance(app).saveServerInfo(server.address());
        // dynamicConfig is static, and PushServiceTest changes its heartbeat settings, so a fresh
        // object keeps those values out of this test.
        PushConfig.dynamicConfig = new PushConfig.DynamicConfig();
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // the service restarts knowing the app's bind from its store, but no messenger of it
        storeClients(client(app.getPackageName(), "app1", null, 1));
        // create() runs only onCreate; nothing binds, yet the service still connects, as the auth
        // wait below shows.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        try {
            // Sending only after one auth ensures the message goes over a live, authenticated
            // connection.
            waitFor(() -> server.auths.get() == 1);
            server.sendMessage("app1", "m1", "hello");
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent wake = shadowOf(app).getNextStartedService();
            assertEquals(WakeService.class.getName(), wake.getComponent().getClassName());

            // WakeService is built from the very intent PushService started, so it sees the same
            // component and extras; startCommand passes flags 0 and start id 1.
            ServiceController<WakeService> waker = Robolectric.buildService(WakeService.class, wake).create().startCommand(0, 1);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("com.lenovo.action.push.CLIENT_WAKE." + app.getPackageName(), sent.get(sent.size() - 1).getAction());
            // One second of looper time lets any delayed stop run before isStoppedBySelf is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shadowOf(waker.get()).isStoppedBySelf());
        } finally {
            // Runs even when an assertion fails, so no server socket or service connection
            // outlives the test.
            service.destroy();
            server.stop();
        }
    }

    @Test
    public void unbindCommandRemovesOnlyOlderBindsAndOnlyInTheUpdateAssistant() throws Exception {
        // Worked case for a command timestamp of 200: app1 (bound at 100) is named and older, so
        // it goes. app2 (100) is older but not named, so it stays. app3 (300) is named but newer,
        // so it stays.
        storeClients(client("a.pkg", "app1", "u1", 100), client("b.pkg", "app2", "u2", 100), client("c.pkg", "app3", "u3", 300));
        PushBroadCastInfo unbind1 = new PushBroadCastInfo();
        unbind1.appId = "app1";
        unbind1.openId = "u1";
        unbind1.pushCmd = 103;
        unbind1.pushTimeStamp = 200;
        PushBroadCastInfo unbind3 = new PushBroadCastInfo();
        unbind3.appId = "app3";
        unbind3.openId = "u3";
        unbind3.pushCmd = 103;
        unbind3.pushTimeStamp = 200;
        // Both commands travel in one broadcast intent, so one delivery must handle a list.
        Intent command = PushBroadCastUtil.getBroadcastIntent(Arrays.asList(unbind1, unbind3));

        // this app's own receiver leaves the command to the update assistant
        app.sendBroadcast(command);
        // Idling the looper delivers the broadcast to the app's registered receiver; the store
        // must still hold all three binds afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, LPLocalDataModel.getInstance(app).getLocalBindClientList().size());

        // The receiver is called directly with a context that only reports the update assistant's
        // package name. All other calls go to app, so the same LPLocalDataModel store is edited.
        new PushCommandReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.lenovo.updateassist";
            }
        }, command);
        // app3 was bound after the command was given, so it stays
        waitFor(() -> LPLocalDataModel.getInstance(app).getLocalBindClientList().size() == 2);
        List<LPServiceMessenger$LocalClient> left = LPLocalDataModel.getInstance(app).getLocalBindClientList();
        // The two remaining binds keep their stored order.
        assertEquals(Arrays.asList("app2", "app3"), Arrays.asList(left.get(0).appid, left.get(1).appid));
    }

    /**
     * Gives up with an AssertionError after 10 s of wall time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each turn moves the main looper clock 50 ms. The 10 ms real sleep lets socket
            // threads outside the looper make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
