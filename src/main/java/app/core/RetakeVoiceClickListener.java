/*
 * Click handler that posts ACTION_RETAKE_VOICE_RECORDING to the EventBus; it never reads the
 * controller it holds.
 */
package app.core;

import android.view.View;

import app.editor.EventBus;

public class RetakeVoiceClickListener implements View.OnClickListener {
    public final EditorToolbarController controller;

    public RetakeVoiceClickListener(EditorToolbarController outer) {
        this.controller = outer;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.ACTION_RETAKE_VOICE_RECORDING);
    }
}
