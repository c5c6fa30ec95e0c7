/*
 * Follows the download-folder choice from the settings screen through the picker and back. The
 * intent the settings screen asks for a result with is used to start the picker. The picker's
 * current folder is set on the FileSystemManager singleton, and OK returns it under
 * download_path_key. Handing that result back to the settings screen must store the folder in the
 * app's settings.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.ui.phone.file.FileSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The download-folder picker opens from the settings and hands the chosen folder back. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

    @Test
    public void pickerOpensFromSettingsAndReturnsTheFolder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.content_select_download_folder).performClick();
        // The click must start the picker for a result, not with a plain start, or this read
        // returns nothing.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LocalDownloadFolderActivity.class.getName(), asked.intent.getComponent().getClassName());

        LocalDownloadFolderActivity picker = Robolectric.buildActivity(LocalDownloadFolderActivity.class,
                asked.intent).setup().get();
        // The app's cache directory is used as a real directory on the test file system.
        String chosen = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // The folder is set on the singleton, not through the picker's views, so OK returns
        // whatever path the manager holds.
        FileSystemManager.getInstance().setCurPath(chosen);
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(chosen, result.getStringExtra("download_path_key"));

        // The settings screen receives the same intent it sent with RESULT_OK, just as the
        // picker's finish would deliver it.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(chosen, MusicApp.getSettings().getDownloadFolder());
    }
}
