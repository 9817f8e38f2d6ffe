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
        // The audio-record layout is entered before the track layout is rebuilt and scrolled to.
        activity.enterAudioRecordMode();
        activity.refreshTrackLayout(false, false);
        handler.activity.scrollToTracks();
    }
}
