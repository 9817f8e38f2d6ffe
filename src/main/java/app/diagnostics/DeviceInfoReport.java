/*
 * Builds a plain-text diagnostics report, DeviceInfo.txt, in the cache folder. writeAllInfo writes
 * the device build properties first, replacing any older report. It then appends purchase state,
 * capability results, the platform's decoder list and the raw /proc/cpuinfo text. Each section
 * opens with a "======" heading line, and all but the CPU section end with an empty line. The
 * capability section reads the shared capabilities store and the current PiP session at the moment
 * it is written.
 */
package app.diagnostics;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import app.iap.DeviceCapabilityManager;
import app.iap.IapManager;
import app.iap.ProUtil;
import app.timeline.TimelineEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoReport {
    /**
     * Static store read only for the two recorded decoder-count lines; this class never writes to
     * it.
     */
    public static DeviceCapabilityManager.CapabilityStore capabilities = new DeviceCapabilityManager.CapabilityStore();

    /**
     * Returns null, with nothing written, when the cache folder lookup yields null.
     */
    public static File getReportFile(Context context) {
        return writeAllInfo(FileUtils.getCacheDirectory(context));
    }

    public static void writeCapabilityInfo(File file) {
        // Below Jelly Bean the section is left out entirely, so the file goes from purchase info
        // straight to decoder info.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("====== Capability Info =====");
        lines.add("Support UHD: " + DeviceCapabilityManager.canEncode2160p());
        lines.add("Support UHD To FHD: " + DeviceCapabilityManager.canEncode2160To1080());
        lines.add("Support FHD: " + DeviceCapabilityManager.canEncodeTo1080());
        lines.add("Support HD: " + DeviceCapabilityManager.canEncode720p());
        lines.add("Support FHD 60fps: " + DeviceCapabilityManager.canEncode1080p60());
        lines.add("Support UHD 60fps: " + DeviceCapabilityManager.canEncode2160p60());
        lines.add("Can enable Adv: " + ProUtil.isPremium());
        lines.add("Support Adv: " + ProUtil.canUseProFeatures());
        PipManager.PipSession session = PipManager.getSession();
        // Two label forms: with no session or an inactive one, the line reports extra PiP
        // availability; with an active session it reports that session's status under a different
        // label.
        if (session == null || !session.isActive()) {
            lines.add("Support PiP Video+: " + DeviceCapabilityManager.isPipExtraAvailable());
        } else {
            lines.add("Support PiP Video: " + session.getStatus());
        }
        lines.add("supportedMainUHDPiPFHDTrackCount: " + String.valueOf(DeviceCapabilityManager.getPipTrackCount(TimelineEditor.PipResolution.MAIN_UHD_PIP_FHD)));
        lines.add("supportedPiPFHDTrackCount: " + String.valueOf(DeviceCapabilityManager.getPipTrackCount(TimelineEditor.PipResolution.PIP_FHD)));
        lines.add("supportedPiPUHDTrackCount: " + String.valueOf(DeviceCapabilityManager.getPipTrackCount(TimelineEditor.PipResolution.PIP_4K)));
        lines.add("supportedMaxPiPTrackCount: " + String.valueOf(DeviceCapabilityManager.getMaxPipTrackCount()));
        lines.add("supportedMaxAudioTrackCount: " + String.valueOf(DeviceCapabilityManager.getMaxAudioTrackCount()));
        // Integer division by 1048576 (1024 × 1024) turns bytes into whole megabytes, rounding
        // down: 1,610,612,735 bytes prints 1535 MB.
        lines.add("memoryUsage: " + String.valueOf(DeviceCapabilityManager.getMemorySize() / 1048576L) + " MB");
        lines.add("rawDecoderCountInfo: " + DeviceCapabilityManager.getRawDecoderCountInfo());
        lines.add("currentCreatedDecodersNumberForRule1: " + capabilities.getRecordedDecoderCountRule1());
        lines.add("currentCreatedDecodersNumberForRule2: " + capabilities.getRecordedDecoderCountRule2());
        lines.add("");
        // Appends, keeping the device and purchase sections already in the file.
        FileUtils.writeLines(file, true, (String[]) lines.toArray(new String[lines.size()]));
    }

    public static void writeDecoderInfo(File file) {
        List<String> allInfo = new ArrayList();
        allInfo.add("====== Decoder Info =====");
        int codecsCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecsCount; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Encoders are skipped; each decoder's name line is followed by its supported MIME
            // types, indented four spaces, such as "    video/avc".
            if (!info.isEncoder()) {
                allInfo.add(info.getName());
                for (String type : info.getSupportedTypes()) {
                    allInfo.add("    " + type);
                }
            }
        }
        allInfo.add("");
        // Appended after the capability section, or after purchase info when that section was
        // skipped.
        FileUtils.writeLines(file, true, (String[]) allInfo.toArray(new String[allInfo.size()]));
    }

    public static void writeDeviceInfo(File file) {
        List<String> allInfo = new ArrayList();
        allInfo.add("====== Device Info =====");
        Map<String, String> infoSet = collectBuildProperties();
        for (String key : infoSet.keySet()) {
            allInfo.add(key + ": " + ((String) infoSet.get(key)));
        }
        allInfo.add("");
        // The device section starts a new file; all other sections are appended.
        FileUtils.writeLines(file, false, (String[]) allInfo.toArray(new String[allInfo.size()]));
    }

    public static void writePurchaseInfo(File file) {
        List<String> allInfo = new ArrayList();
        allInfo.add("====== Purchase Info =====");
        allInfo.add("isUpgraded: " + String.valueOf(IapManager.isUpgradeUnlocked()));
        allInfo.add("isSubscribing: " + String.valueOf(IapManager.getInstance().hasActiveSubscription()));
        allInfo.add("");
        FileUtils.writeLines(file, true, (String[]) allInfo.toArray(new String[allInfo.size()]));
    }

    /**
     * Order is required: writeDeviceInfo is the only section writer that overwrites, so it must
     * stay first or it would erase the sections written before it.
     */
    public static File writeAllInfo(File folder) {
        if (folder == null) {
            return null;
        }
        File file = new File(folder, "DeviceInfo.txt");
        writeDeviceInfo(file);
        writePurchaseInfo(file);
        writeCapabilityInfo(file);
        writeDecoderInfo(file);
        writeCpuInfo(file);
        return file;
    }

    public static Map<String, String> collectBuildProperties() {
        // LinkedHashMap keeps insertion order, so the device section prints keys in exactly this
        // order, SDK_INT first.
        Map<String, String> props = new LinkedHashMap();
        props.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        props.put("BOARD", Build.BOARD);
        props.put("BOOTLOADER", Build.BOOTLOADER);
        props.put("BRAND", Build.BRAND);
        props.put("CPU_ABI", Build.CPU_ABI);
        props.put("CPU_ABI2", Build.CPU_ABI2);
        props.put("DEVICE", Build.DEVICE);
        props.put("DISPLAY", Build.DISPLAY);
        props.put("HARDWARE", Build.HARDWARE);
        props.put("HOST", Build.HOST);
        props.put("ID", Build.ID);
        props.put("MANUFACTURER", Build.MANUFACTURER);
        props.put("MODEL", Build.MODEL);
        props.put("PRODUCT", Build.PRODUCT);
        props.put("SERIAL", Build.SERIAL);
        props.put("os.arch", System.getProperty("os.arch"));
        return props;
    }

    public static File writeCpuInfo(File file) {
        // The heading goes in at index 0 of the list readLines returns, so that list must accept
        // insertion; no closing empty line is added.
        List<String> lines = FileUtils.readLines(new File("/proc/cpuinfo"));
        lines.add(0, "====== CPU Info =====");
        FileUtils.writeLines(file, true, (String[]) lines.toArray(new String[lines.size()]));
        // Returns the same file it was given; writeAllInfo ignores the result.
        return file;
    }
}
