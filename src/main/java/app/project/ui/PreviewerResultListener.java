/*
 * Event bus subscriber bound to a control bar controller. It hands each event and its value to a
 * ProgressEventRunnable posted on the main thread, so the value is handled there rather than on
 * the thread that published it.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerResultListener extends EventBus.Subscriber
{
    public final PreviewerActivity.ControlBarController previewerHolder;

    public PreviewerResultListener(PreviewerActivity.ControlBarController controller, EventBus.EventType eventType) {
        super(eventType);
        previewerHolder = controller;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new ProgressEventRunnable(this, value));
    }
}
