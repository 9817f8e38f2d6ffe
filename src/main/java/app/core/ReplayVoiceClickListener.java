/*
 * Click handler that posts ACTION_REPLAY_RECORDED_VOICE on the event bus and leaves playback to
 * whichever subscriber handles that event.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class ReplayVoiceClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ReplayVoiceClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_REPLAY_RECORDED_VOICE);
    }
}
