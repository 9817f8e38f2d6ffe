/*
 * Exercises ad providers under Robolectric when requests get no fill. An interstitial and its
 * fallback each report one failure through the load callback and stay not ready, and showing the
 * fallback then reports unavailable through the show callback. A second test chains two native ads
 * through a shared queue: a failed preload must leave no cache entry and let the next ad take the
 * head of the queue. Results counts the callbacks for both tests, and clearAdCaches empties the
 * static caches after each test, because those caches outlive a single test.
 */
package ad.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.ConfigSourceAdapter;
import app.config.FirebaseConfigSource;
import app.editor.BaseActivity;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRequestNoFillTest {

    /**
     * Counts load and show outcomes so each test can assert how often each callback fired; opened
     * and closed events are ignored.
     */
    private static class Results implements AdController.LoadCallback, AdController.ShowCallback {
        int loaded, failed, unavailable;

        @Override
        public void onLoaded() {
            loaded++;
        }

        @Override
        public void onFailed() {
            failed++;
        }

        @Override
        public void onUnavailable() {
            unavailable++;
        }

        @Override
        public void onClosed() {
        }

        @Override
        public void onOpened() {
        }
    }

    /** The ad caches are shared by every screen: leave none of this test's requests behind. */
    @After
    public void clearAdCaches() {
        AdMobInterstitial.cache.clear();
        FacebookInterstitialAdapter.cache.clear();
        AdMobAd.adCache.clear();
    }

    /** The produce page's interstitial and its fallback both end with no fill; nothing is ready and showing reports it. */
    @Test
    public void interstitialAndItsFallbackEndWithNoFill() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NativeAdProvider primary = (NativeAdProvider) AdFactory.createInterstitial(AdFactory.AdKind.AdMob_Interstitial);
        primary.configureAd(activity, activity.getString(R.string.KEY_AD_MOB_UNIT_ID_INTERSTITIAL), false, null, new ConfigSourceAdapter());
        Results first = new Results();
        primary.loadAd(first);
        // Loading finishes through work queued on the main looper, so the looper is idled before
        // the counters are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.failed);
        assertEquals(0, first.loaded);
        assertFalse(primary.isReady());

        // The fallback is configured with a different unit id string, and it must reach the same
        // no-fill outcome as the primary.
        NativeAdProvider fallback = (NativeAdProvider) AdFactory.createFallbackInterstitial(AdFactory.AdKind.AdMob_Interstitial);
        fallback.configureAd(activity, activity.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_INTERSTITIAL), false, null, new ConfigSourceAdapter());
        Results second = new Results();
        fallback.loadAd(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.failed);
        assertFalse(fallback.isReady());

        // A not-ready ad reports through the show callback, so the counter object is registered
        // there before show is called.
        fallback.setShowCallback(second);
        fallback.show();
        assertEquals(1, second.unavailable);
    }

    /** A native preload retries, then fails once, and the failed ad yields the head of its queue to the next. */
    @Test
    public void nativePreloadRetriesThenFailsAndYieldsItsPlaceInTheQueue() {
        AdMobAd first = nativeAd("ADs_test_native_first");
        AdMobAd second = nativeAd("ADs_test_native_second");
        Queue<ManagedAd> queue = new ArrayDeque<ManagedAd>(Arrays.<ManagedAd>asList(first, second));
        // Both ads are given the same queue and the same number, so either can affect which ad
        // heads it.
        first.setQueue(queue, 1);
        second.setQueue(queue, 1);

        Results results = new Results();
        first.preloadAd(results, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.failed);
        assertEquals(0, results.loaded);
        assertFalse(AdMobAd.adCache.containsKey("ADs_test_native_first"));
        // After the first ad fails, it no longer heads the queue, and peek returns the second ad
        // itself (the same instance).
        assertSame(second, queue.peek());
    }

    /**
     * Registers the unit id before configuring, then configures with a null context and a
     * FirebaseConfigSource.
     */
    private static AdMobAd nativeAd(String unitIds) {
        AdUnitManager.registerAdUnit(unitIds);
        AdMobAd ad = new AdMobAd();
        ad.configure(null, unitIds, false, new FirebaseConfigSource(), true);
        return ad;
    }
}
