package app.library.ui;

import android.view.View;

import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * The device media page of the editor's library (video, photo, music, and the PiP video and photo
 * tabs): the media folders of the device and of Google Drive, each opening its items.
 */
public class LibraryTabs extends LibraryListAdapter<LibraryUnit> {

    public static enum MediaType {
        VIDEO(LibraryListAdapter.MediaType.VIDEO),
        PHOTO(LibraryListAdapter.MediaType.PHOTO),
        MUSIC(LibraryListAdapter.MediaType.MUSIC),
        PIP_VIDEO(LibraryListAdapter.MediaType.VIDEO),
        PIP_PHOTO(LibraryListAdapter.MediaType.PHOTO);

        public final LibraryListAdapter.MediaType listType;

        MediaType(LibraryListAdapter.MediaType listType) {
            this.listType = listType;
        }
    }

    /** The host of library pages: shows a page, moves its selection, shows the empty hint. */
    public interface ItemListener {
        void onItemLoaded(LibraryPageAdapter item);

        void setItemPosition(LibraryPageAdapter item, int position);

        void showEmpty();

        void onBack();
    }

    /** A named tab entry, ordered by NameComparator. */
    public static class TabEntry {
        public String name;
    }

    public interface TabOwner {
    }

    public final MediaType tabType;
    public boolean pendingRefresh = false;

    public LibraryTabs(BaseActivity activity, MediaType type, ItemListener listener) {
        super(activity, true, null, ViewMode.FOLDER, type.listType,
                type == MediaType.MUSIC ? R.layout.layout_library_music : R.layout.layout_library_item,
                type.name(), listener, null);
        this.tabType = type;
    }

    /** Moves the selection to the item of that name, if it is listed. */
    public void selectByName(String name) {
        int position = findPositionOf(0, name);
        if (position != -1) {
            showItem(this, position);
        }
    }

    /** The page's action button runs this listener. */
    public void showAction(BaseActivity activity, View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void showItem(LibraryPageAdapter library, int position) {
        if (this.callback != null) {
            this.callback.setItemPosition(library, position);
        }
    }

    public static LibraryTabs getPresenter(LibraryTabs tabs) {
        return tabs;
    }

    public static boolean setPendingRefresh(LibraryTabs tabs, boolean pending) {
        return tabs.pendingRefresh = pending;
    }
}
