package app.library.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import app.diagnostics.IoUtils;
import app.editor.BaseActivity;
import app.editor.items.AudioUnit;
import app.editor.items.DriveUnit;
import app.editor.items.LibraryUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.SoundClipUnit;
import app.editor.items.VideoItem;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.TreeMap;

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
        super(activity, type == MediaType.PIP_VIDEO || type == MediaType.PIP_PHOTO, null, ViewMode.FOLDER, type.listType,
                type == MediaType.MUSIC ? R.layout.layout_library_music : R.layout.layout_library_item,
                type.name(), listener, null);
        this.tabType = type;
    }

    /**
     * The device folders that hold this tab's media come first, then the Drive folders; the music tab
     * starts with the sound clip entry and the voice record item, the video and photo tabs with their
     * capture item.
     */
    @Override
    public void loadFolderView() {
        super.loadFolderView();
        if (mediaType == LibraryListAdapter.MediaType.MUSIC) {
            add(SoundClipUnit.getMusicUnit());
            add(AudioUnit.getRecordUnit());
        } else {
            add(mediaType == LibraryListAdapter.MediaType.VIDEO ? VideoItem.getCaptureItem() : PhotoUnit.getCaptureUnit());
        }
        addDeviceFolders();
    }

    /**
     * One folder unit per directory that holds media of this tab's type, sorted by path. Its label
     * is the directory's path (Drive folders carry a Drive id instead), and its icon is the
     * folder's first item.
     */
    public void addDeviceFolders() {
        Uri uri = mediaType == LibraryListAdapter.MediaType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mediaType == LibraryListAdapter.MediaType.PHOTO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        boolean music = mediaType == LibraryListAdapter.MediaType.MUSIC;
        String[] projection = music ? new String[] {"_id", "_data", "album_id"} : new String[] {"_id", "_data"};
        TreeMap<String, DriveUnit> folders = new TreeMap<>();
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                File dir = path == null ? null : new File(path).getParentFile();
                if (dir == null || folders.containsKey(dir.getPath())) {
                    continue;
                }
                String id = String.valueOf(cursor.getLong(0));
                LibraryUnit icon = music ? AudioUnit.create(id, cursor.getLong(2), true)
                        : mediaType == LibraryListAdapter.MediaType.PHOTO ? PhotoUnit.create(id, 0)
                        : new VideoItem(dir.getName(), 0L, id, path, null);
                folders.put(dir.getPath(), new DriveUnit(dir.getName(), dir.getPath(), icon));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        addAll(folders.values());
    }

    /** A device folder opens its media loader, the sound clip entry the background music page, the record item its action; a Drive folder opens as before. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LibraryUnit unit = position >= 0 && position < getCount() ? getItem(position) : null;
        if (unit instanceof SoundClipUnit.MusicClipUnit) {
            if (callback != null) {
                callback.onItemLoaded(new SoundClipLibraryFragment(host, 0, false, callback));
            }
            return;
        }
        if (unit instanceof LibraryUnit.ActionHandler) {
            ((LibraryUnit.ActionHandler) unit).onAction(this);
            return;
        }
        if (unit instanceof DriveUnit && ((DriveUnit) unit).getLabel().startsWith(File.separator)) {
            if (callback != null) {
                callback.onItemLoaded(openDeviceFolder(((DriveUnit) unit).getLabel(), null));
            }
            return;
        }
        super.onItemClick(parent, view, position, id);
    }

    public LibraryPageAdapter openDeviceFolder(String folder, MediaLibraryAdapter.ItemListener listener) {
        switch (tabType) {
            case VIDEO:
            case PIP_VIDEO:
                return new VideoLibraryLoader(host, tabType == MediaType.PIP_VIDEO, folder, true, listener);
            case PHOTO:
            case PIP_PHOTO:
                return new PhotoLibraryLoader(host, tabType == MediaType.PIP_PHOTO, folder, listener);
            default:
                return new MusicLibrary(host, folder, listener);
        }
    }

    /** Opens the folder of the file at that path; the file is selected each time the folder lists it. */
    public void selectByName(String name) {
        if (callback != null) {
            callback.onItemLoaded(openDeviceFolder(new File(name).getParent(), new DownloadPathCallback(this, new File(name).getName())));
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
