/*
 * Contract for choosing the row binder for a given position and item.
 */
package app.library.ui;

import app.editor.items.LibraryUnit;

/**
 * Creates ItemBinder instances
 */
public interface HolderFactory<T extends LibraryUnit> {
    ItemBinder<T> createHolder(int position, T item);
}
