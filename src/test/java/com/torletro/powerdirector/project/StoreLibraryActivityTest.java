package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.editor.items.LockableItem;
import app.ui.dialog.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.StorePageActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoreLibraryActivityTest {

    /** Store page → the title folder → its grid → an item's details, for an unpaid user. */
    @Test
    public void folderOpensGridAndItemShowsItsDetails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorePageActivity store = Robolectric.buildActivity(StorePageActivity.class).setup().get();
        store.autoScrollTimer.cancel();
        store.titleFolderUnit.performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreLibraryActivity.class.getName(), next.getComponent().getClassName());

        StoreLibraryActivity library = Robolectric.buildActivity(StoreLibraryActivity.class, next).setup().get();
        GridView grid = library.findViewById(R.id.store_library_gridView);
        // The items are built on the activity's own thread once the effects are loaded.
        for (int i = 0; i < 400 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(grid.getAdapter().getCount() > 0);
        // Lay the grid out so that it binds its cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 4000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        LockableItem item = (LockableItem) grid.getAdapter().getItem(0);
        assertEquals(item.getName(), ((TextView) cell.findViewById(R.id.library_unit_caption)).getText().toString());
        // Unpaid: the lock shows and the purchased label does not.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.library_unit_lock).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.library_unit_purchased).getVisibility());

        // Tapping the cell shows its details again; the basic folder has no SKU, so it asks for no purchase.
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cell.findViewById(R.id.library_unit_purchased).getVisibility());
        for (Fragment f : library.getFragmentManager().getFragments()) {
            assertFalse(f instanceof UpgradeDialog);
        }
    }
}
