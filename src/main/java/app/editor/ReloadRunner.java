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
        // The mode is a task: the recorded panel's back button or Back pops it (editor reset, its panels shown).
        activity.pushTask((EditorActivity.PendingAction) next -> {
            activity.resetEditor();
            EditorActivity.getClipEditor(activity).hideEditorPanel();
        });
    }
}
