/*
 * Lists Google Drive media in a library tab, either as the Drive folders for one media type
 * (FOLDER mode) or as the photos, videos or music inside one folder (ITEM mode). Both modes first
 * fill rows from DriveManager's cached file lists and then start a Drive query whose callback
 * brings later results. Files already cached on the device are matched by file name against
 * MediaStore rows from the three static queries and become local units. The rest become remote
 * placeholder units. Nested row adapters bind download progress, selection and buttons, and one
 * MediaPlayer previews a single music track at a time, tracked by currentTrack.
 */
package app.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.DriveQueryTask;
import app.editor.hint.HintManager;
import app.ui.dialog.MessageDialogFragment;
import app.editor.items.AudioUnit;
import app.editor.items.DriveItem;
import app.editor.items.DriveUnit;
import app.editor.items.LibraryUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.VideoItem;
import app.library.ui.ItemBinder.ItemViewHolder;
import app.library.ui.ItemBinder.ViewHolder;
import app.library.ui.LibraryTabs.ItemListener;
import app.library.ui.UnitViewHelper.AddUnitAdapter.AddUnitHolder;
import app.library.ui.UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder;
import app.util.SettingsStore;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.MediaFiles;
import app.iap.MediaQuery;
import app.iap.TextFitUtil;
import media.codec.SampleExtractor;
import media.codec.MediaSource.MediaSourceBuilder;
import app.cloud.api.net.NetworkUtils;

import com.torletro.media.CLMediaFormat;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryListAdapter<T extends LibraryUnit> extends LibraryAdapter<T> implements MediaPlayer.OnCompletionListener {
    public static final String TAG = "Da";
    /**
     * Column order matters because toPhotoUnit reads by index: 0 id, 1 file path (_data), 2 MIME
     * type, 3 width, 4 height, 5 orientation.
     */
    public static final String[] imageProjection = new String[] { "_id", "_data", "mime_type", "width", "height", "orientation", "datetaken", "_display_name" };
    /**
     * toMusicUnit reads by index: 0 id, 1 path, 2 album id, 3 artist, 4 duration, 5 MIME type, 6
     * display name, so reordering breaks it.
     */
    public static final String[] audioProjection = new String[] { "_id", "_data", "album_id", "artist", "duration", "mime_type", "_display_name" };
    /**
     * toVideoUnit reads by index: 0 id, 1 path, 2 duration, 3 MIME type, 4 width, 5 height.
     */
    public static final String[] videoProjection = new String[] { "_id", "_data", "duration", "mime_type", "width", "height", "datetaken", "_display_name" };
    /**
     * Shared by every instance; queryLocalUnit and addMediaUnits run these against the content
     * resolver and close the returned cursors themselves.
     */
    public static final MediaQuery videoQuery;
    public static final MediaQuery imageQuery;
    public static final MediaQuery audioQuery;

    static {
        // Without a Drive account nothing is cached, so the queries are then left unrestricted.
        File accountDir = DriveManager.getInstance().getAccountDir();
        // Stays null when DriveManager reports no account directory, and is then passed as the
        // folder to all three builders.
        String driveFolder = accountDir == null ? null : accountDir.getAbsolutePath();
        MediaQuery.QueryBuilder videoBuilder = MediaQuery.QueryBuilder.of(videoProjection);
        videoBuilder.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // All three queries are limited to the Drive account directory and sorted by path. They
        // are built when the class loads.
        videoBuilder.setFolder(driveFolder);
        videoBuilder.setSortKey(MediaQuery.SortKey.PATH);
        videoQuery = videoBuilder.build();
        MediaQuery.QueryBuilder imageBuilder = MediaQuery.QueryBuilder.of(imageProjection);
        imageBuilder.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageBuilder.setFolder(driveFolder);
        imageBuilder.setSortKey(MediaQuery.SortKey.PATH);
        imageQuery = imageBuilder.build();
        MediaQuery.QueryBuilder audioBuilder = MediaQuery.QueryBuilder.of(audioProjection);
        audioBuilder.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        audioBuilder.setFolder(driveFolder);
        audioBuilder.setSortKey(MediaQuery.SortKey.PATH);
        audioQuery = audioBuilder.build();
    }

    /**
     * Receives the adapter built when a folder is tapped (onItemLoaded) and the empty notice from
     * addMediaUnits and addFolderUnits (showEmpty).
     */
    public final ItemListener callback;
    public final boolean cloudEnabled;
    public MediaType mediaType;
    public View.OnClickListener clickListener;
    /**
     * Set only in music ITEM mode by loadMediaView; onItemClick needs it to build a row holder, so
     * while it is null the music branch there does nothing further.
     */
    public DefaultHolderFactory adapter;
    public MusicAdapter musicAdapter;
    public PhotoAdapter photoAdapter;
    /**
     * MusicLibrary.NONE when no preview plays; compared by reference in bindItem and onItemChosen.
     */
    public AudioUnit currentTrack;
    /**
     * Non-null only between onItemChosen creating a player and stopPlayback releasing it.
     */
    public MediaPlayer player;
    public DriveQueryTask queryTask;
    public String title;
    /**
     * In ITEM mode the Drive folder whose contents are listed, and the prefix of its cache key; a
     * folder tap passes the DriveUnit's label here.
     */
    public String folderId;
    public ViewMode mode;
    public BaseActivity host;
    /**
     * Read only by FolderAdapter, which turns on marquee text for folder rows while it is true.
     */
    public boolean isPlaying;

    /**
     * Loading starts inside the constructor, so building an adapter immediately reads the Drive
     * cache and launches a Drive query; resId is the row layout handed to the base class.
     */
    public LibraryListAdapter(BaseActivity host, boolean cloudEnabled, String folderId, ViewMode mode, MediaType type,
        int resId, String title, ItemListener callback, View.OnClickListener clickListener) {
        super(host, resId);
        this.currentTrack = MusicLibrary.NONE;
        this.isPlaying = false;
        this.host = host;
        this.clickListener = clickListener;
        this.title = title;
        this.mode = mode;
        this.mediaType = type;
        this.folderId = folderId;
        this.callback = callback;
        this.cloudEnabled = cloudEnabled;
        // All fields above must already be set here, because both loaders read mediaType, folderId
        // and callback.
        if (this.mode == ViewMode.FOLDER) {
            this.loadFolderView();
        } else {
            this.loadMediaView();
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ending a preview clears currentTrack, which redraws the rows, and releases the player.
        this.stopPlayback();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps outside the current list range, or on a null item, are ignored.
        if (position >= 0 && position < this.getCount()) {
            // In FOLDER mode every row is a DriveUnit; tapping one opens its contents in a fresh
            // ITEM-mode adapter instead of selecting it.
            if (this.getItem(position) != null && this.mode == ViewMode.FOLDER) {
                DriveUnit unit = (DriveUnit) this.getItem(position);
                ItemListener itemListener = this.callback;
                BaseActivity baseActivity = this.host;
                boolean cloudEnabled = this.cloudEnabled;
                String label = unit.getLabel();
                ViewMode viewMode = ViewMode.ITEM;
                MediaType mediaType = this.mediaType;
                // Music gets its own row layout; the new adapter has no click listener and has
                // already started its own query when the listener receives it.
                itemListener.onItemLoaded(new LibraryListAdapter(baseActivity, cloudEnabled, label, viewMode, mediaType, mediaType == MediaType.MUSIC ? R.layout.layout_library_music : R.layout.layout_library_item, unit.getTitle(), this.callback, null));
            } else if (this.getItem(position) != null && this.mode == ViewMode.ITEM) {
                // The base class handles the selection first; the checks below only add error
                // reporting and music download handling.
                super.onItemClick(parent, view, position, id);
                T item = this.getItem(position);
                // Rapid repeated taps skip the checks, so they raise neither the error dialog nor
                // a second download.
                if (!TextFitUtil.isRapidClick()) {
                    // Only undecodable videos react here; decodable videos and all photos get no
                    // handling beyond the base class.
                    if (item instanceof VideoItem) {
                        VideoItem videoUnit = (VideoItem) item;
                        if (!videoUnit.isDecodable()) {
                            this.showUnitError(item);
                        }
                    } else if (item instanceof AudioUnit) {
                    AudioUnit audioUnit = (AudioUnit) item;
                    if (!audioUnit.isDecodable()) {
                        this.showUnitError(item);
                    } else if (this.adapter != null) {
                        Object holder = UnitViewHelper.getViewHolder(this.adapter.createHolder(position, this.getItem(position)), view);
                        T selectedItem = this.getItem(position);
                        // The selected flag comes from the base class's selectedPosition, so it
                        // reflects the selection the super call made above.
                        boolean selected = this.selectedPosition == position;
                        ItemViewHolder<T> binding = new ItemViewHolder(view, holder, this, position, selectedItem, parent, selected);
                        // A cached item is added at once. An item already downloading gets no new
                        // selection. Otherwise the row is marked selected, which downloads it.
                        if (audioUnit.isCacheValid()) {
                            this.musicAdapter.startDownload(binding);
                        } else if (!audioUnit.isDownloading()) {
                            this.musicAdapter.setSelectionState(binding, true);
                        }
                    }
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed for folder rows and for items in an
        // unknown state; the cast assumes ITEM-mode rows are DriveItems.
        if (this.mode == ViewMode.FOLDER) {
            return false;
        }
        if (((DriveItem) this.getItem(position)).isUnknown()) {
            return false;
        }
        this.performHaptic(view);
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * The same account directory the static queries were limited to; it can be null, which
     * addMediaUnits checks for every cached file.
     */
    public final File getCacheDirectory() {
        return DriveManager.getInstance().getAccountDir();
    }

    @Override
    public void refresh() {
        // Drops all rows and resets DriveManager state before reloading, so the reload starts from
        // the cache and a new query for the current mode.
        this.clear();
        DriveManager.getInstance().resetState(false);
        if (this.mode == ViewMode.FOLDER) {
            this.loadFolderView();
        } else {
            this.loadMediaView();
        }
    }

    @Override
    public void release() {
        this.clear();
        // Turning change notifications off first means the clearing and nulling below do not
        // redraw the list.
        this.setNotifyOnChange(false);
        LibraryUnit.clearCache();
        // The pending Drive query is cancelled so its callback no longer adds rows to a released
        // adapter.
        if (this.queryTask != null) {
            this.queryTask.cancel(true);
            this.queryTask = null;
        }
        // The finally block makes the base release run even if stopping the player throws.
        try {
            this.stopPlayback();
            this.photoAdapter = null;
            this.musicAdapter = null;
        } finally {
            super.release();
        }
    }

    public ViewMode getMode() {
        return this.mode;
    }

    public final void runInBackground() {
        // Only posts a RefreshAdapterTask to the main thread; that task decides what is refreshed.
        App.runOnMainThread(new RefreshAdapterTask(this));
    }

    /**
     * Installs the folder row factory, shows cached folders at once and then queries every folder
     * for this media type; FolderListCallback receives the query result.
     */
    public void loadFolderView() {
        this.setHolderFactory(new FolderAdapter());
        super.refresh();
        // The cache key is "rootFolder" plus the type label, for example "rootFolderphoto" for
        // PHOTO, since MediaType.toString returns the label.
        List<com.google.api.services.drive.model.File> list = DriveManager.getInstance().getCachedFiles("rootFolder" + this.mediaType.toString());
        // With nothing cached, a task is scheduled 500 ms later instead of leaving the list to
        // show empty straight away.
        if (list == null || list.size() <= 0) {
            this.postDelayedTask(500L);
        } else {
            this.addFolderUnits(list);
        }
        this.queryTask = DriveManager.getInstance().queryAllMedia(this.mediaType, new FolderListCallback(this));
    }

    /**
     * Music rows use MusicAdapter and keep the factory in adapter for onItemClick; photos and
     * videos share PhotoAdapter and its factory is not stored, so adapter stays null.
     */
    public void loadMediaView() {
        if (this.mediaType == MediaType.MUSIC) {
            this.musicAdapter = new MusicAdapter();
            this.adapter = new DefaultHolderFactory(this.musicAdapter);
            this.setHolderFactory(this.adapter);
        } else {
            this.photoAdapter = new PhotoAdapter();
            this.setHolderFactory(new DefaultHolderFactory(this.photoAdapter));
        }
        this.loadFolderContents();
    }

    /**
     * Same pattern as loadFolderView, but keyed by folder: folder id "F1" with VIDEO reads
     * "F1video". Cached files are shown first, then queryFolderMedia refreshes through
     * FolderListCallback2.
     */
    public void loadFolderContents() {
        super.refresh();
        List<com.google.api.services.drive.model.File> list = DriveManager.getInstance().getCachedFiles(this.folderId + this.mediaType.toString());
        if (list == null || list.size() <= 0) {
            this.postDelayedTask(500L);
        } else {
            this.addMediaUnits(list);
        }
        this.queryTask = DriveManager.getInstance().queryFolderMedia(this.mediaType, this.folderId, new FolderListCallback2(this));
    }

    /**
     * Logs one analytics event with two true/false flags; addMediaUnits calls it once for each
     * cached file it has to skip, so one load can log several events.
     */
    public final void reportAccountStatus() {
        boolean isCredentialNull = DriveManager.getInstance().isCredentialMissing();
        boolean isAccountNameEmpty = DriveManager.getInstance().getAccountName().isEmpty();
        Map<String, String> params = new HashMap<>();
        params.put("isCredentialNull", String.valueOf(isCredentialNull));
        params.put("isAccountNameEmpty", String.valueOf(isAccountNameEmpty));
        FlurryAnalytics.logEventWithParams("account_download_folder_null", params);
    }

    public void stopPlayback() {
        // Clearing the track first redraws rows without the playing marker even when no player
        // exists, so this is safe to call at any time.
        this.setCurrentTrack(MusicLibrary.NONE);
        if (this.player != null) {
            // Removing the completion listener before stopping keeps a late completion callback
            // from reaching this adapter after the player is gone.
            this.player.setOnCompletionListener(null);
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Builds a photo from the cursor's current row in imageProjection order; despite its name,
     * title holds the file path from _data.
     */
    public PhotoUnit toPhotoUnit(Cursor cursor) {
        int mediaId = cursor.getInt(0);
        String title = cursor.getString(1);
        File file = new File(title);
        boolean isImage = MediaFiles.isOfType(file, MediaFiles.MediaFileType.IMAGE);
        String mimeType = FileUtils.resolveMimeType(file, cursor.getString(2), "image/");
        // A photo counts as an image only if both the file check and the resolved MIME type agree,
        // e.g. "image/jpeg" keeps true while "application/octet-stream" makes it false.
        isImage &= mimeType.startsWith("image/");
        Size size = new Size(cursor.getInt(3), cursor.getInt(4));
        int orientation = cursor.getInt(5);
        // The unit takes the file name, not the display name column; the still-image duration
        // comes from SettingsStore with 5000000 passed as its default.
        return new PhotoUnit(cloudEnabled, file.getName(),
                SettingsStore.getImageDurationMs(App.getAppContext(), 5000000L),
                String.valueOf(mediaId), title, mimeType, isImage, size.width, size.height, orientation);
    }

    /**
     * Row factory for FOLDER mode, built on a plain BaseUnitAdapter.
     */
    private class FolderAdapter extends DefaultHolderFactory<T> {
        public FolderAdapter() {
            super(new UnitViewHelper.BaseUnitAdapter<>());
        }

        @Override
        public ItemBinder<T> createHolder(int position, T data) {
            ItemBinder<T> b = super.createHolder(position, data);
            // The cast assumes the factory's binder is a BaseUnitAdapter, which the constructor
            // above supplies.
            if (b != null && isPlaying) {
                ((UnitViewHelper.BaseUnitAdapter) b).setMarqueeEnabled(true);
            }
            return b;
        }
    }

    /**
     * Binds photo and video rows in ITEM mode: caption, download and cancel buttons, dimming of
     * undecodable media, download progress and the selection overlay.
     */
    class PhotoAdapter extends UnitViewHelper.LabeledUnitAdapter<T> {
        public final LibraryListAdapter<T> host = LibraryListAdapter.this;

        public PhotoAdapter() {}

        @Override
        public Object createViewHolder(View view) {
            return new PhotoViewHolder(view);
        }

        /**
         * Clears the selected look and then shows the loading state, forwarding the flag to
         * showLoading.
         */
        public void setSelectionState(ItemViewHolder<T> binding, boolean reset) {
            this.setSelectedState(binding, false);
            this.showLoading(binding, reset);
        }

        /**
         * Clears the selected look and the row's download state together.
         */
        public void resetSelection(ItemViewHolder<T> binding) {
            this.setSelectedState(binding, false);
            this.resetDownload(binding);
        }

        @Override
        public void bindItem(ItemViewHolder<T> binding) {
            // The base binding runs first; the tag is the PhotoViewHolder made by
            // createViewHolder.
            super.bindItem(binding);
            PhotoViewHolder holder = (PhotoViewHolder) binding.tag;
            T item = binding.item;
            DriveItem driveItem = (DriveItem) item;
            holder.captionView.setText(item.getTitle());
            // findViewById gives null when the row layout has no such view, so these two buttons
            // get listeners only when present.
            if (holder.downloadButton != null) {
                holder.downloadButton.setOnClickListener(new DownloadClickListener2(this, binding));
            }

            if (holder.cancelButton != null) {
                holder.cancelButton.setOnClickListener(new ActionClickListener(this, binding));
            }

            // A decodable video is drawn fully opaque without a mask; portrait videos show the 4K
            // icon, fully fitted ones the blue warning, and others neither.
            if (driveItem instanceof VideoItem && driveItem.isDecodable()) {
                VideoItem videoUnit = (VideoItem) driveItem;
                holder.thumbnail.setImageAlpha(255);
                holder.maskView.setImageDrawable(null);
                if (videoUnit.isPortrait()) {
                    holder.warningIcon.setImageDrawable(null);
                    holder.fourKIcon.setVisibility(View.VISIBLE);
                    holder.warningIcon.setVisibility(View.GONE);
                } else if (videoUnit.isFullyFitted()) {
                    holder.warningIcon.setImageDrawable(App.getAppResources().getDrawable(R.drawable.warning_blue));
                    holder.warningIcon.setVisibility(View.VISIBLE);
                    holder.fourKIcon.setVisibility(View.GONE);
                } else {
                    holder.warningIcon.setImageDrawable(null);
                    holder.warningIcon.setVisibility(View.GONE);
                    holder.fourKIcon.setVisibility(View.GONE);
                }
            } else if (driveItem instanceof VideoItem) {
                holder.thumbnail.setImageAlpha(96);
                holder.maskView.setImageDrawable(App.getAppResources().getDrawable(R.drawable.thumbnail_video_unknown));
                holder.warningIcon.setImageDrawable(null);
                holder.warningIcon.setVisibility(View.GONE);
                holder.fourKIcon.setVisibility(View.GONE);
            }

            // Photos follow the same rule with a stronger dim, alpha 64 of 255, and the
            // unknown-picture mask.
            if (driveItem instanceof PhotoUnit && driveItem.isDecodable()) {
                holder.thumbnail.setImageAlpha(255);
                holder.maskView.setImageDrawable(null);
            } else if (driveItem instanceof PhotoUnit) {
                holder.thumbnail.setImageAlpha(64);
                holder.maskView.setImageDrawable(holder.maskView.getResources().getDrawable(R.drawable.thumbnail_picture_unknown));
            }

            // The MD5 tag and download callback are set again on every bind, so progress from the
            // downloader reaches the row that currently shows this item.
            if (driveItem.getDownloader() != null) {
                binding.view.setTag(R.id.library_unit_cloudFileMd5, driveItem.getDriveFile().getMd5Checksum());
                driveItem.setCallback(new DownloadCallback(this, binding, holder));
                driveItem.getDownloader().setListener(driveItem.getCallback());
            }

            // While downloading, the cancel button is raised above the other views and the
            // download button hidden; otherwise progress is reset to 0 so a reused row shows no
            // old progress.
            if(driveItem.isDownloading()) {
                holder.progressBar.setProgress(driveItem.getDownloader().getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);
                if(holder.cancelButton != null) {
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.cancelButton.bringToFront();
                }

                if(holder.downloadButton != null) {
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgress(0);
                if(holder.cancelButton != null) {
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                }
            }

        }

        @Override
        public void setSelectedState(ViewHolder<T> binding, boolean selected) {
            DriveItem driveItem = (DriveItem) ((ItemViewHolder<T>) binding).item;
            if (driveItem.isDownloading()) {
                return;
            }

            super.setSelectedState(binding, selected);
            PhotoViewHolder holder = (PhotoViewHolder) binding.tag;

            // Items in an unknown state get the thin frame and keep their caption visible whether
            // selected or not.
            holder.frameView.setBackground(App.getAppResources().getDrawable(driveItem.isUnknown() ? R.drawable.icon_library_thin_item_frame : R.drawable.icon_library_item_frame));
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            if(driveItem.isUnknown()) {
                holder.captionView.setVisibility(View.VISIBLE);
            } else {
                holder.captionView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            }
            holder.downloadButton.setEnabled(selected);
            // A cached file offers add and play when selected; an uncached one hides play and
            // offers download when selected.
            if (DriveManager.getInstance().isFileCached(driveItem.getDriveFile())) {
                TextFitUtil.setVisibilityAll(binding.view, selected ? View.VISIBLE : View.INVISIBLE, holder.addButton, holder.playButton);
            } else {
                holder.playButton.setVisibility(View.INVISIBLE);
                TextFitUtil.setVisibilityAll(binding.view, selected ? View.VISIBLE : View.INVISIBLE, new Object[] { holder.downloadButton});
            }
            // Undecodable items end with add and play hidden and the caption shown, whatever was
            // set above.
            if(driveItem.isDecodable()) {
                return;
            }

            holder.addButton.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.captionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the file at the row's path does not exist, which findUnit passes on and
     * addMediaUnits treats as no match.
     */
    public VideoItem toVideoUnit(Cursor cursor) {
        int mediaId = cursor.getInt(0);
        String title = cursor.getString(1);
        File file = new File(title);
        if (!file.exists()) {
            return null;
        }

        boolean isVideo = MediaFiles.isOfType(file, MediaFiles.MediaFileType.VIDEO);
        boolean hasAudio = MediaFiles.isOfType(file, MediaFiles.MediaFileType.AUDIO);
        // MediaStore stores duration in milliseconds; multiplying by 1000 gives the unit
        // showUnitError compares with, e.g. 4000 becomes 4000000.
        long duration = cursor.getLong(2) * 1000L;
        String mimeType = FileUtils.resolveMimeType(file, cursor.getString(3), "video/");
        isVideo &= mimeType.startsWith("video/");
        Size size = new Size(cursor.getInt(4), cursor.getInt(5));
        // A video whose width or height is 0 or less, e.g. 1920 by 0, starts a media rescan and
        // reads the size directly from the file instead.
        if (isVideo && Math.min(size.width, size.height) <= 0) {
            MediaScannerConnection.scanFile(App.getAppContext(), new String[]{file.getAbsolutePath()}, null, null);
            size = probeMediaSize(file);
        }

        // Resolution and rotation are read again from the file path, separately from the
        // MediaStore width and height.
        Size resolution = MediaFiles.getMediaSize(title);
        int rotation = MediaFiles.getRotation(title);
        return new VideoItem(cloudEnabled, file.getName(), duration, String.valueOf(mediaId), title, mimeType, false, isVideo, hasAudio, size.width, size.height, resolution, rotation);
    }

    /**
     * Reloads a unit after its cloud file was downloaded and swaps it into the list.
     */
    public final void reloadUnit(DriveItem unit) {
        Log.d(TAG, "reloadUnit start:" + unit.getTitle());
        // The row is found by title; an item no longer listed is left alone.
        int position = this.findPositionOf(0, unit.getTitle());
        if (position == -1) {
            return;
        }
        // Returns null when no MediaStore row for the file exists yet, which fails the reload with
        // an unsupported-format toast.
        DriveItem reloaded = (DriveItem) this.queryLocalUnit(unit);
        if (reloaded == null) {
            App.runOnMainThread(new ReloadFailedRunnable(this, unit));
            App.showShortToast(R.string.media_format_not_support);
            return;
        }
        // The reloaded unit is marked local but keeps the Drive file, so later binds can still tag
        // it with the file's MD5.
        reloaded.setRemote(false);
        reloaded.setDriveFile(unit.getDriveFile());
        App.runOnMainThread(new ReplaceUnitRunnable(this, reloaded, position, unit));
    }

    /**
     * The chosen query must agree with mediaType, because findUnit reads the matched row with the
     * converter for mediaType; subtitles without "image/" or "video/" use the audio query.
     */
    public final T queryLocalUnit(DriveItem unit) {
        Cursor cursor;
        if (unit.getSubtitle().contains("image/")) {
            cursor = imageQuery.runQuery(this.getContext().getContentResolver());
        } else if (unit.getSubtitle().contains("video/")) {
            cursor = videoQuery.runQuery(this.getContext().getContentResolver());
        } else {
            cursor = audioQuery.runQuery(this.getContext().getContentResolver());
        }
        // Rows are matched on the Drive file's title, and the cursor is closed here once the
        // search is done.
        T found = this.findUnit(cursor, unit.getDriveFile().getTitle());
        IoUtils.closeQuietly(cursor);
        return found;
    }

    public final void addMediaUnits(List<com.google.api.services.drive.model.File> list) {
        // A non-empty list, or an empty one when there is no callback, is turned into units;
        // otherwise the callback is told the folder is empty.
        if (list != null && (list.size() != 0 || this.callback == null)) {
            MediaType type = this.mediaType;
            if (type == MediaType.PHOTO) {
                Cursor cursor = imageQuery.runQuery(this.getContext().getContentResolver());
                ArrayList<DriveItem> units = new ArrayList<>();
                // The list itself is locked while iterating, so code that locks the same list
                // cannot change it mid-loop.
                synchronized (list) {
                    for (com.google.api.services.drive.model.File file : list) {
                        try {
                            DriveItem unit;
                            // Uncached files become remote placeholders with zero duration and no
                            // local path, built only from the Drive title, id and MIME type.
                            if (!DriveManager.getInstance().isFileCached(file)) {
                                unit = new PhotoUnit(file.getTitle(), 0L, file.getId(), null, file.getMimeType(), true, 0);
                            } else {
                                File accountDir = this.getCacheDirectory();
                                // Without an account directory a cached file cannot be matched, so
                                // it is reported and skipped rather than shown.
                                if (accountDir == null) {
                                    this.reportAccountStatus();
                                    continue;
                                }
                                // Only the last path part of the title is matched, e.g. title
                                // "x/a.jpg" looks for a MediaStore file named "a.jpg"; with no
                                // match the file is skipped.
                                unit = (PhotoUnit) this.findUnit(cursor, new File(accountDir, file.getTitle()).getName());
                                if (unit == null) {
                                    continue;
                                }
                            }
                            // Remote is recomputed from the cache, so placeholders are remote and
                            // units found in MediaStore are local.
                            unit.setRemote(!DriveManager.getInstance().isFileCached(file));
                            unit.setDriveFile(file);
                            units.add(unit);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                IoUtils.closeQuietly(cursor);
                // All photo units are added in one main-thread task after the cursor is closed.
                App.runOnMainThread(new AddAllTask(this, units));
            } else if (type == MediaType.VIDEO) {
                Cursor cursor = videoQuery.runQuery(this.getContext().getContentResolver());
                ArrayList<DriveItem> units = new ArrayList<>();
                synchronized (list) {
                    for (com.google.api.services.drive.model.File file : list) {
                        try {
                            DriveItem unit;
                            if (!DriveManager.getInstance().isFileCached(file)) {
                                // Videos follow the photo rules but use the VideoItem placeholder
                                // and a batch add task.
                                unit = new VideoItem(file.getTitle(), 0L, file.getId(), null, file.getMimeType());
                            } else {
                                File accountDir = this.getCacheDirectory();
                                if (accountDir == null) {
                                    this.reportAccountStatus();
                                    continue;
                                }
                                unit = (VideoItem) this.findUnit(cursor, new File(accountDir, file.getTitle()).getName());
                                if (unit == null) {
                                    continue;
                                }
                            }
                            unit.setRemote(!DriveManager.getInstance().isFileCached(file));
                            unit.setDriveFile(file);
                            units.add(unit);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                IoUtils.closeQuietly(cursor);
                App.runOnMainThread(new BatchAddAllTask(this, units));
            } else if (type == MediaType.MUSIC) {
                Cursor cursor = audioQuery.runQuery(this.getContext().getContentResolver());
                ArrayList<DriveItem> units = new ArrayList<>();
                synchronized (list) {
                    for (com.google.api.services.drive.model.File file : list) {
                        try {
                            DriveItem unit;
                            if (!DriveManager.getInstance().isFileCached(file)) {
                                // Music placeholders carry an empty artist and -1 for the album
                                // id, and are added by their own task.
                                unit = new AudioUnit(file.getTitle(), 0L, file.getId(), null, file.getMimeType(), true, "", -1L, false);
                            } else {
                                File accountDir = this.getCacheDirectory();
                                if (accountDir == null) {
                                    this.reportAccountStatus();
                                    continue;
                                }
                                unit = (AudioUnit) this.findUnit(cursor, new File(accountDir, file.getTitle()).getName());
                                if (unit == null) {
                                    continue;
                                }
                            }
                            unit.setRemote(!DriveManager.getInstance().isFileCached(file));
                            unit.setDriveFile(file);
                            units.add(unit);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                IoUtils.closeQuietly(cursor);
                App.runOnMainThread(new CachedAddAllTask(this, units));
            }
            return;
        }
        this.callback.showEmpty();
    }

    public final void addFolderUnits(List<com.google.api.services.drive.model.File> list) {
        // Uses the same empty rule as addMediaUnits; each Drive folder becomes a DriveUnit with
        // its title, id and what DriveUnit.create derives for this media type.
        if (list != null && (list.size() != 0 || this.callback == null)) {
            ArrayList<DriveUnit> folders = new ArrayList<>();
            synchronized (list) {
                for (com.google.api.services.drive.model.File file : list) {
                    try {
                        folders.add(new DriveUnit(file.getTitle(), file.getId(), DriveUnit.create(file, this.mediaType)));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Folders are added together on the main thread; a folder throwing
            // Resources.NotFoundException is logged and left out.
            App.runOnMainThread(new AddAllRunnable(this, folders));
            return;
        }
        this.callback.showEmpty();
    }

    /**
     * Returns the unit built from the cursor row whose file has the given name, or null.
     */
    public final T findUnit(Cursor cursor, String fileName) {
        // Walks every row from the first and matches only existing files by name, so with two
        // same-named files the first in path order wins.
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                if (cursor.moveToPosition(i)) {
                    // getColumnIndexOrThrow finds _data by name, which every projection here
                    // includes.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    File file = new File(path);
                    if (file.exists() && file.getName().equals(fileName)) {
                        // The row is converted by this adapter's mediaType, not by which query
                        // produced the cursor; the cursor stays on the matched row and the caller
                        // closes it.
                        MediaType type = this.mediaType;
                        if (type == MediaType.MUSIC) {
                            return (T) this.toMusicUnit(cursor);
                        }
                        if (type == MediaType.PHOTO) {
                            return (T) this.toPhotoUnit(cursor);
                        }
                        if (type == MediaType.VIDEO) {
                            return (T) this.toVideoUnit(cursor);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Binds music rows in ITEM mode; selection first checks the file name and can be delayed
     * behind a download warning.
     */
    class MusicAdapter extends UnitViewHelper.PlainUnitAdapter<T> {
        public final LibraryListAdapter<T> outer = LibraryListAdapter.this;

        public MusicAdapter() {}

        @Override
        public Object createViewHolder(View view) {
            return new MusicViewHolder(view);
        }

        /**
         * Invalid file names are ignored; when the download hint is due and the network is online,
         * the change waits for the warning through ApplyTask.
         */
        public void setSelectionState(ItemViewHolder<T> holder, boolean selected) {
            if (DriveManager.getInstance().checkFilenameInvalid(holder.item.getTitle())) {
                return;
            }
            if (HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isOnline()) {
                DriveManager.getInstance().showDownloadWarning(new ApplyTask(this, holder, selected));
            } else {
                setSelected(holder, selected);
            }
        }

        /**
         * Clears the selected look and then shows the loading state for the flag.
         */
        public void setSelected(ItemViewHolder<T> holder, boolean selected) {
            this.setSelectedState(holder, false);
            this.showLoading(holder, selected);
        }

        /**
         * Called from onItemClick for cached tracks; it only posts a SelectRunnable to the main
         * thread.
         */
        public void startDownload(ItemViewHolder<T> binding) {
            App.runOnMainThread(new SelectRunnable(this, binding));
        }

        public void resetSelection(ItemViewHolder<T> binding) {
            this.setSelectedState(binding, false);
            this.resetDownload(binding);
        }

        @Override
        public void bindItem(ItemViewHolder<T> binding) {
            super.bindItem(binding);
            MusicViewHolder holder = (MusicViewHolder) binding.tag;
            AudioUnit unit = (AudioUnit) binding.item;
            boolean available = unit.isDecodable();
            boolean downloading = unit.isDownloading();
            // isCacheValid is true for a cached track: idle, cached and decodable shows add and
            // play; idle and uncached shows only download; downloading shows only cancel and
            // progress.
            boolean needDownload = unit.isCacheValid();
            holder.thumbnail.setImageAlpha(available ? 255 : 64);
            holder.maskView.setVisibility(available ? View.INVISIBLE : View.VISIBLE);
            // Add and play need the item to be available, not downloading, and cached.
            // Download shows only when the item is neither downloading nor cached.
            holder.addButton.setVisibility(available && !downloading && needDownload ? View.VISIBLE : View.INVISIBLE);
            holder.playButton.setVisibility(available && !downloading && needDownload ? View.VISIBLE : View.INVISIBLE);
            holder.downloadButton.setVisibility(!downloading && !needDownload ? View.VISIBLE : View.INVISIBLE);
            holder.cancelButton.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
            holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
            holder.progressBar.setProgress(downloading ? unit.getDownloader().getProgress() : 0);
            // Dividing the stored duration by 1000 hands formatDuration the original MediaStore
            // milliseconds; unknown items show "--:--".
            holder.durationView.setText(unit.isUnknown() ? "--:--" : StringUtils.formatDuration(binding.item.getDuration()/1000L));
            holder.artistView.setText(unit.artist);
            // New listeners are made on each bind so they refer to the item this row currently
            // shows.
            holder.downloadButton.setOnClickListener(new ActionClickListener2(this, binding));
            holder.cancelButton.setOnClickListener(new ActionLongClickListener(this, binding));
            // second child marks the track that is currently playing
            int displayedChild = currentTrack != MusicLibrary.NONE && binding.item == currentTrack ? 1 : 0;
            ((ViewSwitcher) holder.playButton).setDisplayedChild(displayedChild);
            // As in PhotoAdapter, the MD5 tag and callback are set again on every bind so progress
            // updates reach the current row.
            if (unit.getDownloader() != null) {
                binding.view.setTag(R.id.library_unit_cloudFileMd5, unit.getDriveFile().getMd5Checksum());
                unit.setCallback(new DownloadListener(this, binding, holder, unit));
                unit.getDownloader().setListener(unit.getCallback());
            }
        }

        @Override
        public void setSelectedState(ViewHolder<T> binding, boolean selected) {
            ItemViewHolder<T> holder = (ItemViewHolder<T>) binding;
            DriveItem unit = (DriveItem) holder.item;
            if (unit.isDownloading()) {
                return;
            }

            super.setSelectedState(binding, selected);
            MusicViewHolder mHolder = (MusicViewHolder) binding.tag;

            mHolder.addButton.setEnabled(selected);
            mHolder.downloadButton.setEnabled(selected);
        }
    }

    public final void setCurrentTrack(AudioUnit track) {
        // Compared by reference; notifying only on change means stopPlayback with nothing playing
        // does not redraw the list.
        if (this.currentTrack != track) {
            this.currentTrack = track;
            this.notifyDataSetChanged();
        }

    }

    /**
     * Returns the width and height of the first video track, using 0 for a missing key, e.g. a
     * track without KEY_HEIGHT gives (width, 0); no video track or any error gives (0, 0).
     */
    public static Size probeMediaSize(File file) {
        SampleExtractor extractor = null;
        try {
            extractor = SampleExtractor.open(new MediaSourceBuilder(
                    file.getAbsolutePath()).build());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (CLMediaFormat.isVideo(format)) {
                    int width = format.containsKey(MediaFormat.KEY_WIDTH) ?
                            format.getInteger(MediaFormat.KEY_WIDTH) : 0;
                    int height = format.containsKey(MediaFormat.KEY_HEIGHT) ?
                            format.getInteger(MediaFormat.KEY_HEIGHT) : 0;

                    return new Size(width, height);
                }
            }
        } catch (Exception e) {
            // unreadable file: fall back to an empty size
        } finally {
            // Released in finally, so the extractor is freed on the early return as well as after
            // an error.
            if (extractor != null) {
                extractor.release();
            }
        }

        return new Size(0, 0);
    }

    @Override
    public void onItemChosen(AdapterView<?> parent, LibraryUnit item, View view, long id) {
        if (this.mediaType == MediaType.MUSIC) {
            if (this.currentTrack == item) {
                this.stopPlayback();
            } else {
                this.stopPlayback();
                if (item == null) {
                    return;
                }

                AudioUnit unit = (AudioUnit) item;
                // prepare runs on the calling thread, and currentTrack is set only after start
                // succeeds.
                this.player = new MediaPlayer();

                try {
                    this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The data source is whatever getThumbnailName returns for the unit.
                    this.player.setDataSource(unit.getThumbnailName());
                    this.player.setOnCompletionListener(this);
                    this.player.prepare();
                    this.player.start();
                    this.setCurrentTrack(unit);
                } catch (Throwable e) {
                    // Any failure releases the half-made player and clears currentTrack.
                    this.stopPlayback();
                }

            }
        } else {
            super.onItemChosen(parent, item, view, id);
        }
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Looks up the music row views; when the layout has an artist view it is shown and the caption
     * divider hidden.
     */
    static class MusicViewHolder extends AddUnitHolder {

        public final ImageView maskView;
        public final TextView durationView;
        public final TextView artistView;
        public final ImageView downloadButton;
        public final ImageView cancelButton ;
        public final ProgressBar progressBar;

        public MusicViewHolder(View view) {
            super(view);
            this.maskView = (ImageView) view.findViewById(R.id.library_unit_mask);
            this.durationView = (TextView) view.findViewById(R.id.library_unit_duration);
            this.artistView = (TextView) view.findViewById(R.id.library_unit_artist);
            this.downloadButton = (ImageView) view.findViewById(R.id.library_unit_download);
            this.cancelButton = (ImageView) view.findViewById(R.id.library_unit_cancel);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_download);
            if (this.artistView != null) {
                this.artistView.setVisibility(View.VISIBLE);
                View caption = view.findViewById(R.id.divider_unit_caption);
                if (caption != null) {
                    caption.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Videos beyond the device decoder limit get a warning dialog; everything else gets a toast
     * about duration or format.
     */
    public void showUnitError(T selectedItem) {
        if (selectedItem instanceof VideoItem) {
            VideoItem videoUnit = (VideoItem) selectedItem;
            if (!DeviceCapabilityManager.fitsDecoderLimit(videoUnit.getWidth(), videoUnit.getHeight())) {
                MessageDialogFragment dlg = new MessageDialogFragment();
                EmptyClickListener l = new EmptyClickListener(this);
                dlg.setOkListener(l);
                dlg.setTitle(this.getContext().getResources().getString(R.string.message_title_warning));
                Context context = this.getContext();
                if (context != null) {
                    Resources res = context.getResources();
                    // The message is set only when context and resources exist, but showing the
                    // dialog still needs an Activity context for the cast below.
                    if (res != null) {
                        dlg.setMessage(Html.fromHtml(res.getString(R.string.message_detail_video_resolution_faq)), true);
                    }
                }
                dlg.show(((Activity) this.getContext()).getFragmentManager(), null);
                return;
            }
        }
        // Durations use the ×1000 unit, so 500000 is half a second: a 300 ms clip stored as 300000
        // is too short, while duration 0 counts as unsupported format.
        if (selectedItem.getDuration() > 0L && selectedItem.getDuration() < 500000L) {
            App.showShortToast(R.string.media_duration_too_short);
        } else {
            App.showShortToast(R.string.media_format_not_support);
        }
    }

    /**
     * Builds a track from the cursor's current row in audioProjection order; the file path again
     * comes from column 1.
     */
    public AudioUnit toMusicUnit(Cursor cursor) {
        int mediaId = cursor.getInt(0);
        String title = cursor.getString(1);
        File file = new File(title);
        boolean isAudio = MediaFiles.isOfType(file, MediaFiles.MediaFileType.AUDIO);
        int albumId = cursor.getInt(2);
        String artist = cursor.getString(3);
        long duration = cursor.getLong(4) * 1000L;
        String mimeType = FileUtils.resolveMimeType(file, cursor.getString(5), "audio/");

        isAudio &= mimeType.startsWith("audio/");
        // "application/ogg" always counts as audio, even when the file check or "audio/" prefix
        // fails.
        isAudio |= mimeType.equals("application/ogg");
        String displayName = cursor.getString(6);
        // A null or empty display name falls back to the file name.
        if (displayName == null || displayName.isEmpty()) {
            displayName = file.getName();
        }
        return new AudioUnit(displayName, duration, String.valueOf(mediaId), title, mimeType, isAudio, artist, albumId, false);
    }

    /**
     * FOLDER lists Drive folders; ITEM lists the media of one folder.
     */
    public static enum ViewMode {
        ITEM,
        FOLDER;

        private ViewMode() {
        }
    }

    /**
     * The label doubles as toString, so string concatenation gives cache keys such as
     * "rootFoldermusic".
     */
    public static enum MediaType {
        PHOTO("photo"),
        VIDEO("video"),
        MUSIC("music");

        public String label;

        private MediaType(String value) {
            this.label = value;
        }

        public String getLabel() {
            return this.label;
        }

        @Override
        public String toString() {
            return this.getLabel();
        }
    }

    /**
     * Looks up the photo and video row views once per row; any of them is null when the row layout
     * lacks that id.
     */
    static class PhotoViewHolder extends LabeledUnitHolder {
        public final TextView captionView;
        public final ImageView downloadButton;
        public final ImageView cancelButton ;
        public final ProgressBar progressBar;
        public final ImageView frameView;
        public final ImageView maskView;
        public final ImageView warningIcon;
        public final ImageView fourKIcon;

        public PhotoViewHolder(View view) {
            super(view);
            this.captionView = (TextView) view.findViewById(R.id.library_unit_caption);
            this.downloadButton = (ImageView) view.findViewById(R.id.library_unit_download);
            this.cancelButton = (ImageView) view.findViewById(R.id.library_unit_cancel);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_download);
            this.frameView = (ImageView) view.findViewById(R.id.library_unit_frame);
            this.maskView = (ImageView) view.findViewById(R.id.library_unit_mask);
            this.warningIcon = (ImageView) view.findViewById(R.id.library_unit_warning_icon);
            this.fourKIcon = (ImageView) view.findViewById(R.id.library_unit_4k_icon);
        }
    }
}
