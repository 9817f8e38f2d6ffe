/*
 * Builds the editor's library views, then its track rows, then the rest of the UI, in that order.
 * It then posts DelayedRefreshTask to run 125 ms later.
 */
package app.editor;

import android.os.Handler;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.TrimController;

public class EditorInitTask implements Runnable {
    public final EditorActivity activity;

    public EditorInitTask(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initLibraryViews();

        activity.initTrackRows();

        activity.initUi();

        final TrimController controller = EditorActivity.getTrimController(activity);
        // new Handler() binds to the calling thread's Looper, so this task has to run on a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedRefreshTask(this, controller),
                125L);
    }
}
