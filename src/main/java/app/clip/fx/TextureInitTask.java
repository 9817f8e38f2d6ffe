/*
 * Callback for an asynchronous clip job that dispatches VIDEO_STABILIZE_COMPLETE with the stored
 * view when the job completes. On error it only logs a warning under the track's log tag. The
 * String result is never read, so completion is signalled whatever the result holds.
 */
package app.clip.fx;

import android.util.Log;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;

public class TextureInitTask extends AsyncCallback<String, Void> {
    public final TimelineTrack track;
    public final View view;

    public TextureInitTask(TimelineTrack track, View view) {
        this.track = track;
        this.view = view;
    }

    @Override
    public void onComplete(String result) {
        EventBus.dispatch(EventBus.EventType.VIDEO_STABILIZE_COMPLETE, view);
    }

    @Override
    public void onError(Void object) {
        Log.w(TimelineTrack.getLogTag(), "Something may be wrong while apply stabilizer on clip.");
    }
}
