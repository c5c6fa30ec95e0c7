/*
 * Runs the app's update check against a version list that each test writes to a temporary JSON
 * file, whose path it publishes in the SUS.PROPERTY_VERSION_LIST system property. After each check
 * the tests inspect what it left behind: the last-check time and update info stored by
 * UpdatePrefHelper, the started info activity, notifications, toasts and scheduled alarms. The
 * check's answer arrives from another thread, so each check is followed by waitForCheck, which
 * runs the main looper until the check has been recorded and has ended. One test also covers the
 * about page and its feedback row.
 */
package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.SUS;
import com.lenovo.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * The about page, and the update check against the SUS stand-in's version list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest {

    @After
    public void tearDown() {
        // Clearing the property after every test means a later test that writes no list cannot
        // read the previous test's file.
        System.clearProperty(SUS.PROPERTY_VERSION_LIST);
    }

    /**
     * Each call writes the JSON to a new temporary file, so an earlier list is never overwritten;
     * deleteOnExit removes the file when the JVM ends.
     */
    static void versionList(String json) throws Exception {
        File list = File.createTempFile("versions", ".json");
        list.deleteOnExit();
        FileWriter writer = new FileWriter(list);
        writer.write(json);
        writer.close();
        // The path is published only after the writer is closed, so a check never sees a
        // half-written list.
        System.setProperty(SUS.PROPERTY_VERSION_LIST, list.getPath());
    }

    /** Runs the main looper until the check has ended (the SUS answer comes from its thread). */
    static void waitForCheck(Application app) throws Exception {
        // Up to 500 rounds of 10 ms is about five seconds; if the condition never holds, the
        // method returns without failing, and the assertions that follow report the problem.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            // Idling the main looper runs the tasks that the check thread has posted back to it,
            // which is how its results reach the app.
            shadowOf(Looper.getMainLooper()).idle();
            // Both conditions are needed: a positive last-check time shows that a check recorded
            // its time, and an idle status shows that it has ended. Tests that reset the time to
            // -1 before a second check rely on the first condition staying false until the new
            // check writes a fresh time.
            if (new UpdatePrefHelper(app).getLastCheckUpdateTime() > 0
                    && com.lenovo.lenovoabout.update.UpdateStatus.getStatus(app.getPackageName()).isIdle()) {
                return;
            }
        }
    }

    @Test
    public void aboutPageShowsNameAndVersion() {
        LenovoAboutActivity activity = Robolectric.buildActivity(LenovoAboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        assertEquals(activity.getString(R.string.lenovo_about), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // the feedback row: a tap writes feedback, a long press lists one's feedback
        activity.findViewById(R.id.tivFeedback).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees the
        // intent from the long press, not the one from the tap.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tivFeedback).performLongClick();
        assertEquals(MyFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsStoredAndShownInTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list holds two entries for the same package, versionCode 1 and 3; the assertions
        // below expect the entry with code 3 to be kept, with its FileName taken from the last
        // segment of its url.
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://127.0.0.1/m1.apk\",\"size\":10},"
                + "{\"package\":\"com.lenovo.music\",\"versionCode\":3,\"versionName\":\"3.0\",\"url\":\"http://127.0.0.1/m3.apk\",\"size\":2048,\"desc\":\"Faster\"}]");

        new UpdateManager(app).check(true, true, false);
        waitForCheck(app);

        UpdateInfo info = new UpdatePrefHelper(app).getLastUpdateInfo();
        assertEquals(3, info.getVersionCode());
        assertEquals("m3.apk", info.FileName);
        // The check starts the info activity from the application, so the started intent is read
        // from the application's shadow rather than from an activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LenovoUpdateInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        // Building the activity from the started intent does what the system would do with it;
        // setup then shows the dialog read below.
        Robolectric.buildActivity(LenovoUpdateInfoActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvVersionInfo)).getText().toString().contains("3.0"));

        // a version is announced once: the next check finding it again stays silent
        new UpdatePrefHelper(app).setLastCheckUpdateTime(-1);
        new UpdateManager(app).check(true, true, false);
        waitForCheck(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDialogStaysOpenUntilTheDownloadStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":3,\"versionName\":\"3.0\",\"url\":\"http://127.0.0.1/m3.apk\",\"force\":true}]");
        new UpdateManager(app).check(true, true, false);
        waitForCheck(app);
        Intent started = shadowOf(app).getNextStartedActivity();

        LenovoUpdateInfoActivity activity = Robolectric.buildActivity(LenovoUpdateInfoActivity.class, started).setup().get();
        // Lets work posted during setup run before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // a touch outside does not close a forced update
        assertTrue(!shadowOf(dialog).isCancelable());

        // without a network, tapping update only says so
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which the positive button checks before it
        // starts a download.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE), ShadowToast.getTextOfLatestToast());
        // After the toast both the dialog and its activity stay open; a forced update leaves no
        // way to dismiss it.
        assertTrue(dialog.isShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void noNewerVersionSaysLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://127.0.0.1/m1.apk\"}]");

        // This call passes true as the third flag, as does the unknown-package test; both expect a
        // toast from the check.
        new UpdateManager(app).check(true, true, true);
        waitForCheck(app);

        // Nothing newer was found, so no update info is stored and no activity is started.
        assertNull(new UpdatePrefHelper(app).getLastUpdateInfo());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.SUS_MSG_LATESTVERSION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPackageAndUnreadableListAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The only entry belongs to another package, so the check reports that none was found.
        versionList("[{\"package\":\"other.app\",\"versionCode\":9,\"url\":\"http://127.0.0.1/o.apk\"}]");
        new UpdateManager(app).check(false, false, true);
        waitForCheck(app);
        assertEquals(app.getString(R.string.SUS_MSG_NOTFOUND), ShadowToast.getTextOfLatestToast());

        // A path that does not exist makes reading the list fail, which is reported as an update
        // exception; the time is reset so that waitForCheck waits for this second check.
        System.setProperty(SUS.PROPERTY_VERSION_LIST, "/nonexistent/versions.json");
        new UpdatePrefHelper(app).setLastCheckUpdateTime(-1);
        new UpdateManager(app).check(false, false, true);
        waitForCheck(app);
        assertEquals(app.getString(R.string.SUS_MSG_UPDATE_EXCEPTION), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Makes the active network a connected, available one of the given type (Wi-Fi or mobile),
     * which the automatic checks test before running.
     */
    static void network(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static int notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void hourlyAlarmChecksOnWifiOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":4,\"versionName\":\"4.0\",\"url\":\"http://127.0.0.1/m4.apk\"}]");
        // 3600000 ms is one hour; commit schedules a repeating alarm, and the test reads its
        // interval back from the alarm manager.
        new AboutConfig(app).autoCheckUpdateByTime(3600000).commit();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());

        // on a mobile network the alarm checks nothing (only Wi-Fi by default)
        network(app, ConnectivityManager.TYPE_MOBILE);
        // Sending the alarm's pending intent does what the alarm would do when it fires; the
        // last-check time is still -1 afterwards, so on a mobile network no check ran.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, new UpdatePrefHelper(app).getLastCheckUpdateTime());

        network(app, ConnectivityManager.TYPE_WIFI);
        alarm.operation.send();
        waitForCheck(app);
        assertEquals(4, new UpdatePrefHelper(app).getLastUpdateInfo().getVersionCode());
        assertEquals(1, notifications(app));
        // A check started by the alarm stores the update and posts a notification but starts no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void zeroIntervalSetsNoAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // An interval of 0 schedules no alarm at all.
        new AboutConfig(app).autoCheckUpdateByTime(0).commit();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void connectingChecksUnlessCheckedLately() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":5,\"versionName\":\"5.0\",\"url\":\"http://127.0.0.1/m5.apk\"}]");
        network(app, ConnectivityManager.TYPE_WIFI);
        new AboutConfig(app).autoCheckUpdateOnWiFiConnected(true).commit();

        // With the Wi-Fi option on and Wi-Fi active, the connectivity broadcast starts a check.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForCheck(app);
        assertEquals(5, new UpdatePrefHelper(app).getLastUpdateInfo().getVersionCode());
        assertEquals(1, notifications(app));

        // within a day of that check, connecting again checks nothing
        long checked = new UpdatePrefHelper(app).getLastCheckUpdateTime();
        // The 5 ms pause makes any new check record a later time than checked, so the equality
        // below shows that no check ran.
        Thread.sleep(5);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, new UpdatePrefHelper(app).getLastCheckUpdateTime());
    }
}
