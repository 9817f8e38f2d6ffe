/*
 * Media library adapter that lists the videos in one folder. The constructor builds a MediaStore
 * video query and, when file scanning is on, a second query for .mov files stored as non-media; it
 * then refreshes. createCursorSource applies the current sort order to both queries and starts a
 * background load for the file query. getRows and getExtraRows block on that load, depending on
 * the sort direction. readRow turns each cursor row into a VideoItem using probed stream data, and
 * the nested binder sets thumbnail dimming and badges from each item's decodability.
 */
package app.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import app.diagnostics.FileUtils;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.items.VideoItem;
import app.iap.AppLogger;
import app.iap.DeviceCapabilityManager;
import app.iap.MediaFiles;
import app.iap.MediaQuery;
import app.ui.dialog.MessageDialogFragment;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoLibraryLoader extends MediaLibraryAdapter<VideoItem> {

    /**
     * readRow reads these columns by index: 0 id, 1 path, 2 MIME type, 3 width, 4 height.
     * Reordering them breaks readRow.
     */
    public static final String[] VIDEO_PROJECTION = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    /**
     * The first three columns are in the same order as VIDEO_PROJECTION; there are no width or
     * height columns.
     */
    public static final String[] FILE_PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE
    };

    /**
     * Passed unchanged to every VideoItem that readRow builds.
     */
    public final boolean mediaOnly;
    public final MediaQuery.QueryBuilder videoQuery;
    public final MediaQuery.QueryBuilder fileQuery;
    /**
     * readRow drops rows whose file's parent directory does not match this path.
     */
    public final String folder;
    /**
     * Background load for the file query. It is null when file scanning is off or before
     * createCursorSource runs, and release cancels it.
     */
    public AsyncTask<Void, Void, ArrayList<VideoItem>> loadTask;
    /**
     * Binder given to the holder factory; release sets this field to null.
     */
    public VideoUnitViewBinder adapterCallback;

    public VideoLibraryLoader(BaseActivity activity, boolean mediaOnly, String folder, boolean useFileScan, MediaLibraryAdapter.ItemListener callback) {
        super(activity, R.layout.layout_library_item, folder, callback);
        this.adapterCallback = new VideoUnitViewBinder();
        setHolderFactory(new DefaultHolderFactory(this.adapterCallback));
        MediaQuery.QueryBuilder videoBuilder = MediaQuery.QueryBuilder.of(VIDEO_PROJECTION);
        videoBuilder.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.setFolder(folder);
        videoQuery = videoBuilder;
        // With file scanning on, a second query looks for files whose MEDIA_TYPE is
        // MEDIA_TYPE_NONE and whose path ends in .mov.
        if (useFileScan) {
            MediaQuery.QueryBuilder fileBuilder = MediaQuery.QueryBuilder.of(FILE_PROJECTION);
            fileBuilder.setUri(MediaStore.Files.getContentUri("external"));
            fileBuilder.setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?");
            // The leading % matches any prefix, so /a/b/clip.mov matches but clip.mov.bak does
            // not; SQLite LIKE ignores ASCII case, so .MOV matches too.
            fileBuilder.setSelectionArgs(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE), "%.mov");
            fileBuilder.setFolder(folder);
            fileQuery = fileBuilder;
        } else {
            fileQuery = null;
        }
        this.folder = folder;
        this.mediaOnly = mediaOnly;
        // refresh is called after every field is assigned, so anything it reaches sees folder,
        // mediaOnly and both queries already set.
        refresh();
    }

    @Override
    public String getSettingValue() {
        return "library.video.sortOption";
    }

    @Override
    public String getSettingKey() {
        return MediaQuery.SortKey.DATE_TAKEN.toString();
    }

    @Override
    public ArrayList<VideoItem> getRows() {
        // The file-query results are returned here unless the sort category ends with " ASC". For
        // example, a category ending in " DESC" returns them, and one ending in " ASC" gives null.
        if (loadTask != null && !getCategory().endsWith(" " + MediaQuery.SortDirection.ASC.toString())) {
            try {
                // get blocks the calling thread until the background load finishes.
                return loadTask.get();
            } catch (Exception ex) {
                AppLogger.logError(ex);
                return null;
            }
        }
        return null;
    }

    @Override
    public ArrayList<VideoItem> getExtraRows() {
        // refreshDisplay is posted on every call, before the direction check, whether or not rows
        // come back.
        refreshDisplay();
        // The mirror of getRows: results come here unless the category ends with " DESC". A
        // category that ends in neither suffix makes both methods return the same list.
        if (loadTask != null && !getCategory().endsWith(" " + MediaQuery.SortDirection.DESC.toString())) {
            try {
                return loadTask.get();
            } catch (Exception ex) {
                AppLogger.logError(ex);
                return null;
            }
        }
        return null;
    }

    @Override
    public MediaQuery createCursorSource() {
        // With file scanning on, each call starts a new background load and stores it in loadTask,
        // so getRows and getExtraRows wait on the load for the current sort order.
        if (fileQuery != null) {
            fileQuery.setSortOrder(getCategory());
            loadTask = startLoadTask();
        }
        // Both queries use the same category string as their sort order.
        videoQuery.setSortOrder(getCategory());
        return videoQuery.build();
    }

    public final void refreshDisplay() {
        // Posting to the main thread lets this be called from a background thread, as getExtraRows
        // may be.
        App.runOnMainThread(new RefreshRunnable2(this));
    }

    @Override
    public void release() {
        // The binder reference is cleared before the base release and the load is cancelled after
        // it; cancel(true) may interrupt the load's thread.
        this.adapterCallback = null;
        super.release();
        if (loadTask != null)
            loadTask.cancel(true);
    }

    public final AsyncTask<Void, Void, ArrayList<VideoItem>> startLoadTask() {
        // Each load gets its own single-thread executor instead of the shared AsyncTask pool.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AsyncTask<Void, Void, ArrayList<VideoItem>> task = new LibraryQueryTask(this).executeOnExecutor(executor);
        // shutdown only refuses new tasks; the task already submitted still runs, and the thread
        // ends after it.
        executor.shutdown();
        return task;
    }

    @Override
    public VideoItem readRow(Cursor cursor) {
        int id;
        String path;
        boolean hasVideo, hasAudio;
        // Column indexes follow VIDEO_PROJECTION.
        id = cursor.getInt(0);
        path = cursor.getString(1);
        File file = new File(path);
        // A row whose file no longer exists on disk gives null.
        if (!file.exists())
            return null;
        // Only files directly in folder pass; a file in a subfolder has a different parent and
        // gives null.
        if (!StringUtils.isSameText(folder, file.getParent()))
            return null;

        // The file is probed once per stream type; the video probe also supplies duration, size,
        // display size and rotation.
        MediaFiles.MediaFileInfo fsInfo = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.VIDEO);
        MediaFiles.MediaFileInfo audioInfo = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.AUDIO);
        hasVideo = fsInfo.hasStream();
        hasAudio = audioInfo.hasStream();
        // A video stream with zero or negative duration counts as no video.
        if (hasVideo && fsInfo.duration <= 0)
            hasVideo = false;

        // The MIME type is resolved from the file and the MediaStore value, with "video/" passed
        // as the third argument. A result that does not start with video/, such as audio/mp4,
        // clears hasVideo.
        String mimeType = FileUtils.resolveMimeType(file, cursor.getString(2), "video/");
        if (!mimeType.startsWith("video/"))
            hasVideo = false;

        int width = cursor.getInt(3);
        int height = cursor.getInt(4);
        Size resolution = new Size(width, height);
        // When MediaStore reports a zero width or height for a real video, the file is queued for
        // a rescan and the probed size is used. For example, a row with width 1920 and height 0
        // takes fsInfo's size.
        if (hasVideo && Math.min(width, height) <= 0) {
            MediaScannerConnection.scanFile(App.getAppContext(),
                    new String[] {file.getAbsolutePath()}, null, null);
            resolution = fsInfo.getSize();
        }

        // The display size always comes from the probe, not from the MediaStore columns.
        Size anotherResolution = fsInfo.getDisplaySize();
        // The item id is the MediaStore id as a string, and the seventh argument is false for
        // every row.
        return new VideoItem(mediaOnly, file.getName(), fsInfo.duration, String.valueOf(id), path, mimeType, false,
                hasVideo, hasAudio, resolution.width, resolution.height, anotherResolution, fsInfo.rotation);
    }

    @Override
    public void showUnitError(VideoItem item) {
        // Items over the decoder limit show a warning and are not passed to super.showUnitError.
        if (!DeviceCapabilityManager.fitsDecoderLimit(item.getWidth(), item.getHeight())) {
            // Built only for items outside the decoder limit.
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setOkListener(new EmptyClickListener(this));
            dialog.setTitle(getContext().getResources().getString(R.string.message_title_warning));
            Context context = getContext();
            // If the context or its resources are null, the dialog is shown with a title only.
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    // The message string is parsed as HTML, and setMessage gets true as its second
                    // argument.
                    CharSequence message = Html.fromHtml(resources.getString(R.string.message_detail_video_resolution_faq));
                    dialog.setMessage(message, true);
                }
            }
            // The dialog is shown through the activity's fragment manager, so getContext must
            // return an Activity.
            dialog.show(((Activity) getContext()).getFragmentManager(), null);
        } else {
            super.showUnitError(item);
        }
    }

    /**
     * Binds video rows on top of the labeled unit binding: decodability sets the thumbnail alpha,
     * the mask image and which badge is shown.
     */
    static class VideoUnitViewBinder extends UnitViewHelper.LabeledUnitAdapter<VideoItem> {

        @Override
        public Object createViewHolder(View view) {
            return new VideoUnitViewHolder(view);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<VideoItem> rootViewHolder) {
            // The base binding runs first, so the settings below override it.
            super.bindItem(rootViewHolder);
            VideoUnitViewHolder h = (VideoUnitViewHolder) (rootViewHolder.tag);

            // Decodable items get full opacity and no mask. Portrait items show the 4K icon, fully
            // fitted ones show the warning icon, and others show neither.
            if (rootViewHolder.item.isDecodable()) {
                h.thumbnail.setImageAlpha(255);
                h.maskIcon.setImageDrawable(null);
                if (rootViewHolder.item.isPortrait()) {
                    h.warningIcon.setVisibility(View.GONE);
                    h.fourKIcon.setVisibility(View.VISIBLE);
                } else if (rootViewHolder.item.isFullyFitted()) {
                    h.warningIcon.setVisibility(View.VISIBLE);
                    h.fourKIcon.setVisibility(View.GONE);
                } else {
                    h.warningIcon.setVisibility(View.GONE);
                    h.fourKIcon.setVisibility(View.GONE);
                }
            } else {
                // Alpha 0x60 is 96 of 255, about 38% opacity, with the unknown-video drawable
                // drawn over the thumbnail.
                h.thumbnail.setImageAlpha(0x60);
                h.maskIcon.setImageDrawable(App.getAppResources().getDrawable(R.drawable.thumbnail_video_unknown));
                h.warningIcon.setVisibility(View.GONE);
                h.fourKIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<VideoItem> vh, boolean isSelected) {
            super.setSelectedState(vh, isSelected);
            // Decodable items keep the base selected state. For undecodable ones, the add and play
            // buttons are hidden and the caption is shown, whatever isSelected is.
            if (((ItemBinder.ItemViewHolder<VideoItem>) vh).item.isDecodable())
                return;

            VideoUnitViewHolder h = (VideoUnitViewHolder) vh.tag;
            h.addButton.setVisibility(View.INVISIBLE);
            h.playButton.setVisibility(View.INVISIBLE);
            h.caption.setVisibility(View.VISIBLE);
        }

        /**
         * Adds the mask, warning and 4K icon views, found by id in the row layout; findViewById
         * returns null for an id the layout lacks.
         */
        static class VideoUnitViewHolder extends UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder {
            public final ImageView maskIcon;
            public final ImageView warningIcon;
            public final ImageView fourKIcon;

            public VideoUnitViewHolder(View view) {
                super(view);
                this.maskIcon = (ImageView) view.findViewById(R.id.library_unit_mask);
                this.warningIcon = (ImageView) view.findViewById(R.id.library_unit_warning_icon);
                this.fourKIcon = (ImageView) view.findViewById(R.id.library_unit_4k_icon);
            }
        }
    }
}
