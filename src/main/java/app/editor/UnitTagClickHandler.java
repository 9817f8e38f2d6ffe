/*
 * Bus subscriber for deleting library items. It takes the LibraryUnit stored under the
 * library_unit tag of the View passed as the event argument. After checking that the item is
 * selectable, it queues DeleteLibraryUnitRunnable on the main thread.
 */
package app.editor;

import android.view.View;

import app.editor.items.LibraryUnit;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class UnitTagClickHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public UnitTagClickHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object args) {
        if (! (args instanceof View)) {
            return;
        }
        View v = (View) args;
        // A missing tag is null and passes the cast. The instanceof check below then rejects it.
        final LibraryUnit unit = (LibraryUnit) v.getTag(R.id.library_unit);
        if (! (unit instanceof LibraryUnit)) {
            return;
        }
        if (!EditorActivity.isSelectableItem(unit)) {
            return;
        }
        App.runOnMainThread(new DeleteLibraryUnitRunnable(this, unit));
    }
}
