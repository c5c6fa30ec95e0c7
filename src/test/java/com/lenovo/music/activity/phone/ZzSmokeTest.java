package com.lenovo.music.activity.phone;

import android.content.Intent;
import com.lenovo.music.MusicApp;
import com.lenovo.music.localsource.LegacyMediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class ZzSmokeTest {
    @Test
    public void allPages() {
        LegacyMediaStore.install();
        LegacyMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), "/sdcard/Music/a.mp3", "Blue Moon", "Alice", "Nights");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        StringBuilder sb = new StringBuilder();
        for (MusicPageType p : MusicPageType.values()) {
            try {
                main.switchPageWithExtras(p, null);
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                Object cur = main.getLocalActivityManager().getCurrentActivity();
                sb.append(p + " -> " + (cur == null ? null : cur.getClass().getSimpleName()) + "\n");
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                sb.append(p + " FAIL " + c + " @ " + (c.getStackTrace().length > 0 ? c.getStackTrace()[0] : "") + "\n");
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.lenovo")) { sb.append("      " + e + "\n"); break; }
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}
