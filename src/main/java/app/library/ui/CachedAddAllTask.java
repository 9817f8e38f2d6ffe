/*
 * Runnable that passes its stored list to the adapter's addAll when run, so the addition can be
 * posted and run later.
 */
package app.library.ui;

import java.util.ArrayList;

public class CachedAddAllTask implements Runnable{
    public final LibraryListAdapter adapter;
    public final ArrayList items;

    public CachedAddAllTask(LibraryListAdapter adapter, ArrayList items){
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run(){
        adapter.addAll(items);
    }
}
