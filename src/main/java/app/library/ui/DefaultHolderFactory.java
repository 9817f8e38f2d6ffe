/*
 * Returns the one binder it was built with for every position and item, so all rows share that
 * binder.
 */
package app.library.ui;

import app.editor.items.LibraryUnit;

public class DefaultHolderFactory<T extends LibraryUnit> implements HolderFactory<T> {
    public ItemBinder<T> holder;

    public DefaultHolderFactory(ItemBinder<T> holder) {
        this.holder = holder;
    }

    @Override
    public ItemBinder<T> createHolder(int position, T item) {
        return holder;
    }
}
