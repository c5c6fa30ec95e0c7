/*
 * Drives the feedback screens under Robolectric against a local FeedbackServer, whose address
 * reaches HttpExecutorPool through a system property. setUp also mounts external storage, stores a
 * user and reports FeedbackActivity as the top running task. Requests finish on worker threads, so
 * waitFor polls a condition while idling the main looper. showsText and rowShowing search view
 * trees for an exact text. The tests cover submitting, listing and replying, a failed reply, the
 * module and app pickers, the agreement page, the image dialog and the image editor.
 */
package com.lenovo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.feedback.editimage.ImageEditActivity;
import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.ModuleAppChooseActivity;
import com.lenovo.feedback.feedback.ModuleTypeActivity;
import com.lenovo.feedback.feedback.WebTipActivity;
import com.lenovo.feedback.feedback.im.FeedbackIMActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.feedback.http.HttpExecutorPool;
import com.lenovo.feedback.packet.FeedbackInfo;
import com.lenovo.feedback.packet.ImageInfo;
import com.lenovo.feedback.setting.SettingManager;
import com.lenovo.feedback.widget.ImageDialog;
import com.lenovo.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.feedback.FeedbackServer;

/**
 * Feedback against the loopback feedback server: submit with a screenshot, find it in one's
 * feedback, read the staff's reply in its thread; and the empty-text message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {
    /**
     * A new server is made for each test, and several tests stop it early to make requests fail.
     */
    FeedbackServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = new FeedbackServer();
        // This is set before any activity is built, so every request they make goes to this
        // server; tearDown clears it.
        System.setProperty(HttpExecutorPool.PROPERTY_SERVER, server.address());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The email stored here comes back in the packet checked by
        // submitFromMyFeedbackReturnsThePacketUnderItsKeys.
        SettingManager.getInstance(app).setUserInfo("Ann", "", "ann@example.com", "");
        // the task on top is this app's
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FeedbackActivity.class);
        // ShadowActivityManager returns this one-task list from getRunningTasks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpExecutorPool.PROPERTY_SERVER);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 10 ms and then idles, so worker threads can post first. After 500
        // rounds the final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * This is a depth-first search that is true when this view or any descendant is a TextView
     * showing exactly the text; EditText also counts.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedbackWithScreenshotIsSubmittedListedAndAnswered() throws Exception {
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("entry", "about")).setup().get();
        File screenshot = File.createTempFile("shot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(screenshot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Request code 200 with an imagePath extra is the form in which the editor returns a
        // picture, so this attaches the screenshot without going through the editor.
        feedback.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("imagePath", screenshot.getPath()));
        ((EditText) feedback.findViewById(R.id.lenovo_suggest_edit)).setText("Songs skip after a call");
        // Submitting first opens a dialog, and the request is only made once its positive button
        // is pressed on the next line.
        feedback.findViewById(R.id.lenovo_suggest_btn).performClick();
        // the data-use warning
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.fb_submit_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server holds exactly the one topic this submit created.
        assertEquals(1, server.topics().size());
        FeedbackServer.Msg topic = server.topics().get(0);
        assertEquals("Songs skip after a call", topic.body);
        assertEquals(SettingManager.getInstance(app).getUserId(), topic.loginId);
        // The screenshot is the last file part of the topic, and it is marked "PIC".
        assertEquals("PIC", topic.files.get(topic.files.size() - 1)[0]);
        // A successful submit finishes the form.
        assertTrue(feedback.isFinishing());

        final MyFeedbackActivity mine = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.fb_topic_list);
        // The list fills in the background; its single row is the topic just submitted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The reply is added before the thread is opened, so the thread screen can show it when it
        // loads.
        server.reply(topic.id, "Fixed in the next version");
        shadowOf(list).performItemClick(0);
        // Clicking the topic starts FeedbackIMActivity, and that same intent is used to build the
        // thread screen below.
        Intent thread = shadowOf(mine).getNextStartedActivity();
        assertEquals(FeedbackIMActivity.class.getName(), thread.getComponent().getClassName());

        final FeedbackIMActivity im = Robolectric.buildActivity(FeedbackIMActivity.class, thread).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return showsText(im.getWindow().getDecorView(), "Fixed in the next version");
            }
        });

        // a message sent in the thread reaches the topic
        ((EditText) im.findViewById(R.id.editor)).setText("Thanks");
        im.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FeedbackServer.Msg t = server.topics().get(0);
                // There are two replies: the staff's answer first, then the message sent from this
                // screen.
                return t.replies.size() == 2 && "Thanks".equals(t.replies.get(1).body);
            }
        });
    }

    /**
     * Only the rows the list has laid out are searched, which is why
     * failedReplyIsDeletedFromTheThread makes the activity visible. The method returns null when
     * no row shows the text.
     */
    static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void failedReplyIsDeletedFromTheThread() throws Exception {
        FeedbackInfo topic = new FeedbackInfo();
        topic.topicId = "1";
        topic.body = "No sound";
        topic.images = new ArrayList<ImageInfo>();
        // The server is stopped before the thread opens, so the reply sent below fails.
        server.stop();
        FeedbackIMActivity im = Robolectric.buildActivity(FeedbackIMActivity.class,
                new Intent(app, FeedbackIMActivity.class).putExtra("feedback", topic)).setup().visible().get();
        ((EditText) im.findViewById(R.id.editor)).setText("Still no sound");
        im.findViewById(R.id.btn_send).performClick();
        final ListView list = (ListView) im.findViewById(R.id.reply_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = rowShowing(list, "Still no sound");
                // The test takes the visibility of out_img_view on the row as the sign that
                // sending failed.
                return row != null && row.findViewById(R.id.out_img_view).getVisibility() == View.VISIBLE;
            }
        });

        // long press, then "delete" (resend is item 0)
        rowShowing(list, "Still no sound").performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowShowing(list, "Still no sound") == null;
            }
        });
    }

    @Test
    public void moduleListIsFetchedThenChosenModuleIsWrittenAbout() throws Exception {
        // The list has two phone modules, and the screen shows them plus one more row, so the
        // count below is 3.
        server.setModuleList("{\"version\":\"2\",\"modules\":[{\"type\":\"phone\",\"name\":\"Music\",\"moduleType\":\"music\"},"
                + "{\"type\":\"phone\",\"name\":\"Radio\",\"moduleType\":\"radio\"}]}");
        final File saved = new File(Environment.getExternalStorageDirectory(), ModuleTypeActivity.MODULE_TYPE_JSON_FILE);
        // The first activity is built only to fetch and save the list; a second one is built once
        // the file exists.
        Robolectric.buildActivity(ModuleTypeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists();
            }
        });

        ModuleTypeActivity modules = Robolectric.buildActivity(ModuleTypeActivity.class).setup().get();
        ListView list = (ListView) modules.findViewById(R.id.moduleListView);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is "Radio", and its moduleType is passed on as bugModuleType.
        shadowOf(list).performItemClick(1);
        Intent write = shadowOf(modules).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("radio", write.getStringExtra("bugModuleType"));
    }

    @Test
    public void unreachableServerReportsFailure() throws Exception {
        // With no server to answer, the submit fails.
        server.stop();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.lenovo_suggest_edit)).setText("No sound");
        feedback.findViewById(R.id.lenovo_suggest_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.fb_submit_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed submit leaves the form open.
        assertTrue(!feedback.isFinishing());
    }

    @Test
    public void submitFromMyFeedbackReturnsThePacketUnderItsKeys() throws Exception {
        // With MYFB set, the activity hands the packet back through its result. The int version
        // code 7 arrives as the string "7" under versionCode.
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("MYFB", true).putExtra("appName", "Music")
                        .putExtra("version_code", 7).putExtra("version_name", "7.0")).setup().get();
        ((EditText) feedback.findViewById(R.id.lenovo_suggest_edit)).setText("No sound");
        feedback.findViewById(R.id.lenovo_suggest_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(feedback).getResultIntent() != null;
            }
        });
        Intent result = shadowOf(feedback).getResultIntent();
        assertEquals("Music", result.getStringExtra("appname"));
        assertEquals("No sound", result.getStringExtra("msg"));
        assertEquals("ann@example.com", result.getStringExtra("email"));
        assertEquals("7.0", result.getStringExtra("versionName"));
        assertEquals("7", result.getStringExtra("versionCode"));
    }

    @Test
    public void emptyTextIsNotSubmitted() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.lenovo_suggest_edit)).setText("   ");
        // Text of only blanks counts as empty: the toast is already shown right after the click,
        // and the server receives no topic.
        feedback.findViewById(R.id.lenovo_suggest_btn).performClick();
        assertEquals(app.getString(R.string.fb_submit_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.topics().size());
    }

    /**
     * Writes a solid red PNG of the given size to a temporary file for the image tests.
     */
    static File png(int width, int height) throws Exception {
        File file = File.createTempFile("shot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void specificAppListsTheOtherSeriesAndItsModuleIsWrittenAbout() throws Exception {
        // There is one phone module and two app modules, and the app picker later shows just the
        // two app ones.
        server.setModuleList("{\"version\":\"3\",\"modules\":[{\"type\":\"phone\",\"name\":\"Music\",\"moduleType\":\"music\"},"
                + "{\"type\":\"app\",\"name\":\"Lyrics\",\"moduleType\":\"lyrics\"},"
                + "{\"type\":\"app\",\"name\":\"Widget\",\"moduleType\":\"widget\"}]}");
        final File saved = new File(Environment.getExternalStorageDirectory(), ModuleTypeActivity.MODULE_TYPE_JSON_FILE);
        Robolectric.buildActivity(ModuleTypeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists();
            }
        });
        ModuleTypeActivity modules = Robolectric.buildActivity(ModuleTypeActivity.class).setup().get();
        ListView list = (ListView) modules.findViewById(R.id.moduleListView);
        // the last row is "a specific app"
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Intent choose = shadowOf(modules).getNextStartedActivity();
        assertEquals(ModuleAppChooseActivity.class.getName(), choose.getComponent().getClassName());

        ModuleAppChooseActivity apps = Robolectric.buildActivity(ModuleAppChooseActivity.class, choose).setup().get();
        ListView appList = (ListView) apps.findViewById(R.id.moduleListView);
        assertEquals(2, appList.getAdapter().getCount());
        // Row 1 of the app list is "Widget", so "widget" is passed on as bugModuleType.
        shadowOf(appList).performItemClick(1);
        Intent write = shadowOf(apps).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("widget", write.getStringExtra("bugModuleType"));
    }

    @Test
    public void serviceAgreementLinkOpensTheAgreementPage() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LinearLayout ly = (LinearLayout) feedback.findViewById(R.id.ly);
        // The agreement tip is the last child of the layout.
        TextView tip = (TextView) ly.getChildAt(ly.getChildCount() - 1);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second link covers "service agreement", and clicking it starts WebTipActivity.
        assertEquals("service agreement", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(tip);
        Intent started = shadowOf(feedback).getNextStartedActivity();
        assertEquals(WebTipActivity.class.getName(), started.getComponent().getClassName());

        WebTipActivity page = Robolectric.buildActivity(WebTipActivity.class, started).setup().get();
        // The test's default English locale gives lang=en.
        assertEquals("http://service.example/common/service?lang=en",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rSG")
    public void chineseOutsideChinaGetsTheChineseAgreement() {
        WebTipActivity page = Robolectric.buildActivity(WebTipActivity.class).setup().get();
        assertEquals("http://service.example/common/service?lang=cn",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void imageShownAgainAfterClosingIsNotRecycled() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ImageDialog dialog = new ImageDialog(feedback, png(60, 40).getPath());
        dialog.show();
        dialog.dismiss();
        // Runs any work posted by dismiss before the dialog is shown again.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        ImageView image = (ImageView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        assertTrue(!((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void pickedImageGoesThroughTheEditorIntoTheGrid() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        GridView grid = (GridView) feedback.findViewById(R.id.photo_list);
        int cells = grid.getAdapter().getCount();
        File picked = png(60, 40);
        // Request code 6473 with a data Uri is the picked-image path: the form starts
        // ImageEditActivity for the file instead of adding it to the grid.
        feedback.onActivityResult(6473, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());

        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // nothing drawn: the picture comes back as it was
        assertEquals(picked.getPath(), result.getStringExtra("imagePath"));
        // Feeding the editor's result back under request code 200 adds exactly one cell to the
        // photo grid.
        feedback.onActivityResult(200, Activity.RESULT_OK, result);
        assertEquals(cells + 1, grid.getAdapter().getCount());
    }

    /**
     * Dispatches a down, move and up gesture straight to the view, going from (5, 5) to (25, 20)
     * over 500 ms.
     */
    static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 25, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 25, 20, 0));
    }

    @Test
    public void backUndoesStrokesAndADrawnImageIsSavedAnewForItsCell() throws Exception {
        File picked = png(60, 40);
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent(app, ImageEditActivity.class).putExtra("imagePath", picked.getPath()).putExtra("imageId", 0))
                .setup().visible().get();
        // Runs any posted setup work before the first stroke.
        shadowOf(Looper.getMainLooper()).idle();
        View image = editor.findViewById(R.id.image_edit_view);
        stroke(image);
        // With a stroke drawn, back removes it and keeps the editor open, so the saved image below
        // holds only the second stroke.
        editor.onBackPressed();
        assertTrue(!editor.isFinishing());

        stroke(image);
        editor.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        String saved = result.getStringExtra("imagePath");
        // After drawing, the image is written to a new .jpeg file rather than returned as the
        // picked PNG.
        assertTrue(saved, saved.endsWith(".jpeg") && new File(saved).exists());
        // The imageId given in the intent comes back unchanged.
        assertEquals(0, result.getIntExtra("imageId", -1));
    }
}
