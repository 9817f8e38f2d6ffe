/*
 * Main-thread step for ValueDispatchListener. It applies a text clip to the project only when the
 * event value is an ItemBase whose data is a MediaClip that isSpecialItem accepts; any other
 * value, null included, returns without effect.
 */
package app.editor;

import app.iap.ItemBase;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;

import com.torletro.powerdirector.EditorActivity;

public class SelectionApplyRunnable implements Runnable {
    public final ValueDispatchListener owner;
    public final Object value;

    public SelectionApplyRunnable(ValueDispatchListener owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (value == null) {
            return;
        }
        if (!(value instanceof ItemBase)) {
            return;
        }
        ItemBase item = (ItemBase) value;
        Object data = item.getData();
        if (!(data instanceof MediaClip)) {
            return;
        }
        if (!MediaTypeChecks.isSpecialItem((MediaClip) data)) {
            return;
        }
        // Passing isSpecialItem is taken to mean the data is a TextClip, which is applied together
        // with the item's view.
        TextClip textClip = (TextClip) data;
        EditorActivity.getProjectController(owner.activity).applyTextClip(item.getView(), textClip);
    }
}
