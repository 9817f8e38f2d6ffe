/*
 * Async callback that, on completion, dispatches ACTION_UPGRADE_TO_FULL and then completes the
 * wrapped task with the stored track clip; on error it forwards a null error to the task. Unlike
 * UpgradeSubscriber, no import step follows.
 */
package app.editor.preview2;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.timeline.TrackClip;

public class UpgradeSubscriberB extends AsyncCallback {
    public final UnitHandler controller;
    public final app.diagnostics.AsyncCallback task;
    public final TrackClip item;

    public UpgradeSubscriberB(UnitHandler controller, app.diagnostics.AsyncCallback task, TrackClip item) {
        this.controller = controller;
        this.task = task;
        this.item = item;
    }

    @Override
    public void onComplete(Object object) {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
        task.notifyComplete(item);
    }

    @Override
    public void onError(Object object) {
        task.notifyErrorWithNull();
    }
}
