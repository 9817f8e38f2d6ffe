/*
 * Base for libraries of media-store files in one folder. load builds the subclass's MediaQuery,
 * then starts a MediaLoader that is given this library as its MediaSource. openCursor runs that
 * query against the content resolver, and onLoadFinished notifies the listener on the UI thread.
 * release stops the loader before dropping the listener. Items whose isSupported is false show an
 * error toast on click and swallow long clicks.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.MediaUnit;
import app.iap.TextFitUtil;
import app.iap.MediaQuery;

import java.io.File;

public abstract class AbsMediaLibrary<T extends MediaUnit> extends BaseLibrary<T> implements MediaSource<T> {

    private static final String TAG = AbsMediaLibrary.class.getName();
    private final MediaLoader<T> loader = new MediaLoader<T>(this, this);
    private final String folderName;
    OnLibraryLoadedListener listener;
    private MediaQuery mediaQuery;
    public AbsMediaLibrary(Context context, int layoutId, String path, OnLibraryLoadedListener listener) {
        super(context, layoutId);
        // Keeps only the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera"; a null path
        // gives an empty name.
        this.folderName = (path == null) ? "" : new File(path).getName();
        this.listener = listener;
    }
    @Override
    public final void load() {
        super.load();
        // mediaQuery must be set before loader.start(), because openCursor dereferences it.
        mediaQuery = createQuery();
        loader.start();
    }
    @Override
    public void release() {
        loader.stop();
        listener = null;
        super.release();
    }
    abstract MediaQuery createQuery();
    @Override
    public final Cursor openCursor() {
        return mediaQuery.query(getContext().getContentResolver());
    }
    @Override
    public final void onLoadFinished() {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted Runnable because release() may clear listener between
                // posting and running.
                if (listener != null) {
                    listener.onLibraryLoaded(AbsMediaLibrary.this);
                }
            }
        });
    }
    @Override
    public final String getFolderName() {
        return folderName;
    }
    protected void showItemError(T item) {
        if (item.durationUs > 0) {
            // 1000 / 2 * 1000L is 500000, compared with durationUs. A value of 300000 shows the
            // too-short toast, while 800000, or any duration of 0 or less, falls through to the
            // unsupported-format toast.
            if (item.durationUs < 1000 / 2 * 1000L) {
                App.showToast(R.string.media_duration_too_short);
                return;
            }
        }
        App.showToast(R.string.media_format_not_support);
    }
    @Override
    public final int[] getSectionPositions() {
        return null;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (0 <= position && position < getCount()) {
            T item = getItem(position);
            if (item != null) {
                if (!item.isSupported()) {
                    // The error toast is skipped whenever TextFitUtil.isRapidClick() returns true.
                    if (!TextFitUtil.isRapidClick()) {
                        showItemError(item);
                    }
                }
            }
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions or a null view return false without reaching the base handler.
        if (0 <= position && position < getCount() && view != null) {
            T media = getItem(position);
            // unsupported media consumes the long click
            if (media != null && !media.isSupported()) {
                return true;
            }
            return super.onItemLongClick(parent, view, position, id);
        }
        return false;
    }
}
