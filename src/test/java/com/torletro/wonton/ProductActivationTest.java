/*
 * Checks that a product code refused by ProductActivation, shown by a negative result from
 * validateProductCode, records neither product type in the default shared preferences and leaves
 * both the unlocked and cloud-activated checks false.
 */
package com.torletro.wonton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.torletro.powerdirector.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductActivationTest {

    @Test
    public void refusedKeyLeavesTheBuildLocked() {
        // Precondition: this build requires activation, so the lock checks below are meaningful.
        assertTrue(ProductActivation.isActivationRequired());

        assertTrue(ProductActivation.validateProductCode("abcd-efgh-ijkl-mnop") < 0);

        // Neither product type is recorded, and the build stays locked.
        assertNull(PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("isCloudOrNot", null));
        assertFalse(ProductActivation.isUnlocked());
        assertFalse(ProductActivation.isCloudActivated());
    }
}
