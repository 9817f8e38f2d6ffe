/*
 * Runs the notices screen against the content server rule. One test opens it from the home
 * screen's notice button and checks the first page, then the page loaded on scrolling to the end.
 * The other opens it from a push and checks that the pushed notice is expanded. Both rely on
 * waitForRows, which alternates real sleeps with advancing the main looper so loading done
 * elsewhere can post its rows back.
 */
package com.torletro.powerdirector.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import app.network.ContentServerRule;
import app.notice.db.DatabaseManager;
import app.notice.ui.NoticeAdapter;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The notices page, listed and paged from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Polls up to 200 times at 50 ms each (about 10 seconds) until the adapter has at least the
     * given number of groups. It returns the adapter either way, so the callers assert the count
     * themselves.
     */
    private static NoticeAdapter waitForRows(ExpandableListView list, int rows) throws InterruptedException {
        NoticeAdapter adapter = (NoticeAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < 200 && adapter.getGroupCount() < rows; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return adapter;
    }

    /** Home screen → notice button: the server's notices, newest first, one page of 15; scrolling to the end loads the rest. */
    @Test
    public void noticeButtonListsTheServersNoticesAndPagesToTheEnd() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list starts from an empty cache store, so its rows must come from the server.
        DatabaseManager.getCacheStore().clear();
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        home.findViewById(R.id.btn_notification).performClick();
        // The click only records the intent it starts. The NoticeActivity is built from that
        // intent by hand below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.noticeExpandableListView);
        NoticeAdapter adapter = waitForRows(list, 15);
        assertEquals(15, adapter.getGroupCount());
        // The server holds 17 notices, newest first, so the first page runs from id 17 at index 0
        // down to id 3 at index 14.
        assertEquals(17L, adapter.getGroupId(0));
        assertEquals("Notice 17", ((app.network.model.Notice) adapter.getGroup(0)).getFeature());
        assertEquals(3L, adapter.getGroupId(14));

        // The user scrolls to the last row: the next page (from index 16) brings the last two notices.
        list.setSelection(14);
        // Selecting the last row takes effect only once the list has a size. Measuring and laying
        // it out at 480 by 800 lets it reach the end and ask for the next page.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        waitForRows(list, 17);
        assertEquals(17, adapter.getGroupCount());
        // Ids 2 and 1 complete the list, and the waiting flag is cleared once the last page has
        // arrived.
        assertEquals(1L, adapter.getGroupId(16));
        assertFalse(adapter.waiting);
    }


    /** From a push about notice 16: the page lists the server's notices and opens the pushed one. */
    @Test
    public void aPushOpensThePushedNotice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DatabaseManager.getCacheStore().clear();
        Intent push = new Intent().putExtra("intentExtraIsPushNotification", true)
                .putExtra("intentExtraPushNotificationId", "16");
        // No home screen is involved here: the push intent alone opens the page, naming notice 16
        // as a string extra.
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, push).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.noticeExpandableListView);
        NoticeAdapter adapter = waitForRows(list, 15);
        // Notice 16 is the second newest, so it sits at index 1. Only that group is expanded, not
        // the row above it.
        assertEquals(16L, adapter.getGroupId(1));
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        assertFalse(adapter.waiting);
    }
}
