/*
 * Checks DolbyControllerFactory's choice of controller by the reported device model and how each
 * controller starts. The first test follows DsServiceDolbyController: start stores a client in a
 * static field of SoundDolbyProfilePreference, through which the preference's switch reaches the
 * client, and stop clears it. The second test covers the null results, the broadcast sent on
 * start, and the profile forced again on every start.
 */
package com.lenovo.music.effect.dolby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.dolby.DsClient;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The player asks the factory for the device's Dolby controller; the user switches Dolby off and on. */
@RunWith(RobolectricTestRunner.class)
public class DolbyTest {

    /**
     * The preference reaches the service only through this private static field, read here by
     * reflection.
     */
    private static DsClient sharedClient() {
        return ReflectionHelpers.getStaticField(SoundDolbyProfilePreference.class, "dsClient");
    }

    @Test
    public void dsServiceDeviceSwitchesDolbyThroughThePreference() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("Lenovo K910");
        DolbyController controller = DolbyControllerFactory.create(app, 5);
        assertTrue(controller instanceof DsServiceDolbyController);
        controller.start();
        DsClient client = sharedClient();

        SoundDolbyProfilePreference preference = new SoundDolbyProfilePreference(app);
        Switch power = new Switch(app);
        // Turning the switch off sets its label to the off string and the client's dsOn to false;
        // turning it on sets dsOn back to true.
        preference.onCheckedChanged(power, false);
        assertEquals(app.getString(com.lenovo.music.R.string.dolby_off), power.getText().toString());
        assertFalse((Boolean) ReflectionHelpers.getField(client, "dsOn"));
        preference.onCheckedChanged(power, true);
        assertTrue((Boolean) ReflectionHelpers.getField(client, "dsOn"));

        // Stopping unbinds, and the preference no longer reaches the service.
        controller.stop();
        // After stop the static field is null, so a later switch change leaves the old client's
        // dsOn at true.
        assertNull(sharedClient());
        preference.onCheckedChanged(power, false);
        assertTrue((Boolean) ReflectionHelpers.getField(client, "dsOn"));
    }

    @Test
    public void factoryPicksTheControllerByModelAndEachStartsItsWay() {
        Application app = RuntimeEnvironment.getApplication();
        // A null context gives null, as does a model the factory does not recognise.
        assertNull(DolbyControllerFactory.create(null, 1));
        ShadowBuild.setModel("Nexus 5");
        assertNull(DolbyControllerFactory.create(app, 1));
        ShadowBuild.setModel("Lenovo P70-t");
        assertTrue(DolbyControllerFactory.create(app, 1) instanceof DefaultDolbyController);

        ShadowBuild.setModel("Lenovo S930");
        DolbyController broadcast = DolbyControllerFactory.create(app, 1);
        assertTrue(broadcast instanceof BroadcastDolbyController);
        broadcast.start();
        // The last broadcast sent carries the action and, as PROFILE_TYPE, the 1 passed to create.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.dolby.ds1appUI.SET_PROFILE_TYPE", sent.getAction());
        assertEquals(1, sent.getIntExtra("PROFILE_TYPE", -1));

        // Tablets force the music profile once the service connects, and again on a later start.
        ShadowBuild.setModel("Lenovo B8000-F");
        DolbyController switching = DolbyControllerFactory.create(app, 1);
        assertTrue(switching instanceof ModeSwitchingDolbyController);
        switching.start();
        // The client is read from the controller's private field. Setting its profile to 3 and
        // starting again resets it to 1, and stop clears clientConnected.
        DsClient client = ReflectionHelpers.getField(switching, "dsClient");
        assertEquals(1, client.getSelectedProfile());
        client.setSelectedProfile(3);
        switching.start();
        assertEquals(1, client.getSelectedProfile());
        switching.stop();
        assertFalse((Boolean) ReflectionHelpers.getField(switching, "clientConnected"));
    }
}
