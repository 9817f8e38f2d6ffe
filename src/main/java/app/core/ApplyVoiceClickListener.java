/*
 * Click handler that posts ACTION_APPLY_RECORDED_VOICE to the EventBus; it never reads the
 * controller it holds.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class ApplyVoiceClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public ApplyVoiceClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_APPLY_RECORDED_VOICE);
    }
}
