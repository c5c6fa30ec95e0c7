/*
 * Checks the hand-kept resource tables MusicResources and ResourceIds against the generated R. A
 * plain Application is configured, so the app's own onCreate does not run. compare matches fields
 * by name and requires equal values. The styleable test checks that each index field points its
 * array at an attribute whose name is the field's suffix.
 */
package com.lenovo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The numbers that MusicResources and ResourceIds hold are the ones that R gives the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicResourcesTest {

    @Test
    public void tableIdsAreTheIdsOfR() throws Exception {
        int compared = 0;
        compared += compare(MusicResources.Id.class, R.id.class);
        compared += compare(MusicResources.Layout.class, R.layout.class);
        compared += compare(MusicResources.Dimen.class, R.dimen.class);
        compared += compare(MusicResources.Anim.class, R.anim.class);
        // Over 1400 matched names across the four tables; this guards against the checks passing
        // because few names matched.
        assertTrue(compared > 1400);
    }

    @Test
    public void styleableArraysNameTheirAttributes() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> table : new Class<?>[] {MusicResources.Styleable.class,
                com.lenovo.lenovoabout.ResourceIds.Styleable.class}) {
            for (Field f : table.getFields()) {
                if (f.getType() != int.class) {
                    continue;
                }
                String name = f.getName();
                for (Field a : table.getFields()) {
                    String arr = a.getName();
                    // Index fields are named ARRAY_attr. hasLongerArray picks the longest matching
                    // array: with arrays Foo and Foo_Bar, the field Foo_Bar_size belongs to
                    // Foo_Bar, not Foo.
                    if (a.getType() == int[].class && name.startsWith(arr + "_")
                            && !hasLongerArray(table, arr, name)) {
                        int id = ((int[]) a.get(null))[f.getInt(null)];
                        // Only ids with package byte 0x7f, the app's own, are checked; framework
                        // attributes are skipped.
                        if ((id >>> 24) == 0x7f) {
                            // For Foo_Bar_size the expected entry name is "size", the field name
                            // minus the array name and underscore.
                            assertEquals(name, name.substring(arr.length() + 1), res.getResourceEntryName(id));
                            assertEquals("attr", res.getResourceTypeName(id));
                        }
                    }
                }
            }
        }
    }

    @Test
    public void valuesResolveOnAScreen() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertTrue(res.getString(R.string.app_name).length() > 0);
        assertTrue(res.getDimension(R.dimen.pop_window_height) > 0);
        assertEquals(300, res.getInteger(R.integer.anim_activity_in_duration));
    }

    private static boolean hasLongerArray(Class<?> table, String arr, String name) {
        for (Field a : table.getFields()) {
            String other = a.getName();
            // Only a longer array that also prefixes the field counts, so the array itself is
            // never matched against itself.
            if (a.getType() == int[].class && other.length() > arr.length() && name.startsWith(other + "_")) {
                return true;
            }
        }
        return false;
    }

    private static int compare(Class<?> table, Class<?> r) throws Exception {
        int n = 0;
        for (Field f : table.getFields()) {
            try {
                Field g = r.getField(f.getName());
                // The failure message names the table and the field.
                assertEquals(table.getSimpleName() + "." + f.getName(), f.getInt(null), g.getInt(null));
                n++;
            } catch (NoSuchFieldException absent) {
                // a table entry that no code reaches has no resource
            }
        }
        return n;
    }
}
