package app.library.ui;

import app.editor.items.ResourceItem;

public class AdapterInvalidator implements Runnable {

    public final AbsEffectLibrary adapter;

    public AdapterInvalidator(AbsEffectLibrary adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Position 0 may hold a GetMoreItem; its animation is re-enabled, and the item store's marquee, before the
        // adapter is invalidated.
        if (adapter.getItem(0) instanceof ResourceItem.GetMoreItem)
            ((ResourceItem.GetMoreItem)adapter.getItem(0)).setAnimated(true);
        if (AbsEffectLibrary.getItemStore(adapter) != null)
            AbsEffectLibrary.getItemStore(adapter).setMarqueeEnabled(true);
        adapter.notifyDataSetInvalidated();
    }
}
