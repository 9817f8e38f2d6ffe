/*
 * Click handler that posts ACTION_DISCARD_RECORDED_VOICE to the EventBus; it never reads the
 * controller it holds.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class DiscardVoiceClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public DiscardVoiceClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_DISCARD_RECORDED_VOICE);
    }
}
