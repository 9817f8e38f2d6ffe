/*
 * Library adapter whose rows come from a media query. Refresh clears the list, builds a fresh
 * query with createCursorSource and starts the async loader, which reads through query();
 * notifyFinished then tells the item listener that the items changed. A tap on a unit that cannot
 * be decoded shows an error toast, and a long press on one starts no drag.
 */
package app.library.ui;

import android.database.Cursor;
import android.view.View;

import app.editor.BaseActivity;
import app.editor.items.DriveItem;
import app.iap.MediaQuery;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.ArrayList;

public abstract class MediaLibraryAdapter<T extends DriveItem> extends LibraryAdapter<T> implements AsyncLoader.CursorSource<T> {
    public final String title;
    public final AsyncLoader<T> itemLoader;
    public MediaQuery cursorSource;
    public ItemListener listener;

    public MediaLibraryAdapter(BaseActivity context, int resource, String title, ItemListener listener){
        super(context, resource);
        itemLoader = new AsyncLoader<T>(this, this);
        this.title = baseName(title);
        this.listener = listener;
    }

    public static String baseName(String path) {
        // A null path gives an empty title; otherwise only the last path segment is kept, e.g.
        // "/sdcard/Music/Rock" gives "Rock".
        if (path == null) return "";
        File ps = new File(path);
        return ps.getName();
    }

    public abstract MediaQuery createCursorSource();

    public void showUnitError(T unit) {
        long duration = unit.getDuration();
        // Durations above 0 and below 500 * 1000, in getDuration's units, count as too short; zero
        // or negative values fall through to the format message.
        if (duration > 0 && duration < 500 * 1000) {
            App.showShortToast(R.string.media_duration_too_short);
        } else {
            App.showShortToast(R.string.media_format_not_support);
        }
    }

    @Override
    public void notifyFinished(){
        if (listener != null) {
            listener.onItemsChanged(this);
        }
    }

    @Override
    public ArrayList<T> getRows(){
        return (ArrayList<T>) null;
    }

    @Override
    public final Cursor query(){
        // cursorSource is set by refresh, so refresh must run before any query.
        return cursorSource.runQuery(getContext().getContentResolver());
    }

    @Override
    public int[] getPositions(){
        return null;
    }

    @Override
    public ArrayList<T> getExtraRows(){
        return null;
    }

    @Override
    public String getTitle(){
        return title;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int pos, long id){
        // The base selection handling runs first for every tap.
        super.onItemClick(adapterView, view, pos, id);
        if (pos >= 0 && pos < getCount()){
            T unit = getItem(pos);
            // The error shows only for a non-decodable unit, and not when the tap counts as a
            // rapid click.
            if (unit != null && !unit.isDecodable() && !TextFitUtil.isRapidClick()){
                showUnitError(unit);
            }
        }
    }

    @Override
    public boolean onItemLongClick(android.widget.AdapterView<?> adapterView, View view, int pos, long id){
        if (pos >= 0 && pos < getCount() && view != null){
            // Haptic feedback fires before the decodability check, so every valid long press on a
            // view gets it.
            performHaptic(view);
            T unit = getItem(pos);
            // A non-decodable unit consumes the long press without starting a drag.
            if (unit == null || unit.isDecodable()) return super.onItemLongClick(adapterView, view, pos, id);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh(){
        super.refresh();
        // cursorSource is replaced before the loader starts, since query() reads it.
        cursorSource = createCursorSource();
        itemLoader.start();
    }

    @Override
    public void release(){
        // The loader is cancelled and the listener dropped before the base release, so
        // notifyFinished has no listener left to reach.
        itemLoader.cancel();
        listener = null;
        super.release();
    }

    interface ItemListener{
        void onItemsChanged(LibraryAdapter<?> libraryadapter);
    }
}
