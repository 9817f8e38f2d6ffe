/*
 * Top-level folder list for one media kind. A FolderSource created from the FolderType loads
 * folder rows into this adapter, and a click hands a replacement library to the
 * OnLibraryChangeListener. Video, photo and music lists have a recent row at position 0, and video
 * and photo add a color-pattern row right after it; view types and click handling both derive from
 * these two flags. ReplaceOnLoadListener swaps in a library once it has loaded and contains a
 * given folder path.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.FolderListUnit;
import com.torletro.powerdirector.rooms.unit.FolderUnit;
import com.torletro.powerdirector.rooms.unit.RecentUnit;
import app.iap.MediaQuery;
import app.iap.MediaQuery.QueryBuilder;
import app.iap.MediaQuery.SortKey;
import app.diagnostics.ArrayUtils;

public class FolderLibrary extends BaseLibrary<FolderListUnit> {

    private static final String TAG = FolderLibrary.class.getName();
    private static final String[] BASE_PROJECTION = {"_id", "_data", "_display_name", "mime_type",};
    /**
     * The image and audio projections are the base columns joined by ArrayUtils.concat with
     * orientation and album_id respectively.
     */
    private static final String[] IMAGE_PROJECTION = ArrayUtils.concat(BASE_PROJECTION, new String[] {"orientation"});
    private static final String[] AUDIO_PROJECTION = ArrayUtils.concat(BASE_PROJECTION, new String[] {"album_id"});
    static final MediaQuery VIDEO_QUERY, IMAGE_QUERY, AUDIO_QUERY;

    static {
        QueryBuilder query;
        query = new QueryBuilder().setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        query.projection = BASE_PROJECTION;
        VIDEO_QUERY = query.setSortKey(SortKey.PATH).build();

        query = new QueryBuilder().setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.projection = IMAGE_PROJECTION;
        IMAGE_QUERY = query.setSortKey(SortKey.PATH).build();

        query = new QueryBuilder().setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        query.projection = AUDIO_PROJECTION;
        AUDIO_QUERY = query.setSortKey(SortKey.PATH).build();
    }

    public final FolderSource sourceFilter;
    public final OnLibraryChangeListener folderListener;

    private final boolean hasHeaderRow;
    private final boolean hasColorPatternRow;

    public FolderLibrary(Context context, FolderType type, OnLibraryChangeListener listener) {
        super(context, R.layout.layout_library_folder);
        // sourceFilter and itemFactory are assigned before the load() call below, because load()
        // calls sourceFilter.startLoading.
        sourceFilter = type.createSource(this);
        folderListener = listener;
        // hasColorPatternRow is true only for types where hasHeaderRow is also true, so the view
        // types returned stay within the count getViewTypeCount reports.
        hasHeaderRow = (type == MediaFolderType.VIDEO) || (type == MediaFolderType.PHOTO) || (type == MediaFolderType.MUSIC);
        hasColorPatternRow = (type == MediaFolderType.VIDEO) || (type == MediaFolderType.PHOTO);
        itemFactory = new FolderItemViewFactory(this);
        load();
    }

    @Override
    public final void load() {
        super.load();
        sourceFilter.startLoading(this);
    }

    @Override
    public final void release() {
        sourceFilter.stopLoading();
        super.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (0 <= position && position < getCount()) {
            FolderListUnit item = getItem(position);
            // RecentUnit is tested first, and the color-pattern position is tested before
            // FolderUnit. As a result, whatever item sits at that position opens a
            // ColorPatternLibrary instead of a folder library.
            if (item instanceof RecentUnit) {
                ((RecentUnit) item).open();
            } else if (isColorPatternPosition(position)) {
                folderListener.replaceLibrary(new ColorPatternLibrary(getContext()));
            } else if (item instanceof FolderUnit) {
                // The folder library is built for the clicked unit's path with null as its second
                // argument.
                folderListener.replaceLibrary(sourceFilter.createLibrary(((FolderUnit) item).path, null));
            } else {
                Log.e(TAG, "Unexpected item was clicked: " + item + "@" + item.getClass().getName());
            }
        }
    }

    /**
     * Returns false for every row of the folder list.
     */
    @Override
    protected final boolean startDrag(View view, int position) {
        return false;
    }

    private boolean isColorPatternPosition(int position) {
        // With a header row the color-pattern row is position 1, otherwise position 0. For
        // example, PHOTO matches position 1, and a type without the flag never matches.
        return hasColorPatternRow && position == (hasHeaderRow? 1: 0);
    }

    @Override
    public int getViewTypeCount() {
        // One base type plus one per optional row: VIDEO and PHOTO give 3, MUSIC gives 2, and
        // other types give 1.
        int viewTypeCount = 1;
        if (hasHeaderRow) {
            viewTypeCount++;
        }
        if (hasColorPatternRow) {
            viewTypeCount++;
        }
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row in folder offsets to the recent row
        final boolean isRecentRow = hasHeaderRow && (position == 0);

        // Type 1 is the recent row, type 2 the color-pattern row and type 0 the folder rows; for
        // VIDEO, positions 0, 1 and 2 map to 1, 2 and 0.
        if (isRecentRow) {
            return 1;
        } else if (isColorPatternPosition(position)) {
            return 2;
        }
        return 0;
    }

    /**
     * Once the given library has loaded, looks up folderPath in it and asks the FolderLibrary's
     * change listener to show that library at the found position.
     */
    public static final class ReplaceOnLoadListener implements OnLibraryLoadedListener {

        final FolderLibrary library;
        final String folderPath;

        public ReplaceOnLoadListener(FolderLibrary library, String folderPath) {
            this.library = library;
            this.folderPath = folderPath;
        }

        @Override
        public final void onLibraryLoaded(BaseLibrary<?> baseLibrary) {
            // check by folder path to find the position
            int position = baseLibrary.indexOfPath(folderPath);
            // No swap happens when the FolderLibrary has no change listener or when the path is
            // absent from the loaded library (INVALID_POSITION).
            if (library.folderListener != null && position != AdapterView.INVALID_POSITION) {
                library.folderListener.replaceLibrary(baseLibrary, position);
            }
        }
    }
}
