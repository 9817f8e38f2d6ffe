/*
 * Checks the first state of the notices screen when a push intent opens it after the cache store
 * has been cleared. The push extras are copied into the activity's fields. The list adapter has no
 * groups and is flagged as waiting, and the waiting fragment fills its container. The notice cache
 * preferences hold the current locale name and a last-modified time of zero.
 */
package com.torletro.powerdirector.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;

import app.network.LocaleUtils;
import app.notice.db.DatabaseManager;
import app.notice.ui.NoticeAdapter;
import app.util.FragmentHelper;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    /** Opened from a push on a fresh install, the notices page starts empty, waiting for the list, with its cache reset. */
    @Test
    public void noticesStartEmptyAndWaitingWithAResetCache() {
        // Granted at the splash; every other screen closes without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the cache store first is why notice 1 is expected to be absent afterwards.
        DatabaseManager.getCacheStore().clear();
        // The id is passed as a string extra and is expected back as the same string "42".
        Intent push = new Intent().putExtra("intentExtraIsPushNotification", true)
                .putExtra("intentExtraPushNotificationId", "42");
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, push).setup().get();

        assertTrue(activity.isPushNotification);
        assertEquals("42", activity.pushNotificationId);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.noticeExpandableListView);
        NoticeAdapter adapter = (NoticeAdapter) list.getExpandableListAdapter();
        assertEquals(0, adapter.getGroupCount());
        assertTrue(adapter.waiting);
        // This is an identity check: the fragment in the waiting container must be the very
        // instance FragmentHelper holds.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.noticeWaitingCursorContainer) == FragmentHelper.fragment);
        // The preferences file is named after the adapter's nested NoticeCache class and opened in
        // private mode (0). A missing key would return the null or -1 defaults, so a match shows
        // the values were written.
        SharedPreferences noticeCache = activity.getSharedPreferences("app.notice.ui.NoticeAdapter$NoticeCache", 0);
        assertEquals(LocaleUtils.getLocaleName(), noticeCache.getString("LanguageCode", null));
        assertEquals(0L, noticeCache.getLong("KEY_NOTICE_LAST_MODIFIED", -1L));
        assertNull(DatabaseManager.getCacheStore().getNotice(1));
        assertFalse(activity.isFinishing());
    }
}
