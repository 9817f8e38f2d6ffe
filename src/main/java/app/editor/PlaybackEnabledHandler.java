/*
 * Enables or disables the close-libraries-and-play view using a Boolean event message. Any other
 * message, including null, is only logged at verbose level.
 */
package app.editor;

import android.util.Log;
import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class PlaybackEnabledHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public PlaybackEnabledHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        if (message instanceof Boolean) {
            View doneView = activity.findViewById(R.id.close_libraries_and_play);
            // The Boolean is unboxed, so true enables the view and false disables it.
            doneView.setEnabled((Boolean) message);
        } else {
            Log.v("EditorActivity", "Message " + message + " is not available");
        }
    }
}
