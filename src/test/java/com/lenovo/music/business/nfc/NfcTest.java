/*
 * Drives Android Beam through a shadow NfcAdapter that keeps the registered URI callback in a
 * static field, so a beam is simulated by calling that callback directly. The first test reports
 * NFC as present, starts the music service and MainActivity, and plays one fake store song. It
 * then asks the captured callback for URIs after each status sent through PlaybackEventHub. The
 * second test turns NFC hardware off and checks that making a handler and setting its callback
 * leaves the field empty.
 */
package com.lenovo.music.business.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.plugin.lebar.PlaybackEventHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android Beam from the main screen: the handler that MainActivity makes shares the playing
 * local song's content URI with the other device, and nothing while playback is stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.lenovo.music.activity.pad.ShadowSandboxAuthority.class, NfcTest.BeamAdapter.class})
public class NfcTest {

    /** The device's adapter, which keeps the callback that it asks on a beam. */
    @Implements(NfcAdapter.class)
    public static class BeamAdapter extends ShadowNfcAdapter {
        /**
         * This field is static and so outlives a single test, which is why the second test clears
         * it before checking that nothing was set.
         */
        static NfcAdapter.CreateBeamUrisCallback beam;

        /**
         * This replaces the adapter's registration: the callback is only stored and the activity
         * is ignored, so no real beam machinery runs.
         */
        @Implementation
        protected void setBeamPushUrisCallback(NfcAdapter.CreateBeamUrisCallback callback, Activity activity) {
            beam = callback;
        }
    }

    @Test
    public void mainScreenBeamsThePlayingSong() {
        // Playback and local-library singletons kept from earlier tests are dropped, so the
        // service and the screen built below use this application.
        Singletons.resetPlayback();
        com.lenovo.music.LocalLibrarySingletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First");
        // Registers a 180000 ms length for the content URI that playback opens, since the shadow
        // player needs media info for any source it is asked to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        Robolectric.buildService(MusicService.class).create();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-looper work posted up to one second ahead, so delayed work queued during setup
        // has finished before the beam is tried.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // NfcEvent has no public constructor, so one is built by reflection from the default
        // adapter and a byte value; the callback only receives it as an argument.
        NfcEvent event = ReflectionHelpers.callConstructor(NfcEvent.class,
                ClassParameter.from(NfcAdapter.class, NfcAdapter.getDefaultAdapter(app)),
                ClassParameter.from(byte.class, (byte) 1));

        MusicProxy.playIds(app, new long[] {id}, 0, false);
        // The play request is queued on the main looper, so it is drained before any status is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The handler follows status from this dispatcher: after "1" the callback must return the
        // song's content URI, and after "2" it must return null.
        PlaybackEventHub.getStatusDispatcher().notifyEnd("1");
        Uri[] shared = BeamAdapter.beam.createBeamUris(event);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), shared[0]);

        // Paused: nothing to share.
        PlaybackEventHub.getStatusDispatcher().notifyEnd("2");
        assertNull(BeamAdapter.beam.createBeamUris(event));
    }

    @Test
    public void withoutNfcHardwareNothingIsRegistered() {
        // Clears anything the first test captured, because the field is static and the order the
        // tests run in is not fixed.
        BeamAdapter.beam = null;
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback given here is never expected to run; the only check is that no adapter
        // registration took place.
        NfcHandlerFactory.create(activity).setCallback(new NfcHandlerBase.BeamUrisCallback() {
            @Override
            public Uri[] createBeamUris(Object nfcEvent) {
                return new Uri[1];
            }
        });
        assertNull(BeamAdapter.beam);
    }
}
