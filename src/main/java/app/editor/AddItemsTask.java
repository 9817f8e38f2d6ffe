package app.editor;

import com.torletro.powerdirector.EditorActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class AddItemsTask implements Runnable {
    public final EditorActivity activity;
    public final ArrayList items;

    public AddItemsTask(EditorActivity editorActivity, ArrayList arrayList) {
        this.activity = editorActivity;
        this.items = arrayList;
    }

    @Override
    public void run() {
        // Adds one track per Integer index in list order. An empty list does nothing.
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            EditorActivity.getEditor(this.activity).addTrackAt(((Integer) it.next()).intValue());
        }
    }
}
