/*
 * Handles the end of a high-resolution conversion shown in an AdProgressDialog. Progress updates
 * go to the dialog. On completion, the output file is opened with SampleExtractor and its first
 * video track becomes a new VideoItem for the callback; a missing or unreadable result is routed
 * through onError instead. Both paths release the decoder via SYSTEM_LIBERATE_DECODER, and each
 * analytics event records whether clipType is exactly " (PiP)".
 */
package app.editor.preview2;

import android.media.MediaFormat;
import android.util.Log;

import app.editor.EventBus;
import app.diagnostics.AsyncCallback;
import app.diagnostics.ProgressTask;
import app.diagnostics.Size;
import app.editor.items.VideoItem;
import app.iap.FlurryAnalytics;
import media.codec.SampleExtractor;
import media.codec.MediaSource.MediaSourceBuilder;
import app.ui.dialog.AdProgressDialog;

import com.torletro.media.CLMediaFormat;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConvertHighResTask extends ProgressTask<String, Integer, Integer>
{
    public final ImportConversionHelper conversionHelper;
    public final String clipType;
    public final AsyncCallback callback;
    public final AdProgressDialog dialog;
    public final VideoItem sourceClip;

    public ConvertHighResTask(ImportConversionHelper conversionHelper, String clipType, AsyncCallback callback,
            AdProgressDialog dialog, VideoItem sourceClip)
    {
        this.conversionHelper = conversionHelper;
        this.clipType = clipType;
        this.callback = callback;
        this.dialog = dialog;
        this.sourceClip = sourceClip;
    }

    @Override
    public void onComplete(String outputPath)
    {
        // A null result means the output file is missing, has no video track, or could not be
        // read. That case goes through onError with code 41217, so it gets the same
        // analytics, toast and dialog message as any other failure.
        VideoItem videoItem = findConvertedClip(outputPath);
        if (videoItem == null)
        {
            onError(Integer.valueOf(41217));
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("forPiP", String.valueOf(" (PiP)".equals(clipType)));
            params.put("status", "convert successfully");
            FlurryAnalytics.logEventWithParams("edit_high_res", params);
            // The decoder is released before the callback receives the new clip. The failure path
            // in onError releases it too.
            EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
            callback.notifyComplete(videoItem);
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProgress(Integer progress)
    {
        // Capped at 99, so progress alone never fills the bar; success dismisses the dialog
        // instead.
        dialog.setProgress(Math.min(progress.intValue(), 99));
    }

    /**
     * Returns a VideoItem for the first video track of the output, or null when the file is
     * missing, has no video track or cannot be read. Absent format keys fall back to an empty mime
     * type and zeros. The name is the file name, and the installed flag is copied from the source
     * clip.
     */
    public final VideoItem findConvertedClip(String outputPath)
    {
        File outputFile = new File(outputPath);
        if (outputFile.exists())
        {
            SampleExtractor extractor = null;
            try
            {
                extractor = SampleExtractor.open(new MediaSourceBuilder(outputPath).build());
                for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++)
                {
                    MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
                    if (CLMediaFormat.isVideo(mediaFormat))
                    {
                        String mime = mediaFormat.containsKey("mime") ? mediaFormat.getString("mime") : "";
                        int rotation = mediaFormat.containsKey("rotation") ? mediaFormat.getInteger("rotation") : 0;
                        int width = mediaFormat.containsKey("width") ? mediaFormat.getInteger("width") : 0;
                        int height = mediaFormat.containsKey("height") ? mediaFormat.getInteger("height") : 0;
                        long duration = mediaFormat.containsKey("durationUs") ? mediaFormat.getLong("durationUs") : 0;
                        return new VideoItem(sourceClip.installed, outputFile.getName(), duration,
                                String.valueOf(-1), outputPath, mime, false, true, true, width, height, Size.getEmpty(), rotation);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(ImportConversionHelper.getTag(), "Cannot extract converted video clip metadata", e);
            }
            finally
            {
                // Runs on every path once the extractor is open, including the return from inside
                // the loop.
                if (extractor != null) extractor.release();
            }
        }
        return null;
    }

    @Override
    public void onError(Integer result)
    {
        EventBus.dispatchNow(EventBus.EventType.SYSTEM_LIBERATE_DECODER);
        // Code 41218 only releases the decoder, with no analytics, toast or message change.
        if (result.intValue() == 41218) return;
        Map<String, String> params = new HashMap<>();
        params.put("forPiP", String.valueOf(" (PiP)".equals(clipType)));
        params.put("status", "convert failed with errorCode: " + result);
        FlurryAnalytics.logEventWithParams("edit_high_res", params);
        App.showLongToast(App.getFormattedString(R.string.convert_failed_error_code, new Object[]{result}));
        // Codes 40967 and 40964 pick their own dialog messages; every other code, including the
        // 41217 sent by onComplete, gets the generic one. The dialog is left open to show it.
        String message = (result.intValue() == 40967) ? App.getStringRes(R.string.convert_failed_no_license)
                : (result.intValue() == 40964) ? App.getStringRes(R.string.convert_failed_no_space)
                : App.getStringRes(R.string.convert_failed);
        dialog.setMessage(message);
    }
}
