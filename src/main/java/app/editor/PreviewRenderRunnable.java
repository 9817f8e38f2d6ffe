/*
 * Main-thread half of RenderWaitTask: it registers the prepared-event subscriber and then does one
 * of two things. If the preview is ready, it wakes the waiting background task at once. Otherwise
 * it resets the movie at the task's position in video-only mode and leaves the subscriber to
 * signal later.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import app.editor.preview.MovieController;

public class PreviewRenderRunnable implements Runnable {
    public final RenderWaitTask owner;
    public final EventBus.Subscriber callback;
    public final Lock lock;
    public final Condition condition;


    public PreviewRenderRunnable(RenderWaitTask owner, EventBus.Subscriber callback, Lock lock, Condition condition) {
        this.owner = owner;
        this.callback = callback;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void run() {
        // Registration comes before the readiness check so that a prepared event raised after this
        // point reaches the subscriber. The flag is set under the lock, so a signal sent before
        // the task starts waiting is still seen.
        EventBus.register(callback);
        // Preview already prepared: wake the waiting task at once.
        if (EditorActivity.isPreviewReady(owner.activity)) {
            lock.lock();
            try {
                owner.prepared = true;
                condition.signal();
                return;
            } finally {
                lock.unlock();
            }
        }
        EditorActivity.getMovieController(owner.activity).resetMovie(owner.position, MovieController.PlayMode.VIDEO_ONLY);
        EditorActivity.getMovieController(owner.activity).postPlayhead(owner.position);
        EditorActivity.getMovieController(owner.activity).pauseIfReady();
    }
}
