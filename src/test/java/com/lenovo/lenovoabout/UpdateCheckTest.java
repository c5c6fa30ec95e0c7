package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
        System.clearProperty(SUS.PROPERTY_VERSION_LIST);
    }

    static void versionList(String json) throws Exception {
        File list = File.createTempFile("versions", ".json");
        list.deleteOnExit();
        FileWriter writer = new FileWriter(list);
        writer.write(json);
        writer.close();
        System.setProperty(SUS.PROPERTY_VERSION_LIST, list.getPath());
    }

    /** Runs the main looper until the check has ended (the SUS answer comes from its thread). */
    static void waitForCheck(Application app) throws Exception {
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tivFeedback).performLongClick();
        assertEquals(MyFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsStoredAndShownInTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://127.0.0.1/m1.apk\",\"size\":10},"
                + "{\"package\":\"com.lenovo.music\",\"versionCode\":3,\"versionName\":\"3.0\",\"url\":\"http://127.0.0.1/m3.apk\",\"size\":2048,\"desc\":\"Faster\"}]");

        new UpdateManager(app).check(true, true, false);
        waitForCheck(app);

        UpdateInfo info = new UpdatePrefHelper(app).getLastUpdateInfo();
        assertEquals(3, info.getVersionCode());
        assertEquals("m3.apk", info.FileName);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LenovoUpdateInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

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
    public void noNewerVersionSaysLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"com.lenovo.music\",\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://127.0.0.1/m1.apk\"}]");

        new UpdateManager(app).check(true, true, true);
        waitForCheck(app);

        assertNull(new UpdatePrefHelper(app).getLastUpdateInfo());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.SUS_MSG_LATESTVERSION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPackageAndUnreadableListAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        versionList("[{\"package\":\"other.app\",\"versionCode\":9,\"url\":\"http://127.0.0.1/o.apk\"}]");
        new UpdateManager(app).check(false, false, true);
        waitForCheck(app);
        assertEquals(app.getString(R.string.SUS_MSG_NOTFOUND), ShadowToast.getTextOfLatestToast());

        System.setProperty(SUS.PROPERTY_VERSION_LIST, "/nonexistent/versions.json");
        new UpdatePrefHelper(app).setLastCheckUpdateTime(-1);
        new UpdateManager(app).check(false, false, true);
        waitForCheck(app);
        assertEquals(app.getString(R.string.SUS_MSG_UPDATE_EXCEPTION), ShadowToast.getTextOfLatestToast());
    }
}
