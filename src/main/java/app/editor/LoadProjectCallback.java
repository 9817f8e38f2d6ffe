/*
 * Receives the result of the asynchronous project open and moves it to the UI thread: a loaded
 * TimelineEditor goes to ProduceLauncher, and an exception goes to OpenProjectFailedTask.
 */
package app.editor;

import app.timeline.TimelineEditor;
import app.diagnostics.AsyncCallback;

public class LoadProjectCallback
        extends AsyncCallback<TimelineEditor, Exception> {
    public final SaveProjectTask owner;

    public LoadProjectCallback(SaveProjectTask owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(TimelineEditor result) {
        // owner.owner is the OpenProjectTask, whose activity supplies runOnUiThread.
        owner.owner.activity.runOnUiThread(new ProduceLauncher(this, result));
    }

    @Override
    public void onError(Exception error) {
        owner.owner.activity.runOnUiThread(new OpenProjectFailedTask(this, error));
    }
}
