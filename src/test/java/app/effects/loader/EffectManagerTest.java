/*
 * Checks the effect catalogue the app loads from its shipped descriptions: effect names grouped by
 * category, the parameters and defaults an effect carries, and that each lookup hands back a
 * separate copy. Every test calls load first, so the order the tests run in does not matter.
 */
package app.effects.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import glfx.param.Effect;
import glfx.param.IntParam;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectManagerTest {
    private static void load() {
        EffectManager.awaitInitialization(); // the load App started, if any
        // Loads the list only when the shared static list is still empty, so a list already loaded
        // is reused; a false result from the loader fails the test.
        if (EffectManager.effects.isEmpty()) {
            assertTrue(EffectManager.loadEffectList(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void listsTheShippedEffectsByCategory() {
        load();
        assertTrue(EffectManager.getEffectNames("Fx").contains("GaussianBlur"));
        assertTrue(EffectManager.getEffectNames("Transition").size() > 0);
        assertTrue(EffectManager.getEffectNames("private_").contains("ColorPreset1"));
        // An unknown category gives null, not an empty list.
        assertNull(EffectManager.getEffectNames("NoSuchCategory"));
    }

    @Test
    public void effectsCarryTheParametersOfTheirDescription() {
        load();
        Effect blur = EffectManager.getEffect("Fx", "GaussianBlur");
        assertNotNull(blur);
        assertEquals("Fx", blur.getCategory());
        IntParam degree = (IntParam) blur.getParameter("IDS_Vi_Param_Degree_Name");
        assertEquals(50, degree.value);
        assertTrue(degree.isAdjustable());
    }

    @Test
    public void eachLookUpIsAFreshCopy() {
        load();
        Effect first = EffectManager.getEffect("Fx", "GaussianBlur");
        ((IntParam) first.getParameter("IDS_Vi_Param_Degree_Name")).setValue(10);
        Effect second = EffectManager.getEffect("Fx", "GaussianBlur");
        assertNotSame(first, second);
        // The value 10 set on the first copy does not reach the second, which still holds the
        // default 50.
        assertEquals(50, ((IntParam) second.getParameter("IDS_Vi_Param_Degree_Name")).value);
    }
}
