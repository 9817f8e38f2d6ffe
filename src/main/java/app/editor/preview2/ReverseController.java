/*
 * Runs video reversal for a timeline clip through a ConverterClient that is created and bound when
 * the controller is built and unbound by cancel. startReverse validates the clip and reads its
 * size and path. It then shows a cancelable progress dialog wired to both cancel listeners,
 * requests the decoder on the event bus, and starts a conversion whose outcome ReverseTask reports
 * to the callback. Each early failure calls notifyErrorWithNull without showing the dialog.
 */
package app.editor.preview2;

import android.app.Activity;

import app.converter.stabilize.client.ConverterClient;
import app.converter.stabilize.model.ConverterRequest;
import app.editor.EventBus;
import app.ui.dialog.AdProgressDialog;
import app.iap.DeviceCapabilityManager;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;
import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ReverseController {
    private final ConverterClient reverser;
    private final EditorPanel host;

    public ReverseController(EditorPanel timelineController) {
        host = timelineController;
        reverser = ReverseController.createReverser(host.editorActivity);
    }

    public void cancel() {
        reverser.unbind();
    }

    public void startReverse(TrackClip clip, AsyncCallback<String, Void> callback) {
        reverse(clip, callback);
    }

    /**
     * Picks the conversion type from the clip size. Above the PiP limit it is 1080 if the device
     * can encode that, else 720; otherwise it is the smaller side, e.g. 1280x720 within the limit
     * gives 720.
     */
    private int computeTargetSize(int width, int height) {
       	if (DeviceCapabilityManager.exceedsPipLimit(width, height)) {
       		if(!DeviceCapabilityManager.canEncodeTo1080()) {
       			return 720;
       		}
       		return 1080;
       	}
        return Math.min(width, height);
    }

    /**
     * Binds at once so the client is ready before any startConversion; cancel is the only shown
     * path that unbinds it.
     */
    private static ConverterClient createReverser(Activity activity) {
        ConverterClient 
        reverser = new ConverterClient(activity, "PowerDirector", "reversed");
        reverser.bind();
        return reverser;
    }

    private void reverse(TrackClip trackClip,
            final AsyncCallback<String, Void> callback) {
        // Fails fast when the player is not ready or the track clip has no timeline clip.
        if (!host.editorActivity.isPlayerReady()) {
            callback.notifyErrorWithNull();
            return;
        }
        MediaClip clip = trackClip.getTimelineClip();
        if (clip == null) {
            callback.notifyErrorWithNull();
            return;
        }
        final String source;
        int width = 0;
        int height = 0;
        String path = "";
        boolean isForPiP;
        // MediaClip2 is checked first and tagged as PiP, a plain Clip is not, and any other
        // MediaClip type fails.
        if (clip instanceof MediaClip2) {

            isForPiP = true;
            MediaClip2 mediaClip2 = (MediaClip2) clip;

            // Get info
            width = mediaClip2.getWidth();
            height = mediaClip2.getHeight();
            path = mediaClip2.getPath();
        } else if (clip instanceof Clip) {
            isForPiP = false;
            Clip mediaClip = (Clip) clip;

            // Get info
            width = mediaClip.getWidth();
            height = mediaClip.getHeight();
            path = mediaClip.getPath();
        } else {
            callback.notifyErrorWithNull();
            return;
        }
        // The source tag feeds the forPiP analytics value in both cancel listeners.
        source = (isForPiP ? " (PiP)" : "");

        // Show dialog
        final AdProgressDialog adProgressDialog = new AdProgressDialog();
        adProgressDialog.setMessage(App.getStringRes(R.string.reverse_title));
        bindDialogButtons(adProgressDialog, source, callback);
        adProgressDialog.setOkVisible(false);
        adProgressDialog.setCancelEnabled(true);
        adProgressDialog.show(host.editorActivity.getFragmentManager(), "FragmentTagVideoReversion");

        // The decoder is requested before the conversion starts; ReverseTask dispatches
        // SYSTEM_LIBERATE_DECODER on success and on every error.
        EventBus.dispatchNow(EventBus.EventType.SYSTEM_ENSURE_DECODER);
        int type = computeTargetSize(width, height);
        ConverterRequest.Builder builder = new ConverterRequest.Builder("PowerDirector", "reversed", path);
        builder.setType(type);
        builder.setStartTime(clip.getDuration());
        builder.setEndTime(clip.getStartTime());
        ConverterRequest request = builder.build();
        reverser.startConversion(request, new ReverseTask(this, callback, adProgressDialog));
    }

    private void bindDialogButtons(AdProgressDialog dialog, String source, final AsyncCallback<String, Void> callback) {
    	dialog.setOnCancelListener(new ReverseCancelListener(this, source, callback));
    	dialog.setListeners(null, null, new ReverseCancelButtonListener(this, source, callback, dialog), null, null);
	}

	public static ConverterClient getReverser(ReverseController reverseController) {
		return reverseController.reverser;
	}

}
