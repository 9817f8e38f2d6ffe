/*
 * Lists the user's video files in a scrollable list with a native ad slot, and handles selection,
 * preview, deletion and sharing. listVideoFiles scans fixed storage folders and the chosen save
 * folders on secondary storage, and addVideoViews sorts the results and builds one row per file.
 * Each row starts two background tasks, one for the duration and one for the thumbnail.
 * TaskTracker holds these tasks so that onDestroy can cancel them. The ad slot takes its position,
 * layout and refresh delay from remote config, and a one-shot Timer reloads it; onPause stops the
 * timer and onResume schedules the load again.
 */
package com.torletro.powerdirector.project;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.ManagedAd;
import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.project.ui.VideoListerNoOpCallback;
import app.project.ui.AdTimerTask;
import app.project.ui.AddViewRunnable;
import app.project.ui.BackPressClickListener;
import app.project.ui.ItemClickListener;
import app.project.ui.ItemLongClickListener;
import app.project.ui.NativeAdLoadListener;
import app.project.ui.PreviewClickListener;
import app.project.ui.RemoveViewAnimationListener;
import app.project.ui.SequentialAdLoader;
import app.project.ui.VideoDeleteDialog;
import app.project.ui.VideoFileFilter;
import app.project.ui.VideoListLoadRunnable;
import app.project.ui.VideoListLoadTask;
import app.project.ui.VideoSortComparator;
import app.produce.profile.ProduceFiles;
import app.tagmanager.TagContainerManager;
import app.iap.AdPreloader;
import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.ViewAnimations;
import app.cloud.api.net.NetworkUtils;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;

public class VideoListerActivity extends BaseActivity {
    public static final File[] externalStorageDirs;
    public LinearLayout videoListLayout;
    public NativeAdLayout nativeAdLayout;
    public RelativeLayout adContainer;
    /**
     * Keeps the set of selected rows in step with each row's selected flag and its preview button,
     * and shows the delete button while anything is selected.
     */
    public class SelectionManager {

        public final void updateDeleteButton() {
            // Uses GONE rather than INVISIBLE, so a hidden delete button takes no layout space.
            findViewById(R.id.btn_delete_video).setVisibility(selectedViews.size() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Empties the set and hides the delete button without calling setItemSelected, so row
         * views keep their own selected flag and preview button.
         */
        public void clearSelection() {
            selectedViews.clear();
            updateDeleteButton();
        }

        /**
         * Selected rows show their preview button; the HashSet makes a repeated add or a remove of
         * an absent view harmless.
         */
        public final void setItemSelected(View itemView, boolean isSelected) {
            itemView.setSelected(isSelected);
            View previewButton = itemView.findViewById(R.id.btn_preview_project);
            previewButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            if (isSelected) {
                selectedViews.add(itemView);
            } else {
                selectedViews.remove(itemView);
            }
        }

        public HashSet<View> selectedViews = new HashSet<>();
        /**
         * When false, toggleSelection keeps at most one row selected.
         */
        public boolean multiSelect = false;

        // deselects the other views unless multi-select is on, then toggles this one
        public void toggleSelection(View itemView) {
            if (!multiSelect) {
                for (View view : selectedViews) {
                    if (view != itemView) {
                        setItemSelected(view, false);
                    }
                }
            }

            // Flips the row from its current state, so tapping a selected row deselects it and
            // tapping an unselected row selects it.
            setItemSelected(itemView, !itemView.isSelected());
            updateDeleteButton();
        }
    }
    public SelectionManager selectionManager = new SelectionManager();

    /**
     * Static helpers that let the listener, task and runnable classes in app.project.ui read and
     * change this activity's fields and call its methods.
     */
    public static SelectionManager getSelectionManager(VideoListerActivity activity) { return activity.selectionManager; }

    public static LinearLayout getVideoListLayout(VideoListerActivity activity) { return activity.videoListLayout; }

    public static NativeAdLayout getNativeAdLayout(VideoListerActivity activity) { return activity.nativeAdLayout; }

    public static RelativeLayout getAdContainer(VideoListerActivity activity) { return activity.adContainer; }

    public static void setAdContainer(VideoListerActivity activity, RelativeLayout container) { activity.adContainer = container; }

    public static Queue<ManagedAd> getAdHostQueue(VideoListerActivity activity) { return activity.adHostQueue; }

    public static Timer getAdTimer(VideoListerActivity activity) { return activity.adTimer; }

    public static boolean isAdRefreshEnabled(VideoListerActivity activity) { return activity.adRefreshEnabled; }

    public static void setAdRefreshEnabled(VideoListerActivity activity, boolean enabled) { activity.adRefreshEnabled = enabled; }

    public static void setLastAdFillTime(VideoListerActivity activity, long time) { activity.lastAdFillTime = time; }

    /**
     * Pre-increments, so the first call after resetAdCount returns 1.
     */
    public static int nextAdCount(VideoListerActivity activity) { return ++activity.adCount; }

    public static int getAdPositionOf(VideoListerActivity activity) { return activity.getAdInsertIndex(); }

    public static boolean checkDiamondStyle(VideoListerActivity activity) { return activity.isDiamondStyle(); }

    public static boolean checkCanShowNativeAd(VideoListerActivity activity) { return activity.canShowNativeAd(); }

    public static void animateView(VideoListerActivity activity, View view) { activity.animateOutView(view); }

    public static void refreshEmptyView(VideoListerActivity activity) { activity.updateEmptyView(); }

    public static void reportActivityLog(VideoListerActivity activity, String action, String result) { activity.reportEvent(action, result); }

    /**
     * Forwards to reportEvent exactly as reportActivityLog does.
     */
    public static void reportEventOf(VideoListerActivity activity, String action, String result) { activity.reportEvent(action, result); }

    public static void runAddOrUpdateNativeAdView(VideoListerActivity activity, Queue<ManagedAd> queue, boolean isSingleLoading, Runnable callback) { activity.addOrUpdateNativeAdView(queue, isSingleLoading, callback); }

    public static void runAddVideoViews(VideoListerActivity activity) { activity.addVideoViews(); }

    public static void runPreloadNextAd(VideoListerActivity activity) { activity.preloadNextAd(); }

    public static void runRefreshPreload(VideoListerActivity activity) { activity.refreshPreloadSetting(); }

    public static void triggerScheduleAdLoad(VideoListerActivity activity) { activity.scheduleAdLoad(); }


    /**
     * Tracks running row tasks in a synchronized set, because the tasks remove themselves in
     * onPostExecute while the activity adds and cancels them.
     */
    private class TaskTracker {
        public Set<AsyncTask> tasks = Collections.synchronizedSet(new HashSet<AsyncTask>());

        public void addTask(AsyncTask task) {
            tasks.add(task);
        }

        public void removeTask(AsyncTask task) {
            tasks.remove(task);
        }

        /**
         * Cancels with interrupt allowed and then clears the set, so the tasks' own removeTask
         * calls find nothing to remove.
         */
        public void cancelAll() {
            for (AsyncTask task : tasks) {
                task.cancel(true);
            }

            tasks.clear();
        }
    }
    public TaskTracker taskTracker = new TaskTracker();

    /**
     * Replaced as a whole by refreshPreloadSetting. Readers should not keep their own reference to
     * it across that call.
     */
    public Queue<ManagedAd> adHostQueue = new ArrayDeque<>();

    /**
     * Fallback ad refresh delay, 50 × 60 × 1000 = 3,000,000 ms, used when the remote refresh time
     * is 0.
     */
    public long defaultRefreshMillis = 50 * 60 * 1000; // ms
    /**
     * startAdTimer does nothing while this is false.
     */
    public boolean adRefreshEnabled = false;
    public int adCount = 0;
    public Timer adTimer;
    /**
     * Passed to each new ad layout; resetAdTimer sets it back to 0.
     */
    public long lastAdFillTime = 0L;
    public boolean wasPaused = false;

    static {
        // Set once when the class loads, so both preset folders are fixed for the life of the
        // process.
        externalStorageDirs = new File[]{ProduceFiles.PRIMARY_EXTERNAL_STORAGE.getDirectory(),
                ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory()};
    }

    /**
     * Returns unsorted File objects; addVideoViews sorts them. An empty list means no videos were
     * found.
     */
    public static List<File> listVideoFiles() {
        final VideoFileFilter videoFileFilter = new VideoFileFilter();

        List<File> videoFileList = new ArrayList<>();

        // gather videos in preset data folders
        for (File directory : externalStorageDirs) {
            // listFiles returns null when the folder does not exist or cannot be read, so that
            // case is skipped rather than failing.
            File files[] = directory.listFiles(videoFileFilter);
            if (files != null && files.length > 0) {
                for (File v : files) {
                    videoFileList.add(v);
                }
            }
        }

        // gather videos in secondary storage, skipping the removed produced videos
        if (ProduceFiles.isSecondaryStorageAvailable() && !ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory().equals(ProduceFiles.PRIMARY_EXTERNAL_STORAGE.getDirectory())) {
            // The save locations picked on the secondary volume, as paths.
            List<String> searchDirs = new ArrayList<>();
            for (String location : App.getSecondaryStorageUriArray()) {
                // Converts content: tree URIs to file paths. Entries without that prefix are taken
                // as paths already. Empty results are dropped.
                String path = location.startsWith("content:") ? ProduceFiles.getPathFromTreeUri(Uri.parse(location)) : location;
                if (!StringUtils.isEmpty(path)) {
                    searchDirs.add(path);
                }
            }

            // The set drops duplicate save locations, so a folder picked twice is scanned once.
            final Set<String> searchDirsSet = new HashSet<>();
            searchDirsSet.addAll(searchDirs);
            final String[] removedProducedVideoPaths = App.getRemovedProducedVideoPaths();
            for (String searchDir : searchDirsSet) {
                File files[] = new File(searchDir).listFiles(videoFileFilter);
                if (files != null && files.length > 0) {
                    for (File v : files) {
                        boolean deletedByApp = false;
                        // Matches on the exact absolute path. Files the app recorded as removed
                        // stay hidden even if they still exist on disk. This filter applies only
                        // to the secondary save folders, not to the preset ones.
                        for (String removedVidePath : removedProducedVideoPaths) {
                            if (v.getAbsolutePath().equals(removedVidePath)) {
                                deletedByApp = true;
                                break;
                            }
                        }
                        if (!deletedByApp) {
                            videoFileList.add(v);
                        }
                    }
                }
            }
        }

        return videoFileList;
    }

    /**
     * Rescans the disk on every call rather than counting rows in the layout.
     */
    public static int countVideos() {
        return listVideoFiles().size();
    }

    /**
     * Works out where the ad row goes among videoListLayout's children. With no videos the index
     * is 0. Otherwise it is the remote value, or 1 when that value is null or empty. The result is
     * capped at the current child count, so a configured 3 with 2 children gives 2. A value that
     * is not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public final int getAdInsertIndex() {
        int adInsertIndex = 0;
        int viewChildCount = videoListLayout.getChildCount();

        String adPosition = TagContainerManager.getString("ADs_fb_native_ad_video_list_index");
        if (countVideos() > 0) {
            if (adPosition != null && !adPosition.equals("")) {
                adInsertIndex = Integer.parseInt(adPosition);
            } else {
                adInsertIndex = 1;
            }
        }

        if (adInsertIndex > viewChildCount) {
            return adInsertIndex = viewChildCount;
        }
        return adInsertIndex;
    }

    /**
     * Reloads the ad queue and sets whether each ad may be shown from cache.
     */
    public final void refreshPreloadSetting() {
        adHostQueue = AdPreloader.loadAdQueue("ADs_type_setting_video_list", false);
        String preloadNewCache = RemoteConfigHelper.getString2("ADs_ad_video_list_native_need_preload_new_cache_ad");
        // Cached showing is allowed unless the config value is exactly "false"; empty, "true" or
        // "FALSE" all allow it.
        boolean needPreload = StringUtils.isEmpty(preloadNewCache) || !preloadNewCache.equals("false");
        for (ManagedAd managedAd : adHostQueue) {
            managedAd.setAllowCachedShow(needPreload);
        }
    }

    /**
     * Returns false for pro users and when offline. Otherwise it returns whatever
     * AdPreloader.preloadAd returns for the video list ad type.
     */
    public final boolean canShowNativeAd() {
        if (!ProUtil.canUseProFeatures()) {
            Context context = getApplicationContext();
            if (context != null && NetworkUtils.isConnected(getApplicationContext())) {
                return AdPreloader.preloadAd("ADs_type_setting_video_list", false, new VideoListerNoOpCallback(this));
            }
        }
        return false;
    }

    /**
     * Works on a copy, so polling the first ad leaves adHostQueue unchanged. The rest of the copy
     * goes to SequentialAdLoader, which can try later ads in order.
     */
    public final void preloadNextAd() {
        if (adHostQueue != null && adHostQueue.size() > 0) {
            final Queue<ManagedAd> adHostQueueCopy = new ArrayDeque<>(adHostQueue);
            final ManagedAd firstAdHost = adHostQueueCopy.poll();
            // Only a defensive check: poll on a copy of a non-empty queue returns an element.
            if (firstAdHost == null) {
                return;
            }
            firstAdHost.loadNewAd(new SequentialAdLoader(this, adHostQueueCopy), 0);
        }
    }

    public void resetAdCount() {
        this.adCount = 0;
    }

    /**
     * Must run after setContentView; the listeners and the other methods depend on videoListLayout
     * being set here.
     */
    public final void initViews() {
        videoListLayout = (LinearLayout) findViewById(R.id.videos_list);

        findViewById(R.id.back_button).setOnClickListener(new BackPressClickListener(this));
        findViewById(R.id.btn_delete_video).setOnClickListener(new VideoDeleteDialog(this));
    }

    /**
     * Toggles between the list and the empty-state panel with INVISIBLE, which keeps the hidden
     * panel's layout space. The empty text is formatted with the app name.
     */
    public final void updateEmptyView() {
        if (countVideos() == 0) {
            findViewById(R.id.video_list_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.empty_video_list_container).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.empty_video_list_description);
            textView.setText(getString(R.string.video_list_empty_description,
                    getString(R.string.app_name)));
        } else {
            findViewById(R.id.video_list_container).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_video_list_container).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills a row's duration text from file metadata off the UI thread and then removes itself
     * from the tracker.
     */
    private class DurationTask extends AsyncTask<File, Void, String> {
        public File file;
        public TextView textView;

        public DurationTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        public String doInBackground(File... params) {
            file = params[0];
            String duration = extractMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            // A literal "null" text becomes "0". A real null (key absent) passes through to
            // onPostExecute, which shows a zero duration.
            return "null".equalsIgnoreCase(duration) ? "0" : duration;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                // The duration is in milliseconds as reported by MediaMetadataRetriever;
                // non-numeric text would make parseLong throw.
                long duration = Long.parseLong(result);
                String stringDuration = StringUtils.formatDuration(duration);
                textView.setText(stringDuration);
            } else {
                textView.setText(StringUtils.formatDuration(0L));
            }

            taskTracker.removeTask(this);
        }
    }

    /**
     * Loads a row's mini thumbnail from MediaStore by looking up the file's video id, then removes
     * itself from the tracker.
     */
    private class ThumbnailTask extends AsyncTask<File, Void, Bitmap> {
        public File file;
        public ImageView imageView;
        public ContentResolver resolver;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
            resolver = getContentResolver();
        }

        /**
         * Finds the MediaStore _ID whose DATA column equals the file path. It returns 0 when the
         * cursor is null or has no row, and closes the cursor on both paths that get one.
         */
        public final long queryVideoId(String filePath) {
            Cursor cursor = null;
            long videoId = 0;

            // fetch video ID
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Video.Media._ID
                    },
                    MediaStore.Video.Media.DATA + "=?",
                    new String[] {filePath},
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    videoId = cursor.getInt(0);
                    cursor.close();
                    return videoId;
                }
                cursor.close();
            }

            return 0;
        }

        @Override
        public Bitmap doInBackground(File... params) {
            file = params[0];

            long videoId = queryVideoId(file.getPath());

            // fetch thumbnail bitmap
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
            taskTracker.removeTask(this);
        }
    }

    /**
     * Returns the retriever's value for key, which is null when the file lacks it. def is returned
     * only when a RuntimeException is thrown, for example when setDataSource cannot open the path.
     * The retriever is released on both paths.
     */
    public final String extractMetadata(String uri, int key, String def) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(uri);
            String result = retriever.extractMetadata(key);
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                Log.w("VideoListerActivity", "release failed", e);
            }
            return result;
        } catch (RuntimeException e) {
            Log.e("VideoListerActivity", "Exception thrown when fetching metadata ", e);
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException | RuntimeException ex) {
                    Log.w("VideoListerActivity", "release failed", ex);
                }
            }
            return def;
        }
    }

    /**
     * Returns a layout resource id. The new designs are used only when the device's smallest width
     * is at least the threshold and the design type is "new", or "test" with a coin flip of 0.
     */
    public final int chooseAdLayout(Activity activity) {
        int adLayoutResource;
        // picks the new or old native ad design, in diamond style if enabled
        int currentSmallestScreenSizeDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        int thresholdSmallestScreenSizeDp = (int) RemoteConfigHelper.getLong2("ADs_fb_native_ad_new_design_device_size");
        // A remote threshold of 0 falls back to the stored value or 360 dp. The chosen value is
        // then stored, so a later 0 reuses the last remote threshold.
        if (thresholdSmallestScreenSizeDp == 0) {
            thresholdSmallestScreenSizeDp = pref.getInt("ADs_fb_native_ad_new_design_device_size", 360);
        }
        pref.edit().putInt("ADs_fb_native_ad_new_design_device_size" ,thresholdSmallestScreenSizeDp).apply();
        String nativeAdDesignType = RemoteConfigHelper.getString2("ADs_fb_native_ad_design_type");
        // An empty design type is treated as "test", which splits devices about evenly between new
        // and old designs.
        if (StringUtils.isEmpty(nativeAdDesignType))
            nativeAdDesignType = "test";

        Log.d("Testing" ,"rdtest_message = " + TagContainerManager.getString("rdtest_message"));
        // Math.random() × 2 is in [0, 2), so the cast yields 0 or 1 with equal chance. For
        // example, a 411 dp device with threshold 360 and type "test" gets the new design on a 0.
        int randomType = (int)(Math.random() * 2);
        if (currentSmallestScreenSizeDp >= thresholdSmallestScreenSizeDp && ("new".equals(nativeAdDesignType) || ("test".equals(nativeAdDesignType) && randomType == 0))) {
            if (isDiamondStyle()) {
                adLayoutResource = R.layout.material_project_native_ad_new_diamond_design_item;
            } else {
                adLayoutResource = R.layout.material_project_native_ad_new_design_item;
            }
        } else {
            if (isDiamondStyle()) {
                adLayoutResource = R.layout.material_project_native_ad_diamond_design_item;
            } else {
                adLayoutResource = R.layout.material_project_native_ad_item;
            }
        }
        return adLayoutResource;
    }

    /**
     * Maps a layout id to a label. Both diamond layouts count as "diamond design", and any id it
     * does not know counts as "old design".
     */
    public final String getAdDesignName(int layoutId) {
        if (layoutId == R.layout.material_project_native_ad_new_diamond_design_item || layoutId == R.layout.material_project_native_ad_diamond_design_item) {
            return "diamond design";
        } else if (layoutId == R.layout.material_project_native_ad_new_design_item) {
            return "new design";
        }
        return "old design";
    }

    public final boolean isDiamondStyle() {
        String diamondStyle = RemoteConfigHelper.getString2("ADs_native_ad_is_diamond_style");
        // True only for the exact string "true".
        return !StringUtils.isEmpty(diamondStyle) && diamondStyle.equals("true");
    }

    /**
     * Needs a non-empty queue and a network; otherwise it only logs and returns. It inflates a
     * fresh ad layout into nativeAdLayout without attaching it; NativeAdLoadListener receives the
     * callback, the queue and the chosen ad.
     */
    public final void addOrUpdateNativeAdView(final Queue<ManagedAd> nativeAdHostQueue, final boolean isSingleLoading, final Runnable callback) {
        if (nativeAdHostQueue == null || nativeAdHostQueue.isEmpty()) {
            Log.e("VideoListerActivity", "addOrUpdateNativeAdView - nativeAdHostQueue is empty");
            return;
        }

        if (App.isNetworkAvailable()) {
            // The remote value is in seconds, so 30 becomes 30,000 ms; 0 falls back to
            // defaultRefreshMillis.
            long reloadLimitTime = RemoteConfigHelper.getLong2("ADs_ad_video_list_native_refresh_time") * 1000;
            reloadLimitTime = reloadLimitTime == 0 ? this.defaultRefreshMillis : reloadLimitTime;

            int adLayoutResource = chooseAdLayout(this);
            getAdDesignName(adLayoutResource);

            nativeAdLayout = (NativeAdLayout) App.getLayoutInflater().inflate(adLayoutResource, this.videoListLayout, false);
            // peek leaves the ad at the head of the queue, so the listener gets the full queue, ad
            // included.
            ManagedAd adHost = nativeAdHostQueue.peek();
            nativeAdLayout.setAdHost(adHost);
            nativeAdLayout.setLastFillTime(this.lastAdFillTime);
            nativeAdLayout.setReloadLimitTime(reloadLimitTime);

            String needPreloadNewCache = RemoteConfigHelper.getString2("ADs_ad_video_list_native_need_preload_new_cache_ad");
            // Same rule as refreshPreloadSetting: only an exact "false" turns off preloading a new
            // cached ad.
            final boolean needPreload = StringUtils.isEmpty(needPreloadNewCache) || !needPreloadNewCache.equals("false");

            nativeAdLayout.queryNativeAd(new NativeAdLoadListener(this, callback, isSingleLoading, needPreload, adHost, nativeAdHostQueue), needPreload);
        } else {
            Log.e("VideoListerActivity", "addOrUpdateNativeAdView - network is unavailable");
        }
    }

    /**
     * Returns early, with a log, when the activity is not active for ads, when there is no queue,
     * or when refresh is disabled.
     */
    public void startAdTimer() {
        if (!isActiveForAds()) {
            Log.e("VideoListerActivity", "startAdTimer | Activity is not active");
            return;
        }
        if (this.adHostQueue == null) {
            Log.e("VideoListerActivity", "startAdTimer | mVideoAdHostQueue is null");
            return;
        }
        if (!adRefreshEnabled) {
            Log.e("VideoListerActivity", "startAdTimer | mIsEnableAdRefresh is false, not trigger timer");
            return;
        }

        // new timer, cancel old
        cancelAdTimer();

        Log.d("VideoListerActivity", "startAdTimer");
        long reloadLimitTime = RemoteConfigHelper.getLong2("ADs_ad_video_list_native_refresh_time") * 1000;
        reloadLimitTime = reloadLimitTime == 0 ? this.defaultRefreshMillis : reloadLimitTime;

        this.adTimer = new Timer();
        // Timer.schedule with a delay runs AdTimerTask once; a repeat needs another startAdTimer
        // call.
        this.adTimer.schedule(new AdTimerTask(this), reloadLimitTime);
    }

    public final void scheduleAdLoad() {
        // Posts VideoListLoadRunnable to the UI thread; runOnUiThread runs it immediately when
        // already on that thread.
        runOnUiThread(new VideoListLoadRunnable(this));
    }

    public void cancelAdTimer() {
        if (this.adTimer != null) {
            Log.d("VideoListerActivity", "cancel mAdTimer");
            this.adTimer.cancel();
            // Setting the field to null lets later calls skip cancellation and lets startAdTimer
            // create a fresh Timer, since a cancelled Timer cannot schedule again.
            this.adTimer = null;
        }
    }

    public void resetAdTimer() {
        this.lastAdFillTime = 0;
        cancelAdTimer();
    }

    public final void addVideoViews() {
        List<File> videoFileList = listVideoFiles();
        // VideoSortComparator sets the row order; rows are added in list order.
        Collections.sort(videoFileList, new VideoSortComparator(this));

        for (File videoFile : videoFileList) {
            addVideoView(videoFile);
        }
    }

    public final void adjustTitleForGerman() {
        // Compares only the language code, so every German-language locale shrinks the title by
        // the dimension, in pixels.
        if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            TextView tvTitle = (TextView)findViewById(R.id.videos_list_title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitle.getTextSize() - App.getAppResources().getDimension(R.dimen.videoList_project_title_adjust_size));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        adjustTitleForGerman();

        initViews();
        // Runs before loading, so the empty panel or the list container is visible from the start,
        // based on a disk scan.
        updateEmptyView();
        new VideoListLoadTask(this).execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the duration and thumbnail tasks still running, so their onPostExecute does not
        // touch views of a destroyed activity.
        taskTracker.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the pending ad reload and zeroes lastAdFillTime while the screen is not visible.
        resetAdTimer();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag reloads the list content only on a resume that follows a pause, so the first
        // resume after onCreate does not repeat the load that VideoListLoadTask already started.
        if(wasPaused) {
            scheduleAdLoad();
            wasPaused = false;
        }
    }

    public final void animateOutView(View view) {
        // Shrinks the row's width to 0 with a duration argument of half its height, for example
        // 100 for a 200-pixel row. RemoveViewAnimationListener receives the view when the
        // animation reports its events.
        ViewAnimations.animateWidthWithDurationListener(view, 0, view.getHeight() / 2, new RemoveViewAnimationListener(this, view), null);
    }

    public final void shareFile(final String filePath) {
        String fileMIME = extractMetadata(filePath, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/*");
        AppIntents.previewFile(this, filePath, fileMIME);
    }

    public final void startPreview(String videoPath) {
        Intent previewIntent = new Intent(this, PreviewerActivity.class);
        // PreviewerActivity reads the path under this extra key.
        previewIntent.putExtra("VideoListerActivity.PREVIEW_VIDEO_FILE", videoPath);
        try {
            startActivity(previewIntent);
        } catch (ActivityNotFoundException anfe) {
            // Logged and ignored, so a failed launch leaves the user on the list.
            Log.e("VideoListerActivity", "previewer failed", anfe);
        }
    }

    public final void reportEvent(String action, String result) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("result", result);

        // Every event goes out under one event name, with action and result as its two parameters.
        FlurryAnalytics.logEventWithParams("[VideoListerActivity]", params);
    }

    public final void addVideoView(File videoFile) {
        View videoView = getLayoutInflater().inflate(R.layout.material_project_item, videoListLayout, false);
        // The File is stored on the row under basic_project_info so the click, long-click and
        // delete handlers can find which video a row stands for.
        videoView.setTag(R.id.basic_project_info, videoFile);

        TextView tvDuration = (TextView) videoView.findViewById(R.id.item_duration);
        AsyncTask<File, Void, ?> task = new DurationTask(tvDuration);
        // Registered before execute, so onDestroy can cancel the task even if it has just started.
        taskTracker.addTask(task);
        task.execute(videoFile);

        TextView tvTitle = (TextView) videoView.findViewById(R.id.item_title);
        tvTitle.setText(videoFile.getName());
        // Selected state lets the title scroll as a marquee when its layout uses that ellipsize
        // mode.
        tvTitle.setSelected(true);

        ImageView imageView = (ImageView) videoView.findViewById(R.id.item_bg);
        task = new ThumbnailTask(imageView);
        taskTracker.addTask(task);
        task.execute(videoFile);

        videoView.setOnClickListener(new ItemClickListener(this));
        videoView.setOnLongClickListener(new ItemLongClickListener(this));

        View previewButton = videoView.findViewById(R.id.btn_preview_project);
        previewButton.setOnClickListener(new PreviewClickListener(this, videoFile));

        // The row is attached through runOnUiThread, so this method may be called off the UI
        // thread while view changes still happen on it.
        runOnUiThread(new AddViewRunnable(this, videoView));
    }
}
