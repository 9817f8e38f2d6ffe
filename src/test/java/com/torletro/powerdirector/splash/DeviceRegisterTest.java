package com.torletro.powerdirector.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.network.ContentServerRule;
import app.network.NetworkManager;
import app.network.cache.CacheStore;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Start-up through the content server stand-in: the splash registers the device, the home screen's notice badge follows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void splashRegistersTheDeviceAndTheHomeBadgeShowsNews() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && (next == null || manager.initResponse == null); i++) {
            if (next == null) next = shadowOf(splash).getNextStartedActivity();
            idle();
        }
        assertNotNull("the device was not registered", manager.initResponse);
        // The init answer's domains are installed: the later requests go to the server it named.
        assertEquals(server.base, NetworkManager.sUriDomain);
        assertEquals(server.base, NetworkManager.sPreviewDomain);
        assertNotNull(next);

        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class, next).setup().get();
        ImageView badge = (ImageView) home.findViewById(R.id.btn_notification);
        // The request thread keeps the notice status, then has the main thread redraw the badge: wait for both.
        for (int i = 0; i < 200 && (!manager.getCache().isAvailable(CacheStore.ItemType.NoticeItem)
                || shadowOf(badge.getDrawable()).getCreatedFromResId() != R.drawable.icon_btn_project_notification_news); i++) idle();
        // The newest notice of the server's list (id 17) is unread: the badge shows news.
        assertEquals(17L, manager.getCache().getNewestId(CacheStore.ItemType.NoticeItem));
        assertEquals(R.drawable.icon_btn_project_notification_news, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
