package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import app.network.ContentServerRule;

import com.torletro.powerdirector.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The launcher refreshes the EU country list and the privacy policy's date from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdprListsTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void splashRefreshesTheEuListAndThePolicyDate() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = splash.getSharedPreferences(GdprManager.class.getSimpleName(), 0);
        for (int i = 0; i < 200 && (prefs.getLong("CL_EU_LIST_NEXT_REFRESH_TIME", 0) == 0
                || prefs.getLong("CL_PRIVACY_POLICY_NEXT_REFRESH_TIME", 0) == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The list the server holds replaces the built-in one: Norway is in it, Gibraltar is not.
        String euList = prefs.getString("CL_EU_LIST", "");
        assertTrue(euList, euList.contains("NO") && !euList.contains("GI"));
        // The policy's date is the day its page last changed; a first sight marks it changed.
        String policyDay = new SimpleDateFormat("yyyy/MM/dd", Locale.US)
                .format(new Date(new File("stubs/server/data/gdpr/privacy-policy.html").lastModified()));
        assertEquals(policyDay, prefs.getString("CL_PRIVACY_POLICY_LAST_MODIFIED", ""));
        assertTrue(prefs.getBoolean("CL_IS_GDPR_PRIVACY_POLICY_CHANGED", false));
        // Both are asked again after the server's seven days.
        assertEquals(GdprManager.getToday().getTimeInMillis() + 7 * DateUtils.DAY_IN_MILLIS,
                prefs.getLong("CL_EU_LIST_NEXT_REFRESH_TIME", 0));
    }
}
