/*
 * Click handler for the preview pause control. It only posts PREVIEW_PAUSE_ON_OFF on the EventBus,
 * leaving the toggling to its subscribers and never reading owner.
 */
package app.editor.preview;

import android.view.View;

import app.editor.EventBus;

public class PauseClickListener implements View.OnClickListener {

    public final MovieController owner;

    public PauseClickListener(MovieController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventBus.postEvent(EventBus.EventType.PREVIEW_PAUSE_ON_OFF);
    }
}
