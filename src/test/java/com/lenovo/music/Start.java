/*
 * servers() starts the HTTP servers once per class and publishes their addresses as system
 * properties before the application reads them. start() then makes the device look like a phone or
 * tablet, mounts storage holding the songs, and builds the first intent from system properties. It
 * follows each activity started in turn, for up to ten hops, then prints and draws the front
 * screen. settle runs between hops so that posted work can start the next activity.
 */
package com.lenovo.music;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.baiduapi.ApiServer;
import stubs.feedback.FeedbackServer;
import stubs.leserver.LeServerStub;
import stubs.lsf.AccountServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program under Robolectric, as the launcher would:
 * <pre>mvn -q test -Dtest=Start [-Dtablet=true] [-Dactivity=CLASS_OR_ACTION] [-Ddata=URI] [-Dextras=k=v,k=v]</pre>
 * It creates the application that the manifest names, starts the MAIN/LAUNCHER activity (or the
 * one given), lets the activities that it starts come up in turn, then prints the visible texts of
 * the screen in front (with a popup or dialog it shows) and writes its picture to target/start.png.
 * The servers that the program calls run on loopback: the catalogue's replacement (stubs.baiduapi),
 * the cloud song lists' (stubs.leserver), the feedback hosts' (stubs.feedback) and the account
 * service's (stubs.lsf, with user@example.com / secret1); the media store holds a few songs, files in
 * two folders of the device's storage, whose media scanner scans through the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSandboxAuthority.class, FakeMediaStore.DeviceScanner.class})
public class Start {

    // Kept static so that start() can point the account library at its URL.
    private static AccountServer accounts;

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 picks a free port; the property carries the chosen host to the catalogue client.
        System.setProperty("baidu.music.api.host",
                new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0).hostProperty());
        LeServerStub.start(0);
        System.setProperty("feedback.server", new FeedbackServer().address());
        System.setProperty("sus.version.list", "stubs/sus/versions.json");
        accounts = new AccountServer();
        accounts.addAccount("user@example.com", "secret1");
    }

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property "tablet" is "true", ignoring
        // case.
        boolean tablet = Boolean.getBoolean("tablet");
        if (tablet) {
            // The device property and the xlarge-land qualifiers together make the program choose
            // its tablet layout.
            ShadowSystemProperties.override("ro.lenovo.device", "tablet");
            RuntimeEnvironment.setQualifiers("xlarge-land");
        }
        FakeMediaStore.install();
        // Sends the account library's requests to the AccountServer.
        com.lenovo.lsf.lenovoid.accountstore.AccountStore.getInstance().saveLdsValue(
                RuntimeEnvironment.getApplication(), "lds", accounts.getUrl());
        // The device's storage is a mounted volume (told of as a device tells of a mount, since the program read the
        // volumes as it started); the songs are files in two of its folders.
        File storage = android.os.Environment.getExternalStorageDirectory();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class))
                .addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", storage, "Storage",
                        android.os.UserHandle.getUserHandleForUid(0), android.os.Environment.MEDIA_MOUNTED).build());
        // Mounting is broadcast as well, because the program had already read the volumes while it
        // started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage)));
        // Each entry gives the folder, then the title, artist and album passed to addSong; the
        // file is the folder plus the title with .mp3.
        String[][] songs = {{"Music", "Morning Light", "Anna Bell", "First Days"},
                {"Music", "River Song", "Anna Bell", "First Days"}, {"Download", "Night Drive", "The Keys", "Roads"},
                {"Download", "City Rain", "The Keys", "Roads"}};
        for (String[] song : songs) {
            File file = new File(storage, song[0] + "/" + song[1] + ".mp3");
            file.getParentFile().mkdirs();
            // A single byte is enough, since only the file's existence matters to the store.
            java.nio.file.Files.write(file.toPath(), new byte[] {1});
            FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), file.getPath(), song[1],
                    song[2], song[3]);
        }
        Intent intent = launchIntent(System.getProperty("activity", ""));
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        String extras = System.getProperty("extras", "");
        // Extras are "k=v" pairs split on commas, and the first '=' divides key from value. With
        // "a=b=c" the key is a and the value is "b=c". An entry with no '=' or an empty key is
        // skipped, and every value is a String.
        for (String kv : extras.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        // setup runs create, start, post-create, resume and visible, as a launcher start would.
        Activity front = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // At most ten hops, so two screens that keep starting each other cannot loop forever.
        for (int i = 0; i < 10; i++) {
            settle();
            // Starts made through the application context are checked before those made by the
            // front activity.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(front).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            System.out.println("start: " + next);
            Class<? extends Activity> cls = classOf(next);
            // classOf gives null when no activity answers an intent without a component.
            if (cls == null) {
                System.out.println("start: no activity answers " + next);
                break;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
            front = c.get();
        }
        settle();
        System.out.println("front: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        View root = front.getWindow().getDecorView();
        printTexts(root);
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing popup wins over a showing dialog; with neither, nothing is drawn over the
        // screen.
        View over = popup != null && popup.isShowing() ? popup.getContentView()
                : dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (over != null) {
            System.out.println("over it: " + (popup != null && popup.isShowing() ? "popup" : "dialog"));
            printTexts(over);
        }
        writePng(root, over, new File("target/start.png"));
    }

    /** Runs what the screens post, for a few seconds of the looper's time. */
    private static void settle() {
        // Ten rounds of 500 ms give five seconds of looper time, with the media store settled
        // after each round.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
        }
    }

    // An empty name means the launcher's MAIN intent; a class on the classpath gives an explicit
    // intent; any other text is used as an action.
    private static Intent launchIntent(String activity) {
        if (activity.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            return main;
        }
        try {
            Class.forName(activity);
            return new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        } catch (ClassNotFoundException e) {
            return new Intent(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            List<ResolveInfo> list = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (list.isEmpty()) {
                return null;
            }
            // With several matches, the first one the package manager returns is used.
            name = list.get(0).activityInfo.name;
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void printTexts(View v) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("  text: " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, View over, File file) throws Exception {
        // Falls back to 480 by 800 when the window was never laid out.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (over != null) {
            // An overlay that was never laid out is measured to the full width and at most the
            // full height.
            if (over.getWidth() == 0) {
                over.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                over.layout(0, 0, over.getMeasuredWidth(), over.getMeasuredHeight());
            }
            // Centres the overlay vertically: with h 800 and an overlay 300 tall the shift is 250;
            // an overlay taller than h stays at the top.
            canvas.translate(0, Math.max(0, h - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
