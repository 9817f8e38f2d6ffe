package app.editor.preview2;

import android.app.Activity;

import app.converter.stabilize.client.ConverterClient;
import app.converter.stabilize.model.ConverterRequest;
import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.iap.DeviceCapabilityManager;
import app.ui.dialog.AdProgressDialog;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class StabilizeController {
    public final EditorPanel owner;
    /**
     * Bound in the constructor through createClient and unbound only by stop.
     */
    public final ConverterClient notifier;

    public StabilizeController(EditorPanel owner) {
        this.owner = owner;
        this.notifier = createClient(owner.editorActivity);
    }

    public static EditorPanel getOwner(StabilizeController controller) {
        return controller.owner;
    }

    public static ConverterClient getNotifier(StabilizeController controller) {
        return controller.notifier;
    }

    public static ConverterClient createClient(final Activity holder) {
        final ConverterClient notifier = new ConverterClient(holder, "PowerDirector", "stabilized");
        notifier.bind();
        return notifier;
    }

    public void stop() {
        notifier.unbind();
    }

    /**
     * Sizes over the PiP limit get 1080 when the device can encode it and 720 otherwise. Other
     * sizes get their shorter side, so a 1280x720 clip under the limit gives 720.
     */
    public final int chooseDimension(int width, int height) {
        if (DeviceCapabilityManager.exceedsPipLimit(width, height)) {
            if (!DeviceCapabilityManager.canEncodeTo1080()) {
                return 720;
            } else {
                return 1080;
            }
        } else {
            return Math.min(width, height);
        }
    }

    public final void configureDialog(AdProgressDialog dialog, final String mode, AsyncCallback<String, Void> callback) {
        dialog.setOnCancelListener(new StabilizeCancelListener(this, mode, callback));
        dialog.setListeners(null, null, new StabilizeButtonListener(this, mode, callback, dialog), null, null);
    }

    public void stabilize(TrackClip trackClip, AsyncCallback<String, Void> callback) {
        startStabilize(trackClip, callback);
    }

    public final void startStabilize(final TrackClip trackClip, AsyncCallback<String, Void> callback) {
        // A player that is not ready ends the attempt with a null error before any dialog is
        // built.
        if (!owner.editorActivity.isPlayerReady()) {
            callback.notifyErrorWithNull();
            return;
        }
        final MediaClip clip = trackClip.getTimelineClip();
        if (null == clip) {
            callback.notifyErrorWithNull();
            return;
        }

        String path;
        int width, height;
        boolean forPip;
        // MediaClip2 is tested first and marks the run as PiP. Any clip that is neither type ends
        // with a null error.
        if (clip instanceof MediaClip2) {
            final MediaClip2 item = (MediaClip2) clip;
            width = item.getWidth();
            height = item.getHeight();
            path = item.getPath();
            forPip = true;
        } else if (clip instanceof Clip) {
            final Clip item = (Clip) clip;
            width = item.getWidth();
            height = item.getHeight();
            path = item.getPath();
            forPip = false;
        } else {
            callback.notifyErrorWithNull();
            return;
        }

        final String mode = forPip ? " (PiP)" : "";
        final AdProgressDialog dialog = new AdProgressDialog();
        dialog.setMessage(App.getStringRes(R.string.stabilize_title));
        configureDialog(dialog, mode, callback);
        // Only cancel is offered. The dialog is shown later, by StabilizeTask, on the first
        // progress value below 100.
        dialog.setOkVisible(false);
        dialog.setCancelEnabled(true);
        // SYSTEM_ENSURE_DECODER is sent before the conversion starts. StabilizeTask sends
        // SYSTEM_LIBERATE_DECODER on success and on every error.
        EventBus.dispatchNow(EventBus.EventType.SYSTEM_ENSURE_DECODER);

        final int type = chooseDimension(width, height);
        final long duration = clip.getOriginalDuration();

        // The request covers the whole source, from 0 to the original duration, with the size
        // chosen by chooseDimension as its type.
        final ConverterRequest.Builder builder = new ConverterRequest.Builder("PowerDirector", "stabilized", path);
        builder.setType(type);
        builder.setStartTime(0L);
        builder.setEndTime(duration);
        final ConverterRequest request = builder.build();
        // StabilizeTask gets the dialog and the callback, so the output path or an error reaches
        // the caller.
        notifier.resumeConversion(request, new StabilizeTask(this, dialog, callback));
    }
}
