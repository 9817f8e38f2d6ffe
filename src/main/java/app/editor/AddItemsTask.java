package app.editor;

import app.clip.fx.TimelineTrack;

import com.torletro.powerdirector.EditorActivity;

import java.util.ArrayList;

public class AddItemsTask implements Runnable {
    public final EditorActivity activity;
    public final ArrayList items;

    public AddItemsTask(EditorActivity editorActivity, ArrayList arrayList) {
        this.activity = editorActivity;
        this.items = arrayList;
    }

    @Override
    public void run() {
        // Each Integer is the video track position of a clip that lost its stabilizer data.
        // Rebinding the track's units redraws their markers from the clips. An empty list does
        // nothing.
        if (!this.items.isEmpty()) {
            TimelineTrack.onClipLoaded(EditorActivity.getEditor(this.activity).videoTrack);
        }
    }
}
