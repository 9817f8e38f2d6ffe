/*
 * Replays a queued timeline seek. The payload list carries an event type, a view, a position and a
 * from-user flag. The scroll view is moved to the position first, then the matching scroll
 * listener callback runs with source 1.
 */
package app.editor.preview2;

import android.util.Log;
import android.view.View;

import java.util.List;

public class SeekEventRunnable implements Runnable {
    public final RefreshCallback editor;
    public final Object payload;

    public SeekEventRunnable(RefreshCallback editor, Object payload) {
        this.editor = editor;
        this.payload = payload;
    }

    @Override
    public void run() {
        // A payload that is not a list is ignored. A list with fewer than four entries, or with
        // entries of other types, throws instead.
        if (payload instanceof List) {
            // Payload: type, view, position, fromUser.
            List<?> data = (List<?>) payload;
            String type = (String) data.get(0);
            View view = (View) data.get(1);
            long pts = (Long) data.get(2);
            boolean fromUser = (Boolean) data.get(3);
            editor.timeline.scrollView.seekToPositionUs(pts);
            if ("begin".equals(type)) {
                // With source 1 the listener treats the call as a seek, but only when fromUser is
                // false.
                editor.timeline.scrollListener.onPositionStart(pts, fromUser, 1);
            } else if ("progress".equals(type)) {
                editor.timeline.scrollListener.onPositionUpdate(pts, fromUser, 1);
            } else if ("end".equals(type)) {
                editor.timeline.scrollListener.onPositionChanged(pts, fromUser, 1);
            } else {
                Log.e(EditorPanel.getTag(), "Unknown type:" + type);
            }
        }
    }
}
