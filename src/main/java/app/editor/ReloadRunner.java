package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ReloadRunner implements Runnable {
    public final ReloadEventHandler handler;

    public ReloadRunner(ReloadEventHandler reloadEventHandler) {
        handler = reloadEventHandler;
    }

    @Override
    public void run() {
        EditorActivity activity = handler.activity;
        // Preview state is reset before the track layout is rebuilt and scrolled to.
        EditorActivity.setPreviewState(activity, activity.new ViewState());
        activity.refreshTrackLayout(false, false);
        handler.activity.scrollToTracks();
    }
}
