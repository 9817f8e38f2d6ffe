package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.PreviewerActivity;

import java.util.List;

/**
 * Moves the previewer to a position sent with a progress event.
 */
public class PreviewerProgressEventTask implements Runnable {
    public final PreviewerProgressHandler owner;
    public final Object payload;

    public PreviewerProgressEventTask(PreviewerProgressHandler previewerProgressHandler, Object obj) {
        this.owner = previewerProgressHandler;
        this.payload = obj;
    }

    @Override
    public void run() {
        // A payload that is not a List is ignored.
        if (this.payload instanceof List) {
            List list = (List) this.payload;
            // The payload must be [String, View, Long, Boolean] with at least four entries, or the
            // casts and get calls throw.
            String str = (String) list.get(0);
            View view = (View) list.get(1);
            long longValue = ((Long) list.get(2)).longValue();
            boolean booleanValue = ((Boolean) list.get(3)).booleanValue();
            if ("begin".equals(str)) {
                PreviewerActivity.seekTo(this.owner.previewer, longValue, false);
            } else if ("progress".equals(str)) {
                PreviewerActivity.seekTo(this.owner.previewer, longValue, false);
            } else if ("end".equals(str)) {
                PreviewerActivity.seekTo(this.owner.previewer, longValue, true);
            }
        }
    }
}
