/*
 * Probes at startup how many AVC video decoders, each paired with an AAC audio decoder, the device
 * can hold at once, and turns the result into picture-in-picture track limits stored through
 * DeviceCapabilityManager. doInBackground first decides from isQualified and the detection status
 * in CapabilityStore whether to probe. A probe runs countDecoders, then chooseBestDecoders, which
 * opens decoders per PipTrack through createDecodersWithMaster or createDecodersSimple, all built
 * on createDecoder. The status is set to NOT_PASS_YET before codecs are opened and to PASS
 * afterwards. onPostExecute sends one crash report while the status still reads NOT_PASS_YET, then
 * records HAD_SENT_ERROR_REPORT.
 */
package app.splash.callbacks;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.account.AccountState;
import app.diagnostics.MemoryMonitor;
import app.diagnostics.StringUtils;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.produce.CrashReportSender;
import app.render.StorageUtils;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PipDecoderDetectTask extends ListenerAsyncTask {
    public static final String TAG = "d";

    /**
     * Detection status kept as an int in CapabilityStore; getValue gives the number that is stored
     * and compared.
     */
    enum DetectState {
        NEVER_INVOKE(0),
        NOT_PASS_YET(1),
        PASS(2),
        HAD_SENT_ERROR_REPORT(3);

        public int value;

        DetectState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final Context context;
    public final DeviceCapabilityManager.CapabilityStore detectState;
    /**
     * minDecoderCount is the per-track count a track needs before chooseBestDecoders adopts it.
     * maxDecoderCount caps createDecodersWithMaster's result at 5, that is 3 PiP decoders plus the
     * master and production decoders.
     */
    public final int minDecoderCount = 3;
    public final int maxDecoderCount = 5;
    public final int minTrackCount = 1;
    public final int defaultTrackCount = 1;
    /**
     * Video decoders with these names are rejected in createDecoder, so they never add to a count.
     */
    public final Set<String> blacklistedCodecs = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "OMX.google.h264.decoder",
            "OMX.ffmpeg.h264.decoder")));

    public PipDecoderDetectTask(Context context) {
        this.context = context;
        this.detectState = new DeviceCapabilityManager.CapabilityStore();
    }

    @Override
    public Void doInBackground(Void... params) {
        // Re-check the Pip decoder count when the last check was made by another app version
        boolean restart = false;
        // A restart only applies when PiP extra is enabled but the device is not whitelisted, and
        // only when the stored checked version differs from the current version name.
        if (detectState.isPipVideoExtraEnabled() && ! detectState.isPipVideoEnabled()) {
            if (!App.getVersionName().equals(DeviceCapabilityManager.getLatestCheckedPipCapability())) {
                    restart = true;
            }
        }
        long memorySize = DeviceCapabilityManager.getMemorySize();
        // Zero means no size has been stored yet. Total memory from ActivityManager is stored and
        // then read back, so the checks below use the stored value.
        if (memorySize == 0) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            DeviceCapabilityManager.setMemorySize(memoryInfo.totalMem);
            memorySize = DeviceCapabilityManager.getMemorySize();
        }
        boolean qualified = isQualified(memorySize);

        String purchasedInfo = null;
        // purchasedInfo records why PiP is or could be on, checked in priority order. A null value
        // leaves the Purchased parameter out of the report below.
        if (detectState.isPipVideoEnabled()) {
            Log.v(TAG, "Device in white list.");
            purchasedInfo = "InList ";
        } else if (detectState.isPipVideoExtraEnabled()) {
            Log.v(TAG, "PiP video was enabled before.");
            purchasedInfo = "Detected ";
        } else if (qualified) {
            Log.v(TAG, "Qualified device.");
            purchasedInfo = "Qualified ";
        } else {
            Log.v(TAG, "Not qualified device.");
            purchasedInfo = null;
        }

        // Probing runs when the status is NEVER_INVOKE, on a restart, or when extra is off and the
        // status is PASS. Example: status NOT_PASS_YET with extra off gives false, and restart is
        // false too because it needs extra on. The probe is skipped and onPostExecute reports
        // instead.
        boolean detect = ((!detectState.isPipVideoExtraEnabled() && !needsDetection())
                || restart || isNeverInvoked()) ? true : false;
        String availableDecoder = null;
        DecoderResult decoderResult = null;
        if (qualified && detect) {
            // Set before any codec is opened, so the status keeps reading NOT_PASS_YET unless PASS
            // is reached below.
            detectState.setDetectionRuleStatus(DetectState.NOT_PASS_YET.getValue());

            // Number of 1080p pairs that could be held running together, from 0 to 6.
            int track_1080_count = countDecoders();
            ArrayList<PipTrack> tracks = getPipTracks();
            // Any exception while probing the tracks is treated the same as finding no best mode.
            try {
                decoderResult = chooseBestDecoders(tracks);
            } catch (Exception e) {
                decoderResult = null;
            }
            // The best mode is the PiP type that chooseBestDecoders adopted. The report string
            // takes the form count>=3, for example 5>=3.
            if (decoderResult != null && decoderResult.getBestMode() != TimelineEditor.PipResolution.PIP_NONE) {
                availableDecoder = decoderResult.getTrackCount(decoderResult.getBestMode()) + ">=" + minDecoderCount;
                Log.i(TAG, "PiP video is enabled: " + availableDecoder);
                detectState.enablePipVideoExtra();
                DeviceCapabilityManager.setPipTrackType(decoderResult.getBestMode());
                for (PipTrack track: tracks) {
                    // Each track's count includes the master and production decoders, so two are
                    // taken off; 1 becomes 2, and negatives become 0. Example:
                    // createDecodersSimple opening 7 pairs gives 3, minus 2 is 1, stored as 2.
                    // This loop only ever raises a stored count.
                    int decoderCount = decoderResult.getTrackCount(track.getDecoderType()).get() - 1 - 1;
                    if (decoderCount == 1) {
                        decoderCount = 2;
                    } else if (decoderCount < 0) {
                        decoderCount = 0;
                    }
                    if (decoderCount > DeviceCapabilityManager.getPipTrackCount(track.getDecoderType())) {
                        DeviceCapabilityManager.setPipTrackCount(track.getDecoderType(), decoderCount);
                    }
                }
                // Two or more FHD video tracks imply at least two UHD-main, FHD-PiP tracks.
                if (DeviceCapabilityManager.getFhdVideoTrackCount() >= 2
                        && DeviceCapabilityManager.getUhdMainFhdPipTrackCount() < 2) {
                    DeviceCapabilityManager.setUhdMainFhdPipTrackCount(2);
                }
                availableDecoder += " (Enable)";
            }
            // Six running 1080p pairs, the cap in countDecoders, set a floor of 2 on both track
            // counts and enable PiP extra, even when no best mode was found.
            if (track_1080_count == 6) {
                if (DeviceCapabilityManager.getFhdVideoTrackCount() < 2) {
                    DeviceCapabilityManager.setFhdVideoTrackCount(2);
                }
                if (DeviceCapabilityManager.getUhdMainFhdPipTrackCount() < 2) {
                    DeviceCapabilityManager.setUhdMainFhdPipTrackCount(2);
                }
                if (!detectState.isPipVideoExtraEnabled()) {
                    detectState.enablePipVideoExtra();
                }
            }
            // Devices that isCapableDevice accepts get the same floor and PiP extra, whatever the
            // probe found.
            if (isCapableDevice()) {
                if (DeviceCapabilityManager.getFhdVideoTrackCount() < 2) {
                    DeviceCapabilityManager.setFhdVideoTrackCount(2);
                }
                if (DeviceCapabilityManager.getUhdMainFhdPipTrackCount() < 2) {
                    DeviceCapabilityManager.setUhdMainFhdPipTrackCount(2);
                }
                if (!detectState.isPipVideoExtraEnabled()) {
                    detectState.enablePipVideoExtra();
                }
            }
            // Only reached when every probe step above returns without throwing.
            detectState.setDetectionRuleStatus(DetectState.PASS.getValue());
        }

        // Runs whether or not a probe happened: when both checks pass, it raises the PiP and audio
        // track maxima to 9 and 2.
        if (DeviceCapabilityManager.isMemoryAbove2GB() && DeviceCapabilityManager.isPipAvailable()) {
            DeviceCapabilityManager.setMaxPipTrackCount(9);
            DeviceCapabilityManager.setMaxAudioTrackCount(2);
        }
        // Storing the current version lets the restart check above tell when a later run comes
        // from another version.
        DeviceCapabilityManager.setLatestCheckedPipCapability(App.getVersionName());
        String featureState = getPurchaseLabel();
        HashMap<String, String> eventParams = new HashMap<>();
        // Decoder analytics are logged only after a best mode was found. The two codec texts are
        // the last opened video decoder's name and, from API 23 on, its maximum instance count;
        // below API 23 the second text is null.
        if (!StringUtils.isEmpty(availableDecoder)) {
            eventParams.put("Available_Decoders", availableDecoder);
            if (decoderResult != null) {
                Analytics.logEvent("Detect", "PiP+_Decoders", availableDecoder, decoderResult.getCodecNames(decoderResult.getBestMode())[0], decoderResult.getCodecNames(decoderResult.getBestMode())[1]);
            }
        }
        if (!StringUtils.isEmpty(purchasedInfo)) {
            // Example: "Qualified " plus "(Purchased)" gives "Qualified (Purchased)".
            eventParams.put("Purchased", purchasedInfo + featureState);
            Analytics.reportError("Detect", "PiP+_Purchased", purchasedInfo);
        }
        eventParams.put("Feature_State", featureState);
        Analytics.reportError("Detect", "PiP+_Feature", featureState);
        FlurryAnalytics.logEventWithParams("PiP_Video_Detection", eventParams);
        return null;
    }

    /**
     * Activation status takes precedence over in-app purchase state. When neither is supported,
     * the label is "(Unknown)".
     */
    public final String getPurchaseLabel() {
        String featureState;
        if (AccountState.isActivationSupported()) {
            if (AccountState.isActivated()) {
                featureState = "(Activated)";
            } else {
                featureState = "(Inactivate)";
            }
        } else if (IapManager.isIapUpgradeEnabled()) {
            if (IapManager.isUpgradeUnlocked()) {
                featureState = "(Purchased)";
            } else if (IapManager.getInstance().hasActiveSubscription()) {
                featureState = "Subscribed";
            } else {
                featureState = "(NotPurchased)";
            }
        } else {
            featureState = "(Unknown)";
        }
        return featureState;
    }

    public final boolean hadSentErrorReport() {
        return detectState.getDetectionRuleStatus() == DetectState.HAD_SENT_ERROR_REPORT.getValue();
    }
    /**
     * Chooses createDecodersWithMaster over createDecodersSimple and triggers the track floor in
     * doInBackground. The storage test compares StorageUtils.getTotalGb against 8.
     */
    public final boolean isCapableDevice() {
        return DeviceCapabilityManager.isMemoryAbove3GB()
                && (StorageUtils.getTotalGb() >= 8);
    }

    public final boolean isNeverInvoked() {
        return detectState.getDetectionRuleStatus() == DetectState.NEVER_INVOKE.getValue();
    }

    public final boolean isNotPassYet() {
        return detectState.getDetectionRuleStatus() == DetectState.NOT_PASS_YET.getValue();
    }

    /**
     * True after a probe that did not reach PASS, whether or not a report was sent. doInBackground
     * then skips probing unless a restart applies.
     */
    public final boolean needsDetection() {
        return isNotPassYet() || hadSentErrorReport();
    }

    public final void sendErrorReport() {
        CrashReportSender crashReportSender = new CrashReportSender(App.getVersionNameOrEmpty());
        crashReportSender.sendReport(context);
    }

    /**
     * Opens 1080p pairs that are kept running until one fails or six are held, storing the count
     * after each success so the recorded count follows the last pair that opened. Every pair is
     * then released and memory trimmed before the pause.
     */
    public final int countDecoders() {
        ArrayList<CodecPair> temp = new ArrayList<>();
        do {
            CodecPair codec = createDecoder(1920, 1080, true);
            if (codec == null) {
                break;
            }
            temp.add(codec);
            detectState.setRecordedDecoderCountRule1(temp.size());
        } while (temp.size() < 6);
        int result = temp.size();
        for (CodecPair codecPair : temp) {
            codecPair.release();
        }
        temp.clear();
        MemoryMonitor.trimMemory();
        // wait 200ms after releasing the codecs
        SystemClock.sleep(200);
        return result;
    }

    /**
     * Opens pairs in a fixed order until one fails or six are held: the master size first, then a
     * production decoder, then secondary-size pairs counted as PiP decoders. The PiP count is
     * capped at maxDecoderCount - 2, and the result is set to that plus 2. Example: six pairs give
     * 4 PiP, capped to 3, so 5; a failing master gives 2.
     */
    public final String[] createDecodersWithMaster(AtomicInteger decoderCount, PipTrack track) {
        ArrayList<CodecPair> temp = new ArrayList<>();
        CodecPair codec = null;
        boolean created_master = false;
        boolean created_production = false;
        int availablePipTrackCount = 0;
        do {
            if (!created_master) {
                codec = createDecoder(track.getWidth(), track.getHeight(), false);
                created_master = true;
                Log.v(TAG, "create decoder for master track: " + track.getLabel());
            } else if (!created_production) {
                // The production decoder is UHD where 2160p encoding is reported, and FHD
                // otherwise.
                if (DeviceCapabilityManager.canEncode2160p()) {
                    codec = createDecoder(3840, 2160, false);
                    Log.v(TAG, "create UHD decoder for production.");
                } else {
                    codec = createDecoder(1920, 1080, false);
                    Log.v(TAG, "create FHD decoder for production.");
                }
                created_production = true;
            } else {
                codec = createDecoder(track.getSecondaryWidth(), track.getSecondaryHeight(), false);
                if (codec != null) {
                    availablePipTrackCount++;
                }
                Log.v(TAG, "create decoder for pip track: " + track.getLabel());
            }
            if (codec == null) {
                break;
            }
            temp.add(codec);
            detectState.setRecordedDecoderCountRule2(temp.size());
        } while (temp.size() < 6);
        int result = temp.size();
        String[] codecNames = new String[2];
        // Names come from the last pair that opened; when none opened, both entries stay null.
        if (result > 0) {
            CodecPair lastCodec = temp.get(result - 1);
            codecNames[0] = lastCodec.videoCodec.getName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                codecNames[1] = "Max: " + lastCodec.videoCodec.getCodecInfo().getCapabilitiesForType("video/avc").getMaxSupportedInstances();
            }

        }
        for (CodecPair codecPair : temp) {
            codecPair.release();
        }
        temp.clear();
        MemoryMonitor.trimMemory();
        // wait 200ms after releasing the codecs
        SystemClock.sleep(200);
        availablePipTrackCount = availablePipTrackCount > maxDecoderCount - 2 ? maxDecoderCount - 2 : availablePipTrackCount;
        Log.v(TAG, "created decoder counts for PiPTrack: " + availablePipTrackCount);
        decoderCount.set(availablePipTrackCount + 2);
        return codecNames;
    }

    /**
     * The FHD main with FHD PiP track is always included; UHD main with FHD PiP is added only
     * where 2160-to-1080 encoding is reported. Both PiP types are PIP_FHD, so any adopted best
     * mode is PIP_FHD.
     */
    public final ArrayList<PipTrack> getPipTracks() {
        PipTrack fhdTrack = new PipTrack(TimelineEditor.PipResolution.PIP_FHD, TimelineEditor.PipResolution.PIP_FHD);
        ArrayList<PipTrack> tracks = new ArrayList<>();
        tracks.add(fhdTrack);
        if (DeviceCapabilityManager.canEncode2160To1080()) {
            PipTrack uhdTrack = new PipTrack(TimelineEditor.PipResolution.PIP_4K, TimelineEditor.PipResolution.PIP_FHD);
            tracks.add(uhdTrack);
        }
        return tracks;
    }

    /**
     * Probes each track and keeps the counter of the last adopted track in the local
     * maxDecoderCount, which shadows the field. A track is adopted if it is the first to reach
     * minDecoderCount, or if it reaches it and matches or beats 5 or the adopted count. Example:
     * FHD with 5 is adopted; UHD with 4 afterwards is not, since 4 is below both 5 and 5.
     */
    public final DecoderResult chooseBestDecoders(ArrayList<PipTrack> tracks) {
        AtomicInteger maxDecoderCount = new AtomicInteger(0);
        DecoderResult result = new DecoderResult();
        String recordedDecoderCounts = "";
        for (PipTrack track: tracks) {
            AtomicInteger decoderCount = new AtomicInteger(0);
            String[] codecNames;
            if (isCapableDevice()) {
                codecNames = createDecodersWithMaster(decoderCount, track);
            } else {
                codecNames = createDecodersSimple(decoderCount, track);
            }
            // The raw info string doubles each count, for example "PIP_FHD: 10; " for a count of
            // 5.
            int recordCount = decoderCount.get() * 2;
            recordedDecoderCounts += track.getLabel() + ": " + Integer.toString(recordCount) + "; ";
            // Keys come from getDecoderType, the same keys doInBackground reads back for each
            // track.
            result.putTrackCount(track.getDecoderType(), decoderCount);
            result.putCodecNames(track.getDecoderType(), codecNames);
            boolean canDecreaseResolution =
                    result.getBestMode() == TimelineEditor.PipResolution.PIP_NONE
                            && decoderCount.get() >= minDecoderCount;
            boolean increaseDecoderCount = decoderCount.get() >= minDecoderCount
                    && (decoderCount.get() >= this.maxDecoderCount
                        || decoderCount.get() >= maxDecoderCount.get());
            if (canDecreaseResolution || increaseDecoderCount) {
                result.setBestMode(track.getSecondaryType());
                maxDecoderCount = decoderCount;
            }
        }
        DeviceCapabilityManager.setRawDecoderCountInfo(recordedDecoderCounts);
        return result;
    }

    /**
     * Returns false, which skips the probe, when the store already holds a PiP verdict, when FHD
     * encoding is not reported, or when memory is below the fixed byte threshold.
     */
    public final boolean isQualified(long memorySize) {
        Log.v(TAG, "is qualified?");
        if (detectState.hasPipVideo()) {
            if (detectState.isPipVideoEnabled()) {
                Log.d(TAG, "  - it already supports PiP video");
            } else {
                Log.d(TAG, "  - it's in PiP video black list, skip detect.");
            }
            return false;
        }

        if (!DeviceCapabilityManager.canEncodeTo1080()) {//Skip detection of PiP+
            Log.d(TAG, "  - it cannot do FHD transcoding");
            return false;
        }
        Log.v(TAG, "  - it supports FHD transcoding");

        if (memorySize < 1782579200) {//Skip detection of PiP+
            Log.d(TAG, "  - its memory is too small: " + StringUtils.formatBytes(memorySize));
            return false;
        }
        Log.v(TAG, "  - its memory is large enough: " + StringUtils.formatBytes(memorySize));

        Log.d(TAG, "  - qualified!");
        return true;
    }

    /**
     * Works like createDecodersWithMaster but keeps no separate PiP count. Pairs open until one
     * fails or getMaxCount is reached, and the result is half the pairs, rounded down. Example: 7
     * pairs give 3, 10 give 5, 1 gives 0.
     */
    public final String[] createDecodersSimple(AtomicInteger decoderCount, PipTrack track) {
        ArrayList<CodecPair> temp = new ArrayList<>();
        CodecPair codec = null;
        boolean created_master = false;
        boolean created_production = false;
        do {
            if (!created_master) {
                codec = createDecoder(track.getWidth(), track.getHeight(), false);
                created_master = true;
            } else if (!created_production) {
                if (DeviceCapabilityManager.canEncode2160p()) {
                    codec = createDecoder(3840, 2160, false);
                } else {
                    codec = createDecoder(1920, 1080, false);
                }
                created_production = true;
            } else {
                codec = createDecoder(track.getSecondaryWidth(), track.getSecondaryHeight(), false);
            }
            if (codec == null) {
                break;
            }
            temp.add(codec);
            detectState.setRecordedDecoderCountRule2(temp.size());
        } while (temp.size() < track.getMaxCount());
        int result = temp.size();
        String[] codecNames = new String[2];
        if (result > 0) {
            CodecPair lastCodec = temp.get(result - 1);
            codecNames[0] = lastCodec.videoCodec.getName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                codecNames[1] = "Max: " + lastCodec.videoCodec.getCodecInfo().getCapabilitiesForType("video/avc").getMaxSupportedInstances();
            }

        }
        for (CodecPair codecPair : temp) {
            codecPair.release();
        }
        temp.clear();
        MemoryMonitor.trimMemory();
        // wait 200ms after releasing the codecs
        SystemClock.sleep(200);
        decoderCount.set(result / 2);
        return codecNames;
    }

    /**
     * Opens an AAC 48 kHz stereo decoder and an AVC decoder of the given size, both configured
     * without a surface. With keepCodec both stay started; otherwise they come back stopped but
     * not released. Any failure releases what was made and returns null, which ends the callers'
     * loops.
     */
    public final CodecPair createDecoder(int width, int height, boolean keepCodec) {
        MediaCodec audioCodec = null;
        MediaCodec videoCodec = null;
        boolean needStopAudio = false;
        boolean needStopVideo = false;

        try {
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
            audioCodec = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
            audioCodec.configure(audioFormat, null, null, 0);
            audioCodec.start();
            needStopAudio = true;

            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            videoCodec = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            videoCodec.configure(videoFormat, null, null, 0);
            // The name is only known after creation, so a listed codec is dropped by throwing into
            // the cleanup path.
            String codecName = videoCodec.getName();
            if (blacklistedCodecs.contains(codecName)) {
                throw new IllegalStateException("Abandon codec: " + codecName);
            }
            videoCodec.start();
            needStopVideo = true;
            // without keepCodec the pair is returned stopped
            if (!keepCodec) {
                audioCodec.stop();
                needStopAudio = false;
                videoCodec.stop();
                needStopVideo = false;
            }
            return new CodecPair(audioCodec, videoCodec);
        } catch(Exception ignored) { }

        // The needStop flags mark codecs that were started and not yet stopped, so only those are
        // stopped before release.
        if (audioCodec != null) {
            if (needStopAudio) {
                try {
                    audioCodec.stop();
                } catch (IllegalStateException ignored) { }
            }
            try {
                audioCodec.release();
            } catch (IllegalStateException ignored) { }
        }
        if (videoCodec != null) {
            if (needStopVideo) {
                try {
                    videoCodec.stop();
                } catch (IllegalStateException ignored) { }
            }
            try {
                videoCodec.release();
            } catch (IllegalStateException ignored) { }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // The listener is notified first. At most one report is sent, because after sending, the
        // HAD_SENT_ERROR_REPORT status makes later runs return here.
        super.onPostExecute(result);
        if (detectState.getDetectionRuleStatus() == DetectState.HAD_SENT_ERROR_REPORT.getValue()) {
            return;
        }
        if (detectState.getDetectionRuleStatus() == DetectState.NOT_PASS_YET.getValue()) {
            sendErrorReport();
            detectState.setDetectionRuleStatus(DetectState.HAD_SENT_ERROR_REPORT.getValue());
        }
    }

    /**
     * Holds one audio and one video decoder opened together. release stops and then releases each
     * one, and ignoring IllegalStateException lets release go on for pairs that createDecoder
     * already stopped.
     */
    private static class CodecPair {
        public final MediaCodec audioCodec;
        public final MediaCodec videoCodec;

        public CodecPair(MediaCodec audioCodec, MediaCodec videoCodec) {
            this.audioCodec = audioCodec;
            this.videoCodec = videoCodec;
        }

        public void release() {
            try {
                audioCodec.stop();
            } catch (IllegalStateException ignored) { }
            try {
                audioCodec.release();
            } catch (IllegalStateException ignored) { }
            try {
                videoCodec.stop();
            } catch (IllegalStateException ignored) { }
            try {
                videoCodec.release();
            } catch (IllegalStateException ignored) { }
        }
    }

    /**
     * Pairs a main resolution with a PiP resolution: the main size drives the master decoder, and
     * the PiP size drives the PiP decoders. Sizes come from a table holding only PIP_FHD and
     * PIP_4K.
     */
    private static class PipTrack {
        public final TimelineEditor.PipResolution primaryType;
        public final TimelineEditor.PipResolution secondaryType;
        public final HashMap<TimelineEditor.PipResolution, HashMap<String, Integer>> sizeTable;
        public PipTrack(TimelineEditor.PipResolution mainTrack, TimelineEditor.PipResolution pipTrack) {
            this.primaryType = mainTrack;
            this.secondaryType = pipTrack;
            sizeTable = new HashMap<>();
            HashMap<String, Integer> track1920x1080 = new HashMap<>();
            track1920x1080.put("width", 1920);
            track1920x1080.put("height", 1080);
            track1920x1080.put("maxCount", 10);
            HashMap<String, Integer> track3840x2160 = new HashMap<>();
            track3840x2160.put("width", 3840);
            track3840x2160.put("height", 2160);
            track3840x2160.put("maxCount", 10);
            sizeTable.put(TimelineEditor.PipResolution.PIP_FHD, track1920x1080);
            sizeTable.put(TimelineEditor.PipResolution.PIP_4K, track3840x2160);
        }
        public int getHeight() {
            return sizeTable.get(primaryType).get("height");
        }

        public int getWidth() {
            return sizeTable.get(primaryType).get("width");
        }

        public int getMaxCount() {
           return sizeTable.get(secondaryType).get("maxCount");
        }

        public int getSecondaryHeight() {
            return sizeTable.get(secondaryType).get("height");
        }

        public TimelineEditor.PipResolution getSecondaryType() {
            return secondaryType;
        }

        public int getSecondaryWidth() {
            return sizeTable.get(secondaryType).get("width");
        }

        /**
         * Gives the key for this track in DecoderResult: FHD main gives PIP_FHD, and UHD main with
         * FHD PiP gives MAIN_UHD_PIP_FHD.
         */
        public TimelineEditor.PipResolution getDecoderType() {
            if (primaryType == TimelineEditor.PipResolution.PIP_FHD) {
                return TimelineEditor.PipResolution.PIP_FHD;
            } else if (secondaryType == TimelineEditor.PipResolution.PIP_FHD) {
                return TimelineEditor.PipResolution.MAIN_UHD_PIP_FHD;
            } else {
                return TimelineEditor.PipResolution.PIP_4K;
            }
        }

        public String getLabel() {
            if (primaryType == TimelineEditor.PipResolution.PIP_FHD) {
                return "PIP_FHD";
            } else if (secondaryType == TimelineEditor.PipResolution.PIP_FHD) {
                return "MAIN_UHD_PIP_FHD";
            } else {
                return "PIP_4K";
            }
        }
    }

    /**
     * Per-probe results keyed by decoder type. bestMode stays PIP_NONE until chooseBestDecoders
     * adopts a track, and the stored AtomicIntegers are the callers' own counters.
     */
    private static class DecoderResult {
        public TimelineEditor.PipResolution bestMode;
        public HashMap<TimelineEditor.PipResolution, AtomicInteger> pipTrackCount;
        public HashMap<TimelineEditor.PipResolution, String[]> codecInfoTexts;
        public DecoderResult() {
            bestMode = TimelineEditor.PipResolution.PIP_NONE;
            pipTrackCount = new HashMap<>();
            codecInfoTexts = new HashMap<>();
        }

        public TimelineEditor.PipResolution getBestMode() {
            return bestMode;
        }

        public String[] getCodecNames(TimelineEditor.PipResolution bestMode) {
            return codecInfoTexts.get(bestMode);
        }

        public void setBestMode(TimelineEditor.PipResolution bestMode) {
            this.bestMode = bestMode;
        }

        public AtomicInteger getTrackCount(TimelineEditor.PipResolution resolution) {
            return pipTrackCount.get(resolution);
        }

        public void putTrackCount(TimelineEditor.PipResolution resolution, AtomicInteger count) {
            pipTrackCount.put(resolution, count);
        }
        public void putCodecNames(TimelineEditor.PipResolution resolution, String[] codecInfoText) {
            codecInfoTexts.put(resolution, codecInfoText);
        }
    }
}
