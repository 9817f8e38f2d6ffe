/*
 * Records which video encode sizes, frame rates and picture-in-picture track counts the device
 * handles, and keeps every answer in a preference store. Answers come from a predefined result
 * applied in the constructor, or from detection runs that transcode bundled test clips. Many
 * checks come in pairs: a contains test tells whether a result has been recorded at all, and a
 * getBoolean read gives the recorded value. Detection walks a chain upward from 720p, and each
 * step is gated on a true result for the step below. It finishes through callbacks, while the
 * static accessors go through a shared instance that is created lazily.
 */
package app.iap;

import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.util.Log;

import app.diagnostics.FileUtils;
import app.diagnostics.Predefined;
import app.diagnostics.PreferenceStore;
import app.timeline.TimelineEditor;
import media.transcode.Transcoder;

import com.torletro.powerdirector.App;

import java.io.File;
import java.util.Timer;

/**
 * Holds the store that every instance check reads; the static helpers reach that store through
 * getInstance.
 */
public class DeviceCapabilityManager {
    public static final String LOG_TAG = "X";
    /**
     * Created in the constructor and filled by initCapabilities before the constructor returns.
     */
    public final CapabilityStore store;
    /**
     * Mutable static flag read through isEnabled. While it is true, the 2160p 60fps key must also
     * be recorded before isAllEncodeSupported or isLegacyEncodeSupported can return true.
     */
    public static boolean enabled = true;

    /**
     * Typed accessors over fixed preference keys. Getters that take a default return it when the
     * key is absent. The encode-result setters also delete their matching skip counter.
     */
    public static class CapabilityStore extends PreferenceStore {
        public int getDetectionRuleStatus() {
            return getInt("status.of.detection.rule");
        }

        public int getFhdTrackCount() {
            // Read through clampTrackCount, so a stored 5 is reported as 3, and an absent key
            // gives 0.
            return clampTrackCount(getInt("supported_fhd_video_track_count", 0));
        }

        public int getPipTrackType() {
            // An absent key yields the integer value of PIP_NONE, which the outer getPipTrackType
            // then decodes.
            return getInt("supported_pip_video_track_type", TimelineEditor.PipResolution.PIP_NONE.getValue());
        }

        public int getUhdMainFhdTrackCount() {
            return clampTrackCount(getInt("supported_uhd_main_fhd_pip_video_track_count", 0));
        }

        public int getUhdTrackCount() {
            return clampTrackCount(getInt("supported_uhd_video_track_count", 0));
        }

        public boolean hasPipVideo() {
            // Presence test only: true once a PiP result has been written, whether that result was
            // true or false.
            return contains("edit.pip.video");
        }

        public boolean is1080p60EncodeSupported() {
            return getBoolean("support1080_60fps_encode", false);
        }

        public boolean isAllEncodeSupported() {
            // True when a result key exists for each listed encode mode, whatever the recorded
            // values are. A device whose detections all recorded false still passes, and
            // runDetection uses this to skip detection entirely.
            boolean r =    contains("support2160To2160encode")
                        && contains("support1080To1080encode")
                        && contains("support720To720encode")
                        && contains("support2160To1080encode")
                        && contains("support1080_60fps_encode");

            // The 2160p 60fps key joins the requirement only while the static enabled flag is set.
            if (DeviceCapabilityManager.isEnabled()) {
                r = r && contains("support2160_60fps_encode");
            }
            return r;
        }

        @Deprecated
        public boolean isLegacyEncodeSupported() {
            // Looks for the older per-resolution keys. runDetection treats a true answer as the
            // cue to call migrateLegacyKeys before testing.
            boolean r =    contains("support2160encode")
                        && contains("support1080encode")
                        && contains("support720encode")
                        && contains("support1080_60fps_encode");

            if (DeviceCapabilityManager.isEnabled()) {
                r = r && contains("support2160_60fps_encode");
            }
            return r;
        }

        public boolean isFhd60EncodeSupported() {
            // Tells whether 1080p 60fps detection has already recorded a result. detect1080p60
            // checks this first and reads the value through is1080p60EncodeSupported.
            return contains("support1080_60fps_encode");
        }

        public boolean isFhdEncodeAllowed() {
            // Presence test that detect1080p reads to see whether the 1080p test already ran.
            return contains("support1080To1080encode");
        }

        public boolean isFhdEncodeSupported() {
            // Recorded 1080p value, false when absent. It gates both the 1080p 60fps and the
            // 2160p-to-1080p detections.
            return getBoolean("support1080To1080encode", false);
        }

        public boolean isPipVideoEnabled() {
            return getBoolean("edit.pip.video");
        }

        public boolean isPipVideoExtraEnabled() {
            return getBoolean("edit.pip.video.extra");
        }

        public boolean is720EncodeSupported() {
            return getBoolean("support720To720encode", false);
        }

        public boolean isUhd60Supported() {
            // Value of the 2160p 60fps result; its presence counterpart is isUhd60EncodeSupported
            // just below.
            return getBoolean("support2160_60fps_encode", false);
        }

        public boolean isUhd60EncodeSupported() {
            // Presence test used by detect2160p60 to see whether that test already ran.
            return contains("support2160_60fps_encode");
        }

        public boolean isUhdToUhdSupported() {
            // Presence test for the 2160p-to-2160p result, read first by detect2160p.
            return contains("support2160To2160encode");
        }

        public boolean isUhdToUhdEncodeSupported() {
            return getBoolean("support2160To2160encode", false);
        }

        public boolean isUhdTo1080EncodeSupported() {
            return getBoolean("support2160To1080encode", false);
        }

        public boolean isUhdTo1080Supported() {
            // Presence test for the 2160p-to-1080p result, read first by detect2160pTo1080p.
            return contains("support2160To1080encode");
        }

        public boolean is720pSupported() {
            return contains("support720To720encode");
        }

        @Deprecated
        public void migrateLegacyKeys() {
            // Copies each legacy value into its newer key and leaves the legacy keys in place. The
            // legacy 2160p result lands in the 2160p-to-1080p key, not the 2160p-to-2160p one.
            // Values are written with putBoolean directly, so the new skip counters are not
            // cleared here.
            if (contains("support2160encode")) {
                putBoolean("support2160To1080encode", getBoolean("support2160encode"));
            }

            if (contains("times_skip_2160p_detect")) {
                // Skip counters migrate under the same mapping, so the legacy 2160p counter
                // becomes the 2160p-to-1080p counter.
                putInt("times_skip_2160To1080p_detect", getInt("times_skip_2160p_detect"));
            }

            if (contains("support1080encode")) {
                putBoolean("support1080To1080encode", getBoolean("support1080encode"));
            }
            if (contains("times_skip_1080p_detect")) {
                putInt("times_skip_1080pTo1080p_detect", getInt("times_skip_1080p_detect"));
            }

            if (contains("support720encode")) {
                putBoolean("support720To720encode", getBoolean("support720encode"));
            }

            if (contains("times_skip_720p_detect")) {
                putInt("times_skip_720pTo720p_detect", getInt("times_skip_720p_detect"));
            }
        }

        public void removeObsoleteKeys() {
            // Deletes each result key that holds false, so contains reports it as unrecorded and
            // the matching detect method will test again. True results stay. The 60fps keys and
            // the extra PiP flag are not touched.
            if (contains("support2160To2160encode") && !getBoolean("support2160To2160encode")) {
                remove("support2160To2160encode");
            }

            if (contains("support1080To1080encode") && !getBoolean("support1080To1080encode")) {
                remove("support1080To1080encode");
            }

            if (contains("support720To720encode") && !getBoolean("support720To720encode")) {
                remove("support720To720encode");
            }

            if (contains("support2160To1080encode") && !getBoolean("support2160To1080encode")) {
                remove("support2160To1080encode");
            }

            if (contains("edit.pip.video") && !getBoolean("edit.pip.video")) {
                remove("edit.pip.video");
            }
        }

        public void setDetectionRuleStatus(int rule) {
            putInt("status.of.detection.rule", rule);
        }

        public void setFhdTrackCount(int count) {
            putInt("supported_fhd_video_track_count", count);
        }

        public void setPipTrackType(int value) {
            putInt("supported_pip_video_track_type", value);
        }

        public void setUhdMainFhdPipTrackCount(int count) {
            putInt("supported_uhd_main_fhd_pip_video_track_count", count);
        }

        public void setUhdTrackCount(int count) {
            putInt("supported_uhd_video_track_count", count);
        }

        public int clampTrackCount(int value) {
            // Caps only from above: 7 becomes 3 and 2 stays 2, while negative values pass through
            // unchanged.
            return (value > 3) ? 3 : value;
        }

        public int getMaxPipTrackCount() {
            return getInt("max_pip_track_count", 2);
        }

        public long getMemorySize() {
            return getLong("memory_size");
        }

        public String getRawDecoderCountInfo() {
            return getString("raw_decoder_count_info");
        }

        public int getSkip1080pCount() {
            // Defaults to 3 when absent, so the first nextSkip call wraps to 0 and detection runs
            // at once.
            return getInt("times_skip_1080pTo1080p_detect", 3);
        }

        public boolean shouldSkip1080pDetection() {
            // Not a pure query: each call advances and stores the counter, so calling it counts as
            // one pass through the skip cycle. The other shouldSkip methods behave the same way.
            return nextSkip1080pTo1080pCount() > 0;
        }

        public int getSkip1080p60Count() {
            return getInt("times_skip_1080_60fps_detect", 3);
        }

        public boolean shouldSkip1080p60Detection() {
            return nextSkip1080p60Count() > 0;
        }

        public int getSkip2160pCount() {
            return getInt("times_skip_2160pTo2160p_detect", 3);
        }

        public boolean shouldSkip2160pDetection() {
            return nextSkip2160pTo2160pCount() > 0;
        }

        public int getSkip2160pTo1080pCount() {
            return getInt("times_skip_2160To1080p_detect", 3);
        }

        public boolean shouldSkip2160pTo1080pDetection() {
            return nextSkip2160pTo1080pCount() > 0;
        }

        public int getSkip2160p60Count() {
            return getInt("times_skip_2160_60fps_detect", 3);
        }

        public boolean shouldSkip2160p60Detection() {
            return nextSkip2160p60Count() > 0;
        }

        public int getSkip720pCount() {
            return getInt("times_skip_720pTo720p_detect", 3);
        }

        public boolean shouldSkip720pDetection() {
            return nextSkip720pCount() > 0;
        }

        // Advances and stores the skip counter, wrapping from 3 back to 0 (0 means detect this time)
        public int nextSkip1080pTo1080pCount() {
            // Trace from the default: an absent key reads as 3, and 3 + 1 = 4 wraps to 0, so the
            // caller detects. Later calls store 1, 2 and 3 and skip, and the fourth call returns 0
            // again. Detection therefore runs on one call in four.
            int i = getSkip1080pCount() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_1080pTo1080p_detect", i);
            return i;
        }

        public int nextSkip1080p60Count() {
            // Same cycle on its own key, so each detection mode skips independently of the others.
            int i = getSkip1080p60Count() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_1080_60fps_detect", i);
            return i;
        }

        public int nextSkip2160pTo2160pCount() {
            int i = getSkip2160pCount() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_2160pTo2160p_detect", i);
            return i;
        }

        public int nextSkip2160pTo1080pCount() {
            int i = getSkip2160pTo1080pCount() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_2160To1080p_detect", i);
            return i;
        }

        public int nextSkip2160p60Count() {
            int i = getSkip2160p60Count() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_2160_60fps_detect", i);
            return i;
        }

        public int nextSkip720pCount() {
            int i = getSkip720pCount() + 1;
            if (i > 3) i = 0;

            putInt("times_skip_720pTo720p_detect", i);
            return i;
        }

        public void setFhdEncodeSupported(boolean supported) {
            putBoolean("support1080To1080encode", supported);
            // Dropping the counter means that if this result is later cleared, for example by
            // removeObsoleteKeys, the counter starts again from default 3 and the next check
            // detects immediately.
            remove("times_skip_1080pTo1080p_detect");
        }

        public void setFhd60EncodeSupported(boolean supported) {
            putBoolean("support1080_60fps_encode", supported);
            remove("times_skip_1080_60fps_detect");
        }

        public void setPipVideoEnabled(boolean value) {
            putBoolean("edit.pip.video", value);
            // Writing the main PiP flag clears the extra flag. A call to enablePipVideoExtra only
            // survives if it comes after this one.
            remove("edit.pip.video.extra");
        }

        public void setUhdEncodeSupported(boolean supported) {
            putBoolean("support2160To2160encode", supported);
            remove("times_skip_2160pTo2160p_detect");
        }

        public void setUhd60EncodeSupported(boolean supported) {
            putBoolean("support2160_60fps_encode", supported);
            remove("times_skip_2160_60fps_detect");
        }

        public void setUhdTo1080EncodeSupported(boolean supported) {
            putBoolean("support2160To1080encode", supported);
            remove("times_skip_2160To1080p_detect");
        }

        public void set720EncodeSupported(boolean supported) {
            putBoolean("support720To720encode", supported);
            remove("times_skip_720pTo720p_detect");
        }

        public void setRawDecoderCountInfo(String str) {
            putString("raw_decoder_count_info", str);
        }

        public int getMaxAudioTrackCount() {
            return getInt("max_audio_track_count", 2);
        }

        public void setBgmQueryTime(long time) {
            putLong("last_time_app_query_the_sound_clip_server_for_bgm_data", time);
        }

        public void setRecordedDecoderCountRule1(int count) {
            putInt("record.current.number.decoders.created.rule1", count);
        }

        public void setRecordedDecoderCountRule2(int count) {
            putInt("record.current.number.decoders.created.rule2", count);
        }

        public int getRecordedDecoderCountRule1() {
            return getInt("record.current.number.decoders.created.rule1");
        }

        public int getRecordedDecoderCountRule2() {
            return getInt("record.current.number.decoders.created.rule2");
        }

        public void setLatestCheckedPipCapability(String pipCapability) {
            putString("latest_checked_pip_capability", pipCapability);
        }

        public String getLatestCheckedPipCapability() {
            return getString("latest_checked_pip_capability");
        }

        public long getInterstitialDialogTime() {
            return getLong("latest_show_interstitial_free_trial_dialog_time");
        }

        public void enablePipVideoExtra() {
            putBoolean("edit.pip.video.extra", true);
        }

        public String getLaunchType() {
            return getString("current_launch_type");
        }

        public void setMemorySize(long size) {
            putLong("memory_size", size);
        }

        public void setMaxPipTrackCount(int value) {
            putInt("max_pip_track_count", value);
        }

        public long getBgmQueryTime() {
            return getLong("last_time_app_query_the_sound_clip_server_for_bgm_data");
        }

        public void setLaunchType(String launchType) {
            putString("current_launch_type", launchType);
        }

        public void setDzQueryTime(long time) {
            putLong("last_time_app_query_the_sound_clip_server_for_dz_data", time);
        }

        public void setInterstitialDialogTime(long time) {
            putLong("latest_show_interstitial_free_trial_dialog_time", time);
        }

        public void setMaxAudioTrackCount(int count) {
            putInt("max_audio_track_count", count);
        }

        public long getDzQueryTime() {
            return getLong("last_time_app_query_the_sound_clip_server_for_dz_data");
        }
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which is the first getInstance call. JVM
         * class initialization runs that creation once, even across threads. The public
         * constructor can still build separate managers, each with its own store.
         */
        public static final DeviceCapabilityManager INSTANCE = new DeviceCapabilityManager();

        public static DeviceCapabilityManager get() {
            return INSTANCE;
        }
    }

    public DeviceCapabilityManager() {
        // The store must exist before initCapabilities writes to it.
        store = new CapabilityStore();
        initCapabilities();
    }

    public final void initCapabilities() {
        try {
            final Predefined.PredefinedResult result = Predefined.getResult();
            // With no predefined answers, recorded false results are cleared so detection gets
            // another chance, and true results are kept.
            if (result == null) {
                store.removeObsoleteKeys();
                return;
            }

            // Each field is applied only when the predefined result carries it, and the setters
            // also drop the matching skip counter. Fields it lacks keep whatever was recorded
            // before.
            if (result.has720EncodeSupported()) {
                store.set720EncodeSupported(result.is720EncodeSupported());
            }

            if (result.has1080EncodeSupported()) {
                store.setFhdEncodeSupported(result.is1080EncodeSupported());
            }

            if (result.hasUhdEncodeSupported()) {
                store.setUhdEncodeSupported(result.isUhdEncodeSupported());
            }

            if (result.hasUhdTo1080EncodeSupported()) {
                store.setUhdTo1080EncodeSupported(result.isUhdTo1080EncodeSupported());
            }

            if (result.has1080p60EncodeSupported()) {
                store.setFhd60EncodeSupported(result.is1080p60EncodeSupported());
            }

            if (result.hasUhd60EncodeSupported()) {
                store.setUhd60EncodeSupported(result.isUhd60EncodeSupported());
            }

            if (result.hasPipVideo()) {
                store.setPipVideoEnabled(result.isPipVideoEnabled());
            }

            // Reads the store, not the predefined result, so a PiP flag recorded by an earlier run
            // also triggers these track-count writes.
            if (store.isPipVideoEnabled()) {
                if (result.hasPipFhdTrackCount()) {
                    store.setFhdTrackCount(result.getPipFhdTrackCount().intValue());
                } else {
                    // Default to 2 fhd pip tracks
                    store.setFhdTrackCount(2);
                }

                // Raised to at least 2: a predefined 0 or 1 is stored as 2. A value of 3 or more
                // is stored as is and capped to 3 when read.
                int count = result.getUhdMainFhdPipTrackCount();
                if (count < 2) count = 2;

                store.setUhdMainFhdPipTrackCount(count);
            }

        } catch (Predefined.PredefinedException pe) {
            // Predefined errors propagate out of the constructor. Any other exception is logged
            // and leaves the store with whatever was written before the failure.
            throw pe;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot setup device capability", e);
        }
    }

    public final boolean isLollipopOrLater() {
        // API level 21 or above; only detect2160p uses it as a gate.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMemoryAbove2GB() {
        // Strict comparison against 2000 x 1024 x 1024 = 2,097,152,000 in the stored unit, so an
        // equal value returns false.
        return getMemorySize() > (2000L * 1024L * 1024L);
    }

    public static boolean isMemoryAbove3GB() {
        // Inclusive comparison against 3000 x 1024 x 1024 = 3,145,728,000, unlike the strict 2GB
        // check.
        return getMemorySize() >= (3000L * 1024L * 1024L);
    }

    public static String getLatestCheckedPipCapability() {
        return getInstance().store.getLatestCheckedPipCapability();
    }

    public static String getLaunchType() {
        return getInstance().store.getLaunchType();
    }

    public static String getLaunchState() {
        // The launch state and launch type share one stored key.
        return getLaunchType();
    }

    public static void setLaunchState(String launchState) {
        setLaunchType(launchState);
    }

    public static boolean isPipSupported() {
        // Both PiP support aliases return true when either the main or the extra PiP flag is set.
        return isPipAvailable();
    }

    public static boolean isPipVideoSupported() {
        return isPipAvailable();
    }

    public static boolean isFullHdSupported() {
        return getInstance().is1080Supported();
    }

    public static boolean is4kSupported() {
        // Maps 4K support to the 2160p-to-1080p result, while is4kTo4kSupported maps to the
        // 2160p-to-2160p result.
        return canEncode2160To1080();
    }

    public static boolean is4kTo4kSupported() {
        return canEncode2160p();
    }

    public static boolean isPipExtraAvailable() {
        return getInstance().store.isPipVideoExtraEnabled();
    }

    public static int getFhdVideoTrackCount() {
        return getInstance().store.getFhdTrackCount();
    }

    public static long getMemorySize() {
        return getInstance().store.getMemorySize();
    }

    public static CapabilityStore getStore(DeviceCapabilityManager object) {
        // These static helpers act on the manager passed in rather than on the shared instance.
        return object.store;
    }

    public static String getDeviceInfo(DeviceCapabilityManager object) {
        return object.buildDeviceInfo();
    }

    public static void detect2160pOn(DeviceCapabilityManager object, DetectionCallback callback, DoneCallback doneCallback) {
        object.detect2160p(callback, doneCallback);
    }

    public static long getDzQueryTime() {
        return getInstance().store.getDzQueryTime();
    }

    public static void detect1080p60On(DeviceCapabilityManager object, DetectionCallback callback, DoneCallback doneCallback) {
        object.detect1080p60(callback, doneCallback);
    }

    public static void detect2160p60On(DeviceCapabilityManager object, DetectionCallback callback, DoneCallback doneCallback) {
        object.detect2160p60(callback, doneCallback);
    }

    public static void detect2160pTo1080pOn(DeviceCapabilityManager object, DetectionCallback callback, DoneCallback doneCallback) {
        object.detect2160pTo1080p(callback, doneCallback);
    }

    public static void detect1080pOn(DeviceCapabilityManager object, DetectionCallback callback, DoneCallback doneCallback) {
        object.detect1080p(callback, doneCallback);
    }

    public static String getRawDecoderCountInfo() {
        return getInstance().store.getRawDecoderCountInfo();
    }

    public static int getMaxPipTrackCount() {
        return getInstance().store.getMaxPipTrackCount();
    }

    public static int getMaxAudioTrackCount() {
        return getInstance().store.getMaxAudioTrackCount();
    }

    public static long getBgmQueryTime() {
        return getInstance().store.getBgmQueryTime();
    }

    public static File getTestTranscodeFile() {
        // An empty path marks the lack of a cache directory, and runDetection checks for it before
        // starting. Every detector writes to this one hidden file.
        File cacheDir = FileUtils.getCacheDirectory(App.getAppContext());
        if (cacheDir == null) {
            return new File("");
        } else {
            return new File(cacheDir, ".Test_Transcode.tmp");
        }
    }

    public static DeviceCapabilityManager getInstance() {
        return InstanceHolder.get();
    }

    public static boolean isPipAvailable() {
        return getInstance().store.isPipVideoEnabled() || getInstance().store.isPipVideoExtraEnabled();
    }

    public static boolean canEncodeTo1080() {
        // Either a true 1080p-to-1080p result or a true 2160p-to-1080p result allows 1080p output.
        return getInstance().is1080Supported() || getInstance().isUhdTo1080Supported();
    }

    public final boolean isUhdEncodeSupported() {
        return store.isUhdToUhdEncodeSupported();
    }

    public static boolean canEncode1080p60() {
        return getInstance().is1080p60Supported();
    }

    public static boolean canEncode2160p() {
        return getInstance().isUhdEncodeSupported();
    }

    public static boolean canEncode2160p60() {
        return getInstance().isUhd60Supported();
    }

    public static boolean canEncode2160To1080() {
        return getInstance().isUhdTo1080Supported();
    }

    public static boolean canEncode720p() {
        return getInstance().is720Supported();
    }

    public static boolean isWithinUhdPixels(int width, int height) {
        // Multiplies as long so large sides do not overflow int. The bound is 4096 x 2160 =
        // 8,847,360 pixels, so 3840 x 2160 = 8,294,400 passes, while a zero side fails the
        // positive-area check.
        long areaOfImage = (long) width * height;
        return (areaOfImage <= (4096L * 2160L)) && (areaOfImage > 0L);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getTag() {
        return LOG_TAG;
    }

    public final String buildDeviceInfo() {
        // Seven Build fields joined by commas in this fixed order.
        return Build.DEVICE + "," +
                Build.MODEL + "," +
                Build.PRODUCT + "," +
                Build.BOARD + "," +
                Build.HARDWARE + "," +
                Build.BRAND + "," +
                Build.MANUFACTURER;
    }

    public final boolean isUhdTo1080Supported() {
        return store.isUhdTo1080EncodeSupported();
    }

    public final boolean is1080p60Supported() {
        return store.is1080p60EncodeSupported();
    }

    public final boolean is1080Supported() {
        return store.isFhdEncodeSupported();
    }

    public final boolean isUhd60Supported() {
        return store.isUhd60Supported();
    }

    public final boolean is720Supported() {
        return store.is720EncodeSupported();
    }

    public static TimelineEditor.PipResolution getPipTrackType() {
        // A stored 1 maps to FHD and 2 maps to 4K; 0 and any other value fall back to PIP_NONE.
        switch (getInstance().store.getPipTrackType()) {
            case 1:
                return TimelineEditor.PipResolution.PIP_FHD;

            case 2:
                return TimelineEditor.PipResolution.PIP_4K;

            case 0:
            default:
                return TimelineEditor.PipResolution.PIP_NONE;
        }
    }

    public static boolean fitsDecoderLimit(int width, int height) {
        long imageSize = (long) width * height;
        // Picks one pixel ceiling from the best recorded result: 8,847,360 with 2160p-to-1080p,
        // 2,088,960 (1920 x 1088) with 1080p or 720p, and 921,600 (1280 x 720) otherwise. A 1920 x
        // 1080 clip (2,073,600 pixels) passes on a 720p-only device and fails when nothing is
        // recorded true.
        if (getInstance().isUhdTo1080Supported()) {
            return (imageSize <= (4096L * 2160L));
        }

        if (getInstance().is1080Supported()) {
            return (imageSize <= (1920L * 1088L));
        }

        if (getInstance().is720Supported()) {
            return (imageSize <= (1920L * 1088L));
        }

        return (imageSize <= (1280L * 720L));
    }

    public static int getUhdMainFhdPipTrackCount() {
        return getInstance().store.getUhdMainFhdTrackCount();
    }

    public static boolean exceedsFhdPixels(int width, int height) {
        // Compares against 1920 x 1088 = 2,088,960, so 1920 x 1080 does not exceed it while 2560 x
        // 1440 (3,686,400) does.
        return (long) width * height > (1920L * 1088L);
    }

    public static boolean exceedsPipLimit(int width, int height) {
        long imageSize = (long) width * height;
        // Anything above 2,088,960 pixels is over the limit whatever the device supports.
        if (imageSize > (1920L * 1088L)) {
            return true;
        }

        // Any 1080p output path accepts everything up to that ceiling.
        if (canEncodeTo1080()) {
            return false;
        }

        // Otherwise only a 720p-capable device applies the 921,600 bound. On such a device 1280 x
        // 1024 (1,310,720) is over the limit, yet a device with no true 720p result returns false
        // for the same size.
        return canEncode720p() && (imageSize > (1280L * 720L));
    }

    public static int getPipTrackCount(TimelineEditor.PipResolution type) {
        // Each type reads its own count through clampTrackCount, so the result never exceeds 3.
        // Any unlisted type, including PIP_NONE, yields 0.
        if (type == TimelineEditor.PipResolution.PIP_FHD) {
            return getInstance().store.getFhdTrackCount();
        } else if (type == TimelineEditor.PipResolution.PIP_4K) {
            return getInstance().store.getUhdTrackCount();
        } else if (type == TimelineEditor.PipResolution.MAIN_UHD_PIP_FHD) {
            return getInstance().store.getUhdMainFhdTrackCount();
        }

        return 0;
    }

    public static void setBgmQueryTime(long time) {
        getInstance().store.setBgmQueryTime(time);
    }

    public static void setDzQueryTime(long time) {
        getInstance().store.setDzQueryTime(time);
    }

    public static void setFhdVideoTrackCount(int count) {
        getInstance().store.setFhdTrackCount(count);
    }

    public static void setLatestCheckedPipCapability(String capability) {
        getInstance().store.setLatestCheckedPipCapability(capability);
    }

    public static void setLaunchType(String launchType) {
        getInstance().store.setLaunchType(launchType);
    }

    public static void setMemorySize(long size) {
        getInstance().store.setMemorySize(size);
    }

    public static void setInterstitialDialogTime(long time) {
        getInstance().store.setInterstitialDialogTime(time);
    }

    public static void setMaxPipTrackCount(int count) {
        getInstance().store.setMaxPipTrackCount(count);
    }

    public static long getInterstitialDialogTime() {
        return getInstance().store.getInterstitialDialogTime();
    }

    public static void setMaxAudioTrackCount(int count) {
        getInstance().store.setMaxAudioTrackCount(count);
    }

    public static void setPipTrackType(TimelineEditor.PipResolution type) {
        // Stores the enum's integer value, which getPipTrackType decodes by number.
        getInstance().store.setPipTrackType(type.getValue());
    }

    public static void setPipTrackCount(TimelineEditor.PipResolution type, int count) {
        // Unlisted types are ignored, and counts are stored unclamped.
        if (type == TimelineEditor.PipResolution.PIP_FHD) {
            getInstance().store.setFhdTrackCount(count);
        } else if (type == TimelineEditor.PipResolution.PIP_4K) {
            getInstance().store.setUhdTrackCount(count);
        } else if (type == TimelineEditor.PipResolution.MAIN_UHD_PIP_FHD) {
            getInstance().store.setUhdMainFhdPipTrackCount(count);
        }
    }

    public static void setRawDecoderCountInfo(String info) {
        getInstance().store.setRawDecoderCountInfo(info);
    }

    public static void setUhdMainFhdPipTrackCount(int count) {
        getInstance().store.setUhdMainFhdPipTrackCount(count);
    }

    /**
     * post() runs onComplete on the main thread through CallbackRunner.
     */
    public static abstract class DetectionCallback {
        public DetectionCallback() { }

        public abstract void onComplete();

        /**
         * Each detect method posts its callback directly on every path that does not start a
         * transcode, so the chain continues even when nothing is tested.
         */
        public void post() {
            App.runOnMainThread(new CallbackRunner(this));
        }
    }

    /**
     * Ends a whole detection run. runDetection calls it directly on early exits; otherwise it goes
     * to the timeout task and the chain's completion tasks.
     */
    public interface DoneCallback {
        void onDone();
    }

    public final void detect1080p60(DetectionCallback callback, DoneCallback doneCallback) {
        // The checks run in a fixed order: already recorded, prerequisite missing, skip counter,
        // asset missing. The skip counter advances only when the first two checks pass, because
        // shouldSkip stores a new count on every call.
        if (store.isFhd60EncodeSupported()) {
            Log.i(LOG_TAG, "1080p 60fps had been detected | result : " + store.is1080p60EncodeSupported());
            callback.post();
        } else if (!store.isFhdEncodeSupported()) {
            Log.i(LOG_TAG, "Skip 1080P 60fps detection. It does not support 1080p");
            callback.post();
        } else if (store.shouldSkip1080p60Detection()) {
            Log.i(LOG_TAG, "Skip 1080P 60fps detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/fhd60.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to 1080P 60fps detection.");
                callback.post();
            } else {
                Transcoder transcoder = createDetectorWithFps(testFd, 1920, 1080, 60, "Detecting 1080P 60fps...");
                // The listener gets the manager, the descriptor and the callback, so storing the
                // result and posting the callback are left to it. This method returns without
                // waiting.
                transcoder.setListener(new Detect1080p60fpsListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final void detect1080p(DetectionCallback callback, DoneCallback doneCallback) {
        // 1080p is tried only after 720p was recorded true.
        if (store.isFhdEncodeAllowed()) {
            Log.i(LOG_TAG, "1080p had been detected | result : " + store.isFhdEncodeSupported());
            callback.post();
        } else if (!store.is720EncodeSupported()) {
            Log.i(LOG_TAG, "Skip 1080p detection. It does not support 720p");
            callback.post();
        } else if (store.shouldSkip1080pDetection()) {
            Log.i(LOG_TAG, "Skip 1080P detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/testfhd.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to skip 1080P detection");
                callback.post();
            } else {
                Transcoder transcoder = createDetector(testFd, 1920, 1080, "Detecting 1080P...");
                transcoder.setListener(new Detect1080pListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final void detect2160pTo1080p(DetectionCallback callback, DoneCallback doneCallback) {
        if (store.isUhdTo1080Supported()) {
            Log.i(LOG_TAG, "2160p to 1080p had been detected | result : " + store.isUhdTo1080EncodeSupported());
            callback.post();
        } else if (!store.isFhdEncodeSupported()) {
            Log.i(LOG_TAG, "Skip 2160p to 1080p detection. It does not support 1080p");
            callback.post();
        } else if (store.shouldSkip2160pTo1080pDetection()) {
            Log.i(LOG_TAG, "Skip 2160P to 1080P detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/testuhd.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to skip 2160P to 1080P detection.");
                callback.post();
            } else {
                // Encodes the UHD clip to 1920 x 1080 at 30 fps, which is the 2160p-to-1080p path.
                Transcoder transcoder = createDetector(testFd, 1920, 1080, "Detecting 2160P to 1080P...");
                transcoder.setListener(new Detect2160pTo1080pListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final void detect2160p(DetectionCallback callback, DoneCallback doneCallback) {
        if (store.isUhdToUhdSupported()) {
            Log.i(LOG_TAG, "2160p had been detected | result : " + store.isUhdToUhdEncodeSupported());
            callback.post();
        } else if (!store.isUhdTo1080EncodeSupported()) {
            Log.i(LOG_TAG, "Skip 2160P detection. It does not support 2160p to 1080p");
            callback.post();
        } else if (!isLollipopOrLater()) {
            Log.i(LOG_TAG, "Skip 2160P detection. Device level is not enough.");
            callback.post();
        } else if (store.shouldSkip2160pDetection()) {
            Log.i(LOG_TAG, "Skip 2160P detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/testuhd.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to skip 2160P detection.");
                callback.post();
            } else {
                // Uses the same UHD clip as the downscale test, this time kept at 3840 x 2160.
                Transcoder transcoder = createDetector(testFd, 3840, 2160, "Detecting 2160P...");
                transcoder.setListener(new Detect2160pTo2160pListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final void detect2160p60(DetectionCallback callback, DoneCallback doneCallback) {
        if (store.isUhd60EncodeSupported()) {
            Log.i(LOG_TAG, "2160p 60fps had been detected | result : " + store.isUhd60Supported());
            callback.post();
        } else if (!store.isUhdToUhdEncodeSupported()) {
            Log.i(LOG_TAG, "Skip 2160P 60fps detection. It does not support 2160p");
            callback.post();
        } else if (store.shouldSkip2160p60Detection()) {
            Log.i(LOG_TAG, "Skip 2160P 60fps detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/uhd60.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to skip 2160P 60fps detection.");
                callback.post();
            } else {
                Transcoder transcoder = createDetectorWithFps(testFd, 3840, 2160, 60, "Detecting 2160P 60fps...");
                transcoder.setListener(new Detect2160p60fpsListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final void detect720p(DetectionCallback callback, DoneCallback doneCallback) {
        // The 720p test has no prerequisite, and it opens the chain when no legacy keys exist.
        if (store.is720pSupported()) {
            Log.i(LOG_TAG, "720p had been detected | result : " + store.is720EncodeSupported());
            callback.post();
        } else if (store.shouldSkip720pDetection()) {
            Log.i(LOG_TAG, "Skip 720P detection.");
            callback.post();
        } else {
            AssetFileDescriptor testFd = openTestAsset("video/testfhd.mp4");
            if (testFd == null) {
                Log.i(LOG_TAG, "Null fd to skip 720P detection.");
                callback.post();
            } else {
                // Reuses the FHD clip and encodes it down to 1280 x 720.
                Transcoder transcoder = createDetector(testFd, 1280, 720, "Detecting 720P...");
                transcoder.setListener(new Detect720pListener(this, testFd, callback));
                runWithTimeout(transcoder, doneCallback);
            }
        }
    }

    public final AssetFileDescriptor openTestAsset(String asset) {
        AssetFileDescriptor testFd = null;
        try {
            // Any failure, including a missing asset, is printed and turns into null. Each detect
            // method treats null as a reason to post its callback and move on.
            testFd = App.getAppResources().getAssets().openFd(asset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testFd;
    }

    public static Transcoder createDetector(AssetFileDescriptor assetFileDescriptor, int w, int h, String name) {
        // 30 fps is the frame rate for every test that is not a 60fps test.
        return createDetectorWithFps(assetFileDescriptor, w, h, 30, name);
    }

    public static Transcoder createDetectorWithFps(AssetFileDescriptor assetFileDescriptor, int w, int h, int fps, String name) {
        Transcoder transcoder = new Transcoder();
        // Logging follows App.isFlagFilePresent, and the output always goes to the shared test
        // transcode file.
        transcoder.enableLogging(App.isFlagFilePresent());
        transcoder.setOutputPath(getTestTranscodeFile().getAbsolutePath());
        transcoder.setInputAssetFd(assetFileDescriptor);
        transcoder.setOutputSize(w, h);
        transcoder.setTargetFrameRate(fps);
        transcoder.setName(name);
        return transcoder;
    }

    public static void runWithTimeout(Transcoder transcoder, DoneCallback doneCallback) {
        // Starts the transcode first, then arms a 15,000 ms timer that carries the done callback.
        // Each call creates its own named java.util.Timer, whose thread is not a daemon.
        transcoder.start();
        new Timer(transcoder.getName() + " Timer").schedule(new DetectTimeoutTask(transcoder, doneCallback), 15 * 1000);
    }

    public static void startDetection(DoneCallback callback) {
        // Routes to the shared instance.
        getInstance().runDetection(callback);
    }

    public final void runDetection(DoneCallback doneCallback) {
        // A recorded result for every encode mode, true or false, ends the run at once.
        if (store.isAllEncodeSupported()) {
            Log.i(LOG_TAG, "HasDetected before...");
            doneCallback.onDone();
            return;
        }

        Log.i(LOG_TAG, "Start detection...");

        File transcodeFile = getTestTranscodeFile();
        // An empty path from getTestTranscodeFile means no cache directory, so no test output
        // could be written.
        if ("".equals(transcodeFile.getPath())) {
            Log.w(LOG_TAG, "External storage is unavailable.");
            doneCallback.onDone();
            return;
        }

        if (store.isLegacyEncodeSupported()) {
            // Migrate the legacy preference keys, then start from the 2160p detection
            Log.i(LOG_TAG, "migrate preference before V3_16_1 ...");
            // Migration fills the 720p, 1080p and 2160p-to-1080p keys, and the chain then enters
            // at the 2160p test with a CleanupTask as its completion callback.
            store.migrateLegacyKeys();
            detect2160p(new CleanupTask(this, doneCallback, transcodeFile), doneCallback);
            return;
        }

        // Without legacy keys the chain starts at 720p. Its DeleteOutputTask completion callback
        // gets both the test file and the done callback.
        detect720p(new DeleteOutputTask(this, doneCallback, transcodeFile), doneCallback);
    }

}
