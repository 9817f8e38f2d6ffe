/*
 * Builds and caches queues of native ads from a remote JSON config, then starts preloading the
 * first ad that is allowed to show. loadAdQueue reads the config for a key and creates a
 * FacebookNativeAd or AdMobAd for each listed entry. It caches non-empty queues in adQueueCache
 * and hands every ad its queue and the current fail limit. preloadAd walks that queue in order and
 * skips Facebook ads while shouldBlockFbAd says so; the install check behind that block is worked
 * out once and kept in two static flags. Helpers also test for marker files in the data directory
 * and compare ad result codes.
 */
package app.iap;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import ad.facebook.AdController;
import ad.facebook.AdMobAd;
import ad.facebook.AdUnitManager;
import ad.facebook.FacebookNativeAd;
import ad.facebook.ManagedAd;
import app.config.ConfigSource;
import app.config.FirebaseConfigSource;
import app.diagnostics.StringUtils;
import app.network.NetworkManager;
import app.tagmanager.TagContainerManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;

import org.json.JSONObject;

public class AdPreloader {
	public static final String logTag = "e";

	// Cached result of the Facebook app install check
	public static boolean fbCheckCached = false;
	/**
	 * Only meaningful once fbCheckCached is true.
	 */
	public static boolean fbAppMissing = false;

	/**
	 * Blocks only when the tag-manager flag is exactly "true" and the package is missing. An empty
	 * or different flag value, or a null app context, returns false without caching, so the
	 * install lookup is tried again on the next call.
	 */
	public static boolean shouldBlockFbAd() {
		String value = TagContainerManager.getString("ADs_block_fbAd_if_no_install_fb_app");
		if (StringUtils.isEmpty(value)) {
			return false;
		}

		boolean enabled = value.equals("true");
		if (!enabled) {
			return false;
		}

		if (fbCheckCached) {
			return fbAppMissing;
		}

		if (App.getAppContext() == null) {
			return false;
		}

		// The result is cached before returning, so later calls skip the package query.
		fbAppMissing = !AppIntents.isAppInstalled("com.facebook.katana");
		fbCheckCached = true;
		return fbAppMissing;
	}

	public static boolean hasTestAdFile() {
		// The resource name is appended straight to NetworkManager.dataDir; no separator is added
		// here.
		final String filePath = NetworkManager.dataDir + App.getStringRes(R.string.test_ad_file_name);
		return new File(filePath).exists();
	}

	public static boolean hasDebugAdFile() {
		final String filePath = NetworkManager.dataDir + App.getStringRes(R.string.debug_ad_file_name);
		return new File(filePath).exists();
	}


	/**
	 * Keyed by the config key given to loadAdQueue; these are the same queue objects the ads
	 * receive through setQueue.
	 */
	public static HashMap<String, Queue<ManagedAd> > adQueueCache = new HashMap<>();
	/**
	 * A queue is cached per config key only when it is non-empty, so an empty or broken config is
	 * re-read on every call, and its callers get the empty queue.
	 */
	public static Queue<ManagedAd> loadAdQueue(String structureOrUnitIds, boolean forcePrerenderImage) {
		Queue<ManagedAd> queue = null;
		if (adQueueCache.containsKey(structureOrUnitIds)) {
			queue = adQueueCache.get(structureOrUnitIds);
		}

		if (queue == null) {
			queue = new ArrayDeque<>();

			ConfigSource configSource = new FirebaseConfigSource();
			// The value must parse as a JSON object. For example
			// {"ad_list_key":"list","list":"a,b","a":"u1","a_type":"AdMob_Native",...} yields one
			// entry per name in "a,b".
			String configJson = configSource.getString(structureOrUnitIds);

			try {
				JSONObject jsonObject = new JSONObject(configJson);
				// ad_list_key names another key whose comma-separated value lists the entry names;
				// each entry then has its own unit list plus _type, _maxRetryTimes and
				// _isUseLessRequestMode keys.
				String adListJsonKey = (String) jsonObject.get("ad_list_key");
				String allAdIds = (String)jsonObject.get(adListJsonKey);
				ArrayList<String> adIds = new ArrayList<>(Arrays.asList(allAdIds.split(",")));

				for (String adId : adIds) {

					String unitIdList = (String)jsonObject.get(adId);
					String unitIdType = (String)jsonObject.get(adId + "_type");
					// A missing key or a wrong type here throws and leaves the loop for the catch
					// below; the ads added so far stay in the returned queue, but the queue is not
					// cached.
					int unitIdMaxRetryTimes = (int)jsonObject.get(adId + "_maxRetryTimes");
					boolean unitIdIsUseLessRequestMode = (boolean)jsonObject.get(adId + "_isUseLessRequestMode");

					// An empty unit list or type skips only this entry.
					if (StringUtils.isEmpty(unitIdList) || StringUtils.isEmpty(unitIdType)) {
						Log.e(logTag, "getNativeAdQueue Name:" + structureOrUnitIds + " | adUnitName : "
							+ unitIdList + " had no unitIdList or unitIdType. Ignore it");
						continue;
					}
					// Registration happens before the type check, so entries of an unknown type
					// are still registered.
					AdUnitManager.registerAdUnit(unitIdList);
					if (unitIdType.equals("FB_Native")) {
						Log.d(
							logTag,
							"getNativeAdQueue Name:" + structureOrUnitIds + " | nativeAd: " + unitIdList + " type = " + unitIdType + " maxRetry = " + unitIdMaxRetryTimes
						);

						final FacebookNativeAd ad = new FacebookNativeAd();
						ad.configure(null, unitIdList, false, configSource, true);
						ad.setMaxRetryTimes(unitIdMaxRetryTimes);
						ad.setPreRenderImage(forcePrerenderImage);
						ad.setUseLessRequestMode(unitIdIsUseLessRequestMode);
						queue.offer(ad);
					} else if (unitIdType.equals("AdMob_Native")) {
						Log.d(
							logTag,
							"getNativeAdQueue Name:" + structureOrUnitIds + " | nativeAd: " + unitIdList + " type = " + unitIdType + " maxRetry = " + unitIdMaxRetryTimes
						);

						// Configured exactly like the Facebook branch; only the class differs.
						final AdMobAd ad = new AdMobAd();
						ad.configure(null, unitIdList, false, configSource, true);
						ad.setMaxRetryTimes(unitIdMaxRetryTimes);
						ad.setPreRenderImage(forcePrerenderImage);
						ad.setUseLessRequestMode(unitIdIsUseLessRequestMode);
						queue.offer(ad);
					} else {
						Log.e(logTag, "getNativeAdQueue Name:" + structureOrUnitIds + "  | " + unitIdList + " had unKnown type :" + unitIdType + " . Ignore it");
					}
				}

				if (queue.size() > 0) {
					adQueueCache.put(structureOrUnitIds, queue);
				}

			}  catch (Throwable throwable) {
				// Missing or malformed config leaves the queue empty
			}
		}

		if (queue != null && queue.size() > 0) {
			// Rerun on every call, cached queues included, so each ad gets the current fail limit.
			for (ManagedAd ad : queue) {
				final int continueFailLimit = AdUnitManager.getContinueFailLimit();
				ad.setQueue(queue, continueFailLimit);
			}
		}
		return queue;
	}

	// Preloads the first eligible ad of the queue
	public static boolean preloadAd(String structureOrUnitIds, boolean forcePrerenderImage, AdController.LoadCallback loadCallback) {
		// Returns true once one preload has started. It returns false when the queue is empty,
		// when every Facebook ad is blocked, or when no ad is of a known class.
		Queue<ManagedAd> queue = loadAdQueue(structureOrUnitIds, forcePrerenderImage);

		if (queue != null && queue.size() > 0) {
			for (ManagedAd ad : queue) {

				if (ad instanceof FacebookNativeAd) {
					// A blocked Facebook ad is skipped so that a later AdMob entry can be
					// preloaded instead.
					if (shouldBlockFbAd()) {
						continue;
					} else {
						Log.d(logTag, "preload nativeAd: " + structureOrUnitIds + " type = " + FacebookNativeAd.class.getSimpleName());
						// Set again because a cached queue keeps the forcePrerenderImage value it
						// was built with.
						ad.setPreRenderImage(forcePrerenderImage);
						ad.preloadAd(loadCallback, 0);
						return true;
					}
				} else if (ad instanceof AdMobAd) {
					Log.d(logTag, "preload nativeAd: " + structureOrUnitIds + " type = " + AdMobAd.class.getSimpleName());
					ad.setPreRenderImage(forcePrerenderImage);
					ad.preloadAd(loadCallback, 0);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The "InMobiAdapter" tag expects result 3 and every other tag expects 2; the comparison is
	 * exact and a null tag falls to the second case.
	 */
	public static boolean isExpectedAdResult(int result, String Tag){
		if("InMobiAdapter".equals(Tag)){
			return result == 3;
		}else{
			return result == 2;
		}
	}

	/**
	 * Returns the text after the last dot. With no dot, lastIndexOf gives -1 and the whole string
	 * comes back; for example "a.b.Foo" gives "Foo".
	 */
	public static String simpleClassName(String TAG_PATH) {
		if (TAG_PATH == null) {
			return null;
		} else {
			return TAG_PATH.substring(TAG_PATH.lastIndexOf(".")+1);
		}
	}
}
