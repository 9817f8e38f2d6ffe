/*
 * Contract for one library page shown in an AdapterView. The page is its own list adapter and its
 * own click, long-click and selection listener, and it also manages its loading state, refresh and
 * release.
 */
package app.library.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import app.editor.items.LibraryUnit;

public interface LibraryPageAdapter extends ListAdapter,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AdapterView.OnItemSelectedListener {

    boolean isLoading();

    void refresh();

    void release();

    void onItemChosen(AdapterView<?> parent, LibraryUnit item, View view, long id);

    void attachTo(AdapterView<?> parent);

    String getTitle();

    String getCategory();

    boolean containsName(String name);

    View.OnClickListener getClickListener();

    void invalidateData();
}
