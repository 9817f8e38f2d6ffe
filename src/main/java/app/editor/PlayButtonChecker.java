/*
 * Pauses playback and refreshes the preview, then starts playback if the play button is enabled.
 * Otherwise it sends the handler an R.id.btn_play message 200 ms later.
 */
package app.editor;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class PlayButtonChecker implements Runnable {
    public final EditorActivity.MessageHandler handler;

    public PlayButtonChecker(EditorActivity.MessageHandler messageHandler)
    {
        handler = messageHandler;
    }

    @Override
    public void run() {
        // Playback is paused and the preview refreshed on every run, including runs where the
        // button is still disabled.
        EditorActivity.pausePlayback(handler.activity);
        EditorActivity.refreshPreview(handler.activity);
        if (handler.activity.findViewById(R.id.btn_play).isEnabled()) {
            EditorActivity.setBusy(handler.activity, true);
            EditorActivity.togglePlayPause(handler.activity);
        } else {
            // Retry once the play button is enabled
            handler.sendEmptyMessageDelayed(R.id.btn_play, 200);
        }
    }
}
