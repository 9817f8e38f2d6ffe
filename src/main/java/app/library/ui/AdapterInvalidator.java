package app.library.ui;

import app.editor.items.ResourceItem;

public class AdapterInvalidator implements Runnable {

    public final AbsEffectLibrary adapter;

    public AdapterInvalidator(AbsEffectLibrary adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Position 0 may hold a GetMoreItem; it is re-enabled along with the item store before the
        // adapter is invalidated.
        if (adapter.getItem(0) instanceof ResourceItem.GetMoreItem)
            ((ResourceItem.GetMoreItem)adapter.getItem(0)).setEnabled(true);
        if (adapter.getItemStore() != null)
            adapter.getItemStore().setEnabled(true);
        adapter.notifyDataSetInvalidated();
    }
}
