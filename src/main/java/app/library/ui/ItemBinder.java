/*
 * Contract for binding library rows: a binder builds the row view, fills a holder with its item
 * and marks the selection. ViewHolder pairs a row view with its tag. ItemViewHolder adds the item,
 * its position, the list, the page adapter and whether the row is selected.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.editor.items.LibraryUnit;

public interface ItemBinder<T extends LibraryUnit> extends ViewHolderCreator {
    View getView(int position, View convertView, ViewGroup parent);
    void bindItem(ItemViewHolder<T> holder);
    void setSelectedState(ViewHolder<T> holder, boolean selected);

    class ViewHolder<T extends LibraryUnit> {
        public final View view;
        /**
         * On the music page this is the per-view holder that keeps the row's child views.
         */
        public final Object tag;

        public ViewHolder(View view, Object tag) {
            this.view = view;
            this.tag = tag;
        }
    }

    class ItemViewHolder<T extends LibraryUnit> extends ViewHolder<T> {
        public final T item;
        public final int position;
        public final AdapterView<?> parent;
        public final LibraryPageAdapter adapter;
        public final boolean selected;

        public ItemViewHolder(View view, Object tag, LibraryPageAdapter adapter, int position, T item, AdapterView<?> parent, boolean selected) {
            super(view, tag);
            this.adapter = adapter;
            this.position = position;
            this.item = item;
            this.parent = parent;
            this.selected = selected;
        }
    }
}
