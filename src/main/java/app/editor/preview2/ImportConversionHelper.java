/*
 * Decides, for a unit imported onto a timeline track, whether it goes in unchanged, gets
 * transcoded to a supported size, or is refused. resolveImport routes by unit and track type to
 * chooseResolution, convertVideo or showPipLimitExceeded. chooseResolution either applies a choice
 * remembered in the activity's preferences or shows a dialog whose listeners lead to
 * applyOriginalResolution or convertToSupported. Most paths end by completing or failing the one
 * callback passed in. Conversions go through the single ConverterClient bound in the constructor,
 * which releaseConverter unbinds, and the chosen option is logged as an edit_high_res analytics
 * event.
 */
package app.editor.preview2;

import android.app.Activity;
import android.content.SharedPreferences;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.converter.stabilize.client.ConverterClient;
import app.converter.stabilize.model.ConverterFiles;
import app.converter.stabilize.model.ConverterRequest;
import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.editor.items.LibraryUnit;
import app.editor.items.VideoItem;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.timeline.TimelineEditor;
import app.ui.dialog.AdProgressDialog;
import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImportConversionHelper {
    public static final String TAG = "O";
    public final EditorPanel editor;
    public final ConverterClient converter;

    /**
     * The converter is bound as soon as the helper is built, so releaseConverter has to run once
     * the helper is no longer used.
     */
    public ImportConversionHelper(EditorPanel panel) {
        editor = panel;
        converter = createConverter(panel.editorActivity);
    }

    /**
     * The "PowerDirector" and "converted" names given here are also passed to each
     * ConverterRequest and to ConverterFiles.getOutputFile, so the request and the shown output
     * name use the same folder.
     */
    public static ConverterClient createConverter(Activity activity) {
        ConverterClient client = new ConverterClient(activity, "PowerDirector", "converted");
        client.bind();
        return client;
    }

    /**
     * Non-video units and audio tracks pass through unchanged. On the main video track only fully
     * fitted videos get the resolution choice. On PiP tracks the device memory decides the path. A
     * track of any other type notifies the callback of nothing.
     */
    public void resolveImport(LibraryUnit importedUnit, TimelineTrack track, TimelineEditor.PipResolution resolution, AsyncCallback<LibraryUnit, Void> callback) {
        if (!(importedUnit instanceof VideoItem)) {
            callback.notifyComplete(importedUnit);
        } else {
            VideoItem video = (VideoItem) importedUnit;
            if (track instanceof AudioClipUnit) {
                callback.notifyComplete(importedUnit);
            } else if (track instanceof VpTrack) {
                if (video.isFullyFitted()) {
                    chooseResolution(video, resolution, callback);
                } else {
                    callback.notifyComplete(importedUnit);
                }
            } else if (track instanceof PipTimelineController) {
                // On devices above 2GB, PIP_NONE refuses the import and PIP_FHD prompts for fitted
                // videos. Any other resolution value leaves the callback without an answer.
                if (DeviceCapabilityManager.isMemoryAbove2GB()) {
                    if (resolution == TimelineEditor.PipResolution.PIP_NONE) {
                        showPipLimitExceeded(callback);
                    } else if (resolution == TimelineEditor.PipResolution.PIP_FHD) {
                        if (video.isFullyFitted()) {
                            chooseResolution(video, resolution, callback);
                        } else {
                            callback.notifyComplete(importedUnit);
                        }
                    }
                } else if (editor.getTimelineState().getVideoEffectCount() > 0) {
                    showPipLimitExceeded(callback);
                } else if (video.isFullyFitted()) {
                    convertVideo(video, callback);
                } else {
                    callback.notifyComplete(importedUnit);
                }
            }
        }
    }

    /**
     * Fails the callback with null when the activity is not active for ads. Otherwise it uses a
     * remembered choice or asks the user through a ConfirmDialog.
     */
    public final void chooseResolution(VideoItem video, TimelineEditor.PipResolution resolution, AsyncCallback<LibraryUnit, Void> callback) {
        if (editor.editorActivity.isActiveForAds()) {
            // The PiP case is recognised from the resolution alone, so any call passing PIP_FHD
            // takes the PiP branch, whichever track the call came from.
            boolean isTrackForPip = resolution == TimelineEditor.PipResolution.PIP_FHD;
            SharedPreferences prefs = editor.editorActivity.getPreferences(0);
            // A remembered choice skips the dialog.
            if (!isTrackForPip) {
                // The master track remembers both answers, but the PiP key only short-cuts "Use
                // FHD". Any other stored value, or none, falls through to the dialog.
                String pref = prefs.getString("FragmentTagVideoConversion_ImportUHDToMaster", null);
                if ("Use UHD".equals(pref)) {
                    applyOriginalResolution(video, callback);
                    return;
                } else if ("Use FHD".equals(pref)) {
                    convertToSupported(video, callback);
                    return;
                }
            } else {
                String pref = prefs.getString("FragmentTagVideoConversion_ImportUHDToPiP", null);
                if ("Use FHD".equals(pref)) {
                    convertToSupported(video, callback);
                    return;
                }
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(App.getStringRes(R.string.convert_title));
            dialog.setContent(buildConvertDescription(video, resolution));
            // The use-original button gets a listener only for the master track. On PiP the third
            // slot stays null, so keeping the original size is not offered there.
            ImportUhdMasterClickListener uhdClick = isTrackForPip ? null :
                    new ImportUhdMasterClickListener(this, dialog, prefs, video, callback);
            dialog.setButtons(
                    new ImportUhdChoiceClickListener(this, dialog, prefs, isTrackForPip, video, callback),
                    null, uhdClick, new HighResDismissListener(this, callback, video));
            // The texts line up with the setButtons slots: the first button (OK) makes the convert
            // choice and the third keeps the original resolution.
            dialog.setButtonTextRes(R.string.btn_ok, null, R.string.btn_use_original, null);
            dialog.setShowHelpTip(true);
            dialog.show(editor.editorActivity.getFragmentManager(), "FragmentTagVideoConversion");
        } else {
            callback.notifyErrorWithNull();
        }
    }

    /**
     * Accepts the original file on devices above 2GB. On smaller devices, a UHD video on a
     * timeline that already holds an image effect is refused through an error dialog and logged
     * with status Option_Original[4KxPiP]. Every other case is accepted. When accepted, the video
     * is marked selected before the callback completes with it.
     */
    public final void applyOriginalResolution(VideoItem video, AsyncCallback<LibraryUnit, Void> callback) {
        if (DeviceCapabilityManager.isMemoryAbove2GB()) {
            video.setSelected(true);
            callback.notifyComplete(video);
            Map<String, String> params = new HashMap<>();
            params.put("forPiP", String.valueOf(video.installed));
            params.put("status", "Option_Original");
            FlurryAnalytics.logEventWithParams("edit_high_res", params);
        } else if (needsHighResConversion(video)) {
            showPipConversionError(video, callback);
            Map<String, String> params = new HashMap<>();
            params.put("forPiP", String.valueOf(video.installed));
            params.put("status", "Option_Original[4KxPiP]");
            FlurryAnalytics.logEventWithParams("edit_high_res", params);
        } else {
            video.setSelected(true);
            callback.notifyComplete(video);
            Map<String, String> params = new HashMap<>();
            params.put("forPiP", String.valueOf(video.installed));
            params.put("status", "Option_Original");
            FlurryAnalytics.logEventWithParams("edit_high_res", params);
        }
    }

    /**
     * The transcode runs asynchronously, so this analytics event is logged when the conversion
     * starts, before its result is known.
     */
    public final void convertToSupported(VideoItem video, AsyncCallback<LibraryUnit, Void> callback) {
        convertVideo(video, callback);
        Map<String, String> params = new HashMap<>();
        params.put("forPiP", String.valueOf(video.installed));
        params.put("status", "Option_Convert");
        FlurryAnalytics.logEventWithParams("edit_high_res", params);
    }

    // More pixels than 1920x1088 count as UHD.
    public final boolean needsHighResConversion(VideoItem video) {
        // For example, 3840x2160 gives 8_294_400 pixels, which is over the limit, so one image
        // effect already on the timeline makes this true. 1920x1080 gives 2_073_600 pixels and
        // never counts.
        return video.getWidth() * video.getHeight() > 2_088_960
                && editor.getTimelineState().getImageEffectCount() > 0;
    }

    /**
     * The callback is failed first, whether or not the dialog can be shown. The dialog only
     * informs the user and carries no callback.
     */
    public final void showPipLimitExceeded(AsyncCallback<LibraryUnit, Void> callback) {
        callback.notifyErrorWithNull();
        if (editor.editorActivity.isActiveForAds()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(App.getStringRes(R.string.convert_title_pip_exceeded));
            dialog.setContent(App.getStringRes(R.string.convert_failed_insert_any_videos));
            dialog.setButtons(new DismissClickListener(this, dialog), null, null, null);
            dialog.setCancelable(true);
            dialog.setButtonTextRes(R.string.btn_ok, null, null, null);
            dialog.show(editor.editorActivity.getFragmentManager(), "FragmentTagVideoConversion");
        }
    }

    /**
     * Unlike showPipLimitExceeded, this leaves the callback pending. It is answered by the OK
     * listener or by the cancel listener once the dialog is shown.
     */
    public final void showPipConversionError(VideoItem video, final AsyncCallback<LibraryUnit, Void> callback) {
        if (editor.editorActivity.isActiveForAds()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(App.getStringRes(R.string.convert_title));
            dialog.setContent(App.getStringRes(R.string.convert_failed_video_in_pip));
            dialog.setButtons(new DismissAndApplyClickListener(this, dialog, video, callback), null, null, null);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new CancelListener(this, callback));
            dialog.setButtonTextRes(R.string.btn_ok, null, null, null);
            dialog.show(editor.editorActivity.getFragmentManager(), "FragmentTagVideoConversion");
        }
    }

    /**
     * The source label is UHD or FHD by pixel count, and the target is FHD when the device can
     * encode 1080 and HD otherwise. For example, 3840x2160 on a 1080-capable device formats the
     * chosen template with the UHD and FHD labels. The UHD note is appended only when PiP is also
     * available.
     */
    public static String buildConvertDescription(VideoItem video, TimelineEditor.PipResolution resolution) {
        boolean isUhd = video.getWidth() * video.getHeight() > 2_088_960;
        String source = isUhd ? App.getStringRes(R.string.convert_uhd) : App.getStringRes(R.string.convert_fhd);
        String target = App.getStringRes(DeviceCapabilityManager.canEncodeTo1080()
                ? R.string.convert_fhd : R.string.convert_hd);
        int descRes = resolution == TimelineEditor.PipResolution.PIP_FHD
                ? R.string.convert_description_uhd_to_fhd : R.string.convert_description;
        String desc = App.getFormattedString(descRes, source, target);
        if (isUhd && DeviceCapabilityManager.isPipAvailable()) {
            desc += App.getStringRes(R.string.convert_description_uhd);
        }
        return desc;
    }

    /**
     * The progress dialog is shown and the decoder event dispatched synchronously before the
     * transcode request is sent. The dialog, tag and callback go to ConvertHighResTask, which
     * holds the conversion's result. PiP conversions get the " (PiP)" tag and no OK button.
     */
    public final void convertVideo(VideoItem video, AsyncCallback<LibraryUnit, Void> callback) {
        if (editor.editorActivity.isActiveForAds()) {
            AdProgressDialog dialog = new AdProgressDialog();
            dialog.setTitle(App.getStringRes(R.string.convert_title));
            String tag = video.installed ? " (PiP)" : "";
            setConvertDescription(dialog, video);
            bindConvertCallbacks(dialog, tag, callback);
            dialog.setOkVisible(!video.installed);
            dialog.setCancelEnabled(true);
            dialog.show(editor.editorActivity.getFragmentManager(), "FragmentTagVideoConversion");
            EventBus.dispatchNow(EventBus.EventType.SYSTEM_ENSURE_DECODER);
            int targetHeight = getTargetHeight(video);
            // The video's thumbnail name serves as the input path, the same path
            // setConvertDescription turns into the output file name.
            ConverterRequest request = new ConverterRequest.Builder("PowerDirector", "converted", video.getThumbnailName())
                    .setType(targetHeight)
                    .build();
            converter.transcode(request, new ConvertHighResTask(this, tag, callback, dialog, video));
        } else {
            callback.notifyErrorWithNull();
        }
    }

    /**
     * Videos over the PiP limit go to 1080, or to 720 when the device cannot encode 1080. Smaller
     * videos keep their shorter side: 1280x720 gives 720, and a portrait 720x1280 also gives 720.
     */
    public final int getTargetHeight(VideoItem video) {
        if (DeviceCapabilityManager.exceedsPipLimit(video.getWidth(), video.getHeight())) {
            if (!DeviceCapabilityManager.canEncodeTo1080()) {
                return 720;
            }
            return 1080;
        }
        return Math.min(video.getWidth(), video.getHeight());
    }

    /**
     * A PiP conversion shows a fixed text. Otherwise the message is the output file name, and it
     * stays unset when no output file can be derived.
     */
    public final void setConvertDescription(AdProgressDialog dialog, VideoItem video) {
        if (video.installed) {
            dialog.setMessage(App.getStringRes(R.string.convert_description_pip));
        } else {
            File input = new File(video.getThumbnailName());
            File output = ConverterFiles.getOutputFile("PowerDirector", "converted", input);
            if (output != null) {
                dialog.setMessage(output.getName());
            }
        }
    }

    /**
     * A back-key or outside-touch cancel and the cancel button both get listeners built with the
     * same tag and callback, so both ways of cancelling report through the one callback.
     */
    public final void bindConvertCallbacks(AdProgressDialog dialog, String tag, AsyncCallback<LibraryUnit, Void> callback) {
        dialog.setOnCancelListener(new CancelDialogListener(this, tag, callback));
        dialog.setListeners(null, null, new ButtonCancelListener(this, tag, callback, dialog), null, null);
    }

    public static String getTag() {
        return TAG;
    }

    public void releaseConverter() {
        converter.unbind();
    }

    /**
     * These static forwarders let code holding a helper reach the converter and the three
     * conversion paths.
     */
    public static ConverterClient getConverter(ImportConversionHelper helper) { return helper.converter; }
    public static void convertWith(ImportConversionHelper helper, VideoItem video, AsyncCallback<LibraryUnit, Void> callback) { helper.convertVideo(video, callback); }
    public static void promptConversionWith(ImportConversionHelper helper, VideoItem video, AsyncCallback<LibraryUnit, Void> callback) { helper.convertToSupported(video, callback); }
    public static void useOriginalWith(ImportConversionHelper helper, VideoItem video, AsyncCallback<LibraryUnit, Void> callback) { helper.applyOriginalResolution(video, callback); }
}
