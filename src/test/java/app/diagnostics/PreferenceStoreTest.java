/*
 * Checks that values written through one PreferenceStore are read back by a new store opened on
 * the same name, for int, long, boolean and string. It also checks that remove deletes a key, so
 * contains reports false and a getter's default applies.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceStoreTest {
    @Test
    public void valuesSurviveANewStoreOnTheSameFile() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(context, "test_store");
        store.putInt2("count", 3);
        store.putLong("date", 42L);
        store.putBoolean2("flag", true);
        store.putString("name", "x");

        // A new instance with the same name must see the values, so the test covers what was
        // stored, not one object's fields.
        PreferenceStore again = new PreferenceStore(context, "test_store");
        assertEquals(3, again.getInt("count"));
        assertEquals(42L, again.getLong("date"));
        assertTrue(again.getBoolean("flag"));
        assertEquals("x", again.getString("name"));

        again.remove("count");
        // The removal is checked through a third instance, so it must reach storage and not just
        // the object that removed it.
        assertFalse(new PreferenceStore(context, "test_store").contains("count"));
        // With the key gone, getInt returns the given default, 7.
        assertEquals(7, again.getInt("count", 7));
    }
}
