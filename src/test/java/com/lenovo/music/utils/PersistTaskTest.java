/*
 * Runs one PersistTask whose computeResult returns 3000 plus its token. The test pumps the main
 * looper until onTaskResult has fired, then reads the service starts and stops the shadow
 * recorded. It expects the task's start intent to resolve to EmptyService through the manifest,
 * and a stop for that service once the work is done.
 */
package com.lenovo.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A task keeps the empty service started while it works and hands its code to onTaskResult. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistTaskTest {

    @Test
    public void serviceStartsAndStopsAroundTheWorkAndTheResultArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final int[] got = {0, 0};
        // The last argument, 5, comes back as the token in both callbacks.
        new PersistTask<Void, Void>(app, null, false, 5) {
            @Override
            public Integer computeResult(int token) {
                return 3000 + token;
            }

            @Override
            public void onTaskResult(Integer result, int token) {
                got[0] = result;
                got[1] = token;
            }
        }.execute();
        // Up to 1000 rounds of idle plus 10 ms sleep, about 10 s, for the result to be posted
        // back. got[0] works as the done flag because the expected result 3005 is non-zero.
        for (int i = 0; i < 1000 && got[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3005, got[0]);
        assertEquals(5, got[1]);
        // The manifest serves the task's action with the empty service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EmptyService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The stop intent is expected to carry EmptyService's class name as its action.
        assertEquals("com.lenovo.music.utils.EmptyService", shadowOf(app).getNextStoppedService().getAction());
    }
}
