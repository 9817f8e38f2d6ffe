package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorePageActivityTest {

    /** An unpaid user opening the store sees the feature slides with their guides and the upgrade offer. */
    @Test
    public void storeShowsSlidesAndUpgradeOfferToUnpaidUser() {
        // Granted at the splash; every other screen closes without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorePageActivity store = Robolectric.buildActivity(StorePageActivity.class).setup().get();

        assertTrue(store.slides.size() >= 3);
        assertEquals(store.slides.size(), store.viewPager.getAdapter().getCount());
        assertEquals(store.slides.size() - 1, store.indicatorLayout.getChildCount());
        assertTrue(store.indicatorLayout.getChildAt(0).isSelected());

        assertEquals(View.VISIBLE, store.findViewById(R.id.upgrade_layout).getVisibility());
        assertEquals(store.getString(R.string.IAP_Upgrade_btn_OK),
                ((TextView) store.findViewById(R.id.btnOkText)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.money_info).getVisibility());
        assertFalse(store.isFinishing());
        assertNotNull(store.autoScrollTimer);
        store.autoScrollTimer.cancel();
    }
}
