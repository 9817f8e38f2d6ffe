/*
 * Robolectric tests of the store screen for a user who has not paid. The first builds the activity
 * with storage permission granted and checks its slides, page indicator and upgrade offer. The
 * second also grants account access, taps restore, confirms the dialog with external storage
 * unmounted, and polls the main looper until the progress HUD closes. It then checks that the user
 * is still unpaid. Both cancel the store's auto-scroll timer so it does not keep running after
 * setup.
 */
package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.iap.IapManager;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ProgressHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
        // The indicator holds one dot fewer than there are slides: four slides give three dots.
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

    /** Restore with GET_ACCOUNTS already granted: the restore dialog, then billing, which answers unpaid. */
    @Test
    public void restoreWithAccountsGrantedAsksThenStaysUnpaid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        StorePageActivity store = Robolectric.buildActivity(StorePageActivity.class).setup().get();
        // The timer is stopped before the looper is idled below, so it does not keep firing during
        // the restore flow.
        store.autoScrollTimer.cancel();
        store.findViewById(R.id.restore_button).performClick();
        // Runs the work the click posted, so the dialog fragment has been added before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog restore = (ConfirmDialog) store.getFragmentManager().findFragmentByTag("GetAccountsPermission");
        assertNotNull("the restore dialog was not shown", restore);

        // This host has no Google Play services for the account-access step; without external storage the
        // restore goes straight to billing, which answers unpaid.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        restore.getView().findViewById(R.id.ok_text).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof ProgressHud);
        // Polls at most 400 times at 50 ms, about 20 s in all. Each round idles the main looper so
        // that billing's answer, posted back to it, can dismiss the HUD.
        for (int i = 0; i < 400 && hud.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("billing did not answer", hud.isShowing());
        // Billing's answer leaves both paid states off: no upgrade unlocked and no active
        // subscription.
        assertFalse(IapManager.isUpgradeUnlocked());
        assertFalse(IapManager.getInstance().hasActiveSubscription());
        // With nothing bought, the upgrade offer stays on screen.
        assertEquals(View.VISIBLE, store.findViewById(R.id.upgrade_layout).getVisibility());
    }
}
