/*
 * Robolectric starts GDPRWebActivity with a URL in its "kPRIVACY_POLICY_URL" extra and checks,
 * through the web view's shadow, that the page loaded that exact URL.
 */
package com.torletro.clgdpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GDPRWebActivityTest {

    /** The consent screen's policy link hands the page its URL; the page loads it. */
    @Test
    public void policyPageLoadsTheUrlItIsGiven() {
        String url = "https://www.vendor.example/prog/ap/privacy-redirect.jsp?LANGUAGE=ENG&Product=Product";
        Intent intent = new Intent().putExtra("kPRIVACY_POLICY_URL", url);
        // setup runs the activity through create, start and resume, so its web view has been told
        // to load the page.
        GDPRWebActivity activity = Robolectric.buildActivity(GDPRWebActivity.class, intent).setup().get();

        // The shadow records the last URL passed to the web view, so the URL must arrive
        // unchanged.
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
