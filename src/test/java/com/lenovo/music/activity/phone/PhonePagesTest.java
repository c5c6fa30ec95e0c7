/*
 * Checks the page setup against the installed manifest. The first test asks PackageManager for
 * every MusicPageType's activity class. It also resolves the phone bootstrap action inside this
 * package and expects BootstrapActivityForPhone. The second test clears the network info for both
 * connection types, then builds LeOnlineHotActivity and reads its empty view.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The pages that MainActivity's ViewManager starts by MusicPageType are activities of the
 * manifest, and an online page without network shows the no-network message.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePagesTest {

    @Test
    public void everyPageTypeIsAnActivityOfTheManifest() throws Exception {
        // getActivityInfo throws NameNotFoundException for a class not declared in the manifest,
        // so a missing page fails the test with that exception. The assert message is the page
        // key, which labels a null result.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (MusicPageType page : MusicPageType.values()) {
            assertNotNull(page.getKey(), pm.getActivityInfo(
                    new ComponentName(RuntimeEnvironment.getApplication(), page.getActivityClass()), 0));
        }
        // setPackage limits resolution to this application, so only its own manifest can match the
        // action.
        Intent start = new Intent("com.lenovo.music.activity.phone.BootstrapActivityForPhone")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(BootstrapActivityForPhone.class.getName(),
                pm.resolveActivity(start, 0).activityInfo.name);
    }

    @Test
    public void hotSongsWithoutNetworkShowTheNoNetworkMessage() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = org.robolectric.Shadows.shadowOf(cm);
        // Both types are cleared before the activity is built, so the page is created with no wifi
        // and no mobile network info at all.
        shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        LeOnlineHotActivity page = Robolectric.buildActivity(LeOnlineHotActivity.class).setup().get();
        TextView empty = (TextView) page.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The expected text comes from the page's own string resource, so the check follows
        // whatever translation is loaded.
        assertTrue(empty.getText().toString().equals(page.getString(R.string.online_no_network)));
    }
}
