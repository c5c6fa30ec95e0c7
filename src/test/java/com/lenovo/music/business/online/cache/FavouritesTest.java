/*
 * Runs one end-to-end scenario under Robolectric. setUp starts an account server holding one
 * account, a catalogue server and a cloud stub, and stores the account server's URL for the login
 * code. The test signs in through my-music's login screens and collects a song from the recommend
 * list. It then checks three things: the cloud stub stored that song's id under the signed-in
 * user, it received that user's token, and my-music's collect row counts one song. waitFor paces
 * every asynchronous step, and tearDown stops each server and resets the online singletons.
 */
package com.lenovo.music.business.online.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.activity.phone.MyMusicActivity;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.onlinesource.oauth.LenovoAccountStore;
import com.lenovo.music.plugin.adsorbable.AdsorbableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;
import stubs.leserver.LeServerStub;
import stubs.lsf.AccountServer;

/** A signed-in user collects an online song; the cloud server holds it and my-music counts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class FavouritesTest {

    /**
     * These local servers are started afresh in setUp and stopped in tearDown: accounts answers
     * the sign-in, api the catalogue calls and cloud the favourites upload.
     */
    private AccountServer accounts;
    private ApiServer api;
    private LeServerStub cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Playback and online singletons are cleared first, so each one is built anew for this
        // test's application.
        Singletons.resetPlayback();
        Singletons.resetOnline();
        app = RuntimeEnvironment.getApplication();
        accounts = new AccountServer();
        accounts.addAccount("user@example.com", "secret1");
        // Saves the account server's URL in the account store under "lds"; the sign-in below
        // depends on reaching that server.
        AccountStore.getInstance().saveLdsValue(app, "lds", accounts.getUrl());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] { new Signature("30820100") };
        api = CatalogueServer.start(app);
        cloud = LeServerStub.start(0);
        com.lenovo.music.activity.pad.FakeMediaStore.install();
    }

    @After
    public void tearDown() {
        // Clearing the API host property keeps a later test from reaching this test's catalogue
        // server; every server is stopped even when the test fails.
        cloud.stop();
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        api.stop();
        accounts.stop();
        Singletons.resetOnline();
    }

    /**
     * Looks up a view id by name at run time, for the login library's screens whose ids are not
     * read from R here; getIdentifier yields 0 for an unknown name.
     */
    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * Polls the condition for up to ten seconds of wall-clock time. Each turn advances the main
     * looper by 20 ms of virtual time, so posted and delayed work runs, and sleeps 10 ms so
     * background threads can progress. The final assertTrue checks once more, so a timeout fails
     * the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Each call removes and returns the oldest activity start recorded by the shadow application,
     * or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The second line of my-music's collect row. */
    private static String collectRow(MyMusicActivity my) {
        // Builds each adapter row fresh with a null convertView and returns line2 of the first row
        // whose line1 equals the collect_songs string. It returns null while the adapter is unset
        // or no row matches, which lets waitFor keep polling.
        ListView list = ((AdsorbableListView) my.findViewById(R.id.mymusic_online_list)).getInnerList();
        ListAdapter adapter = list.getAdapter();
        String title = my.getString(R.string.collect_songs);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView line1 = (TextView) row.findViewById(R.id.line1);
            if (line1 != null && title.equals(line1.getText().toString())) {
                return ((TextView) row.findViewById(R.id.line2)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void collectedSongReachesTheServerAndMyMusicCountsIt() throws Exception {
        // Sign in through my-music's login, as LenovoAccountStoreTest does.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup, so that my-music is attached as the
        // current local activity.
        shadowOf(Looper.getMainLooper()).idle();
        final MyMusicActivity my = (MyMusicActivity) main.getLocalActivityManager().getCurrentActivity();
        final TextView login = (TextView) my.findViewById(R.id.mumusic_login_text);
        waitFor(() -> my.getString(R.string.mymusic_login_text_new).equals(login.getText().toString()));
        // Drains the activity starts recorded during setup, so the next start read after the click
        // is the login screen's.
        while (nextStarted() != null) {
        }
        login.performClick();
        Intent start = nextStarted();
        // Each login screen is built by hand from the intent the previous one started, since
        // Robolectric does not launch started activities by itself.
        PsLoginActivity entry = Robolectric.buildActivity(PsLoginActivity.class, start).setup().get();
        entry.findViewById(id(entry, "b_login_button2")).performClick();
        Intent commonIntent = shadowOf(entry).getNextStartedActivity();
        final PsLoginCommonActivity common = Robolectric.buildActivity(PsLoginCommonActivity.class,
                commonIntent).setup().get();
        ((EditText) common.findViewById(id(common, "at_account"))).setText("user@example.com");
        ((EditText) common.findViewById(id(common, "et_password"))).setText("secret1");
        Thread.sleep(1100);
        common.findViewById(id(common, "b_login")).performClick();
        waitFor(() -> common.isFinishing());
        // Activities built separately are not linked, so the common screen's result is handed back
        // to the entry screen by hand.
        shadowOf(entry).receiveResult(commonIntent, Activity.RESULT_OK, shadowOf(common).getResultIntent());
        // Sign-in counts as done once my-music shows the account name in place of the prompt; the
        // uid read next keys the cloud stub's records.
        waitFor(() -> "user@example.com".equals(login.getText().toString()));
        String uid = LenovoAccountStore.getInstance(app).getLenovoId();

        // On the recommend page, the song row's add-to-favourites button.
        main.switchPageWithExtras(MusicPageType.ONLINE_RECOMMEND, null);
        waitFor(() -> MusicPageType.ONLINE_RECOMMEND.getActivityClass()
                .isInstance(main.getLocalActivityManager().getCurrentActivity()));
        // Advances virtual time past the app's total animation duration plus 10 ms, so the page
        // switch is over before its list view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicApp.getInstance().getAnimTotalDuration() + 10));
        final ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.recommend_listview);
        // More than 12 rows are required so that position 7 exists. setSelection scrolls it into
        // the laid-out children, and getChildAt takes the position minus the first visible one,
        // e.g. 7 - 5 = 2 when row 5 is at the top.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 12);
        list.setSelection(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View songRow = list.getChildAt(7 - list.getFirstVisiblePosition());
        assertEquals("River Letter", ((TextView) songRow.findViewById(R.id.line1)).getText().toString());
        // The row's arrow opens its action panel.
        songRow.findViewById(R.id.arrow_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // menu7 in the opened panel adds the song; the upload's arrival is awaited below.
        songRow.findViewById(R.id.menu7).performClick();

        waitFor(() -> !cloud.songIds(uid).isEmpty());
        // The cloud stub must hold exactly one id, 104, the song asserted above as River Letter,
        // and it must have received the signed-in account's token.
        assertEquals(Collections.singletonList("104"), cloud.songIds(uid));
        assertEquals(LenovoAccountStore.getInstance(app).getLenovoToken(), cloud.tokenOf(uid));
        // Back on my-music, the collect entry counts it.
        main.switchPageWithExtras(MusicPageType.MY_MUSIC, null);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyMusicActivity);
        final MyMusicActivity back = (MyMusicActivity) main.getLocalActivityManager().getCurrentActivity();
        // The count line is awaited until it starts with "1 ". Its fields are separated by three
        // spaces, and the first field must read exactly "1 song".
        waitFor(() -> collectRow(back) != null && collectRow(back).startsWith("1 "));
        assertEquals("1 song", collectRow(back).trim().split("   ")[0]);
        // The local favourites store must also mark 104 as collected, not only the server.
        assertTrue(FavoriteStore.isSongCollected(app, "104"));
    }
}
