/*
 * Shows a help screen of tutorial entries laid out as a horizontally scrolling two-row grid, and
 * can place a native ad among them. onCreate builds the buttons, drops the picture-in-picture
 * entry when the device lacks it, fills the adapter from the shared static item list and loads the
 * ad host queue. onResume may query an ad and records the newest help version in preferences. The
 * version read in onCreate drives the "new" marks, and the public static accessors let outside
 * objects read and set the grid, adapter, ad layout and pending item.
 */
package com.torletro.powerdirector.project;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.ManagedAd;
import app.editor.BaseActivity;
import app.project.ui.AdQueueListener;
import app.project.ui.BackClickListener;
import app.project.ui.HelpItemClickListener;
import app.project.ui.HelpRemoveAnimationListener;
import app.project.ui.HelpVideoClickListener;
import app.project.ui.NativeAdLoadListener2;
import app.iap.AdPreloader;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import app.diagnostics.PreferenceStore;
import app.diagnostics.StringUtils;
import app.cloud.api.net.NetworkUtils;
import app.network.LocaleUtils;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.YouTubeActivity;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;

public class HelpsActivity extends BaseActivity {
    private static final String TAG = "HelpsActivity";

    /**
     * Process-wide preference wrapper; the stored version is the highest item version the user has
     * already been shown.
     */
    private static final HelpInfoPrefs helpInfo = new HelpInfoPrefs();

    private NativeAdLayout nativeAdLayout;
    private GridView videoGrid;
    private HelpVideoAdapter videoAdapter;
    private Queue<ManagedAd> adHostQueue;
    /**
     * Snapshot of the stored version taken in onCreate, before onResume overwrites it, so items
     * newer than the previous visit still get a "new" mark.
     */
    private int lastSeenHelpVersion = 0;
    /**
     * Must be non-null, together with the adapter and ad layout, before animateNativeAdIn does
     * anything.
     */
    private HelpVideoItem pendingItem;

    /**
     * Static and shared by every instance, so removing the picture-in-picture entry lasts for the
     * life of the process; the FAQ entry has no video id.
     */
    private static final ArrayList<HelpVideoItem> helpVideoItems = new ArrayList<>(Arrays.asList(
            new HelpVideoItem(0, "help_faq", null, R.string.helps_link_faq, R.drawable.helps_faq_item),
            new HelpVideoItem(0, "helps_video_speed", "5se_-KRsGKY", R.string.helps_link_video_speed, R.drawable.helps_video_speed),
            new HelpVideoItem(3, "helps_chroma_key", "x6wXLcs2MP8", R.string.helps_link_apply_chroma_key, R.drawable.helps_chroma_key),
            new HelpVideoItem(5, "helps_make_intro", "YtmK-rCl0_w", R.string.helps_link_make_intro, R.drawable.helps_make_intro_video),
            new HelpVideoItem(5, "helps_make_family_video", "QxZ0eRHeUqk", R.string.helps_link_make_family_video, R.drawable.helps_make_family_video),
            new HelpVideoItem(2, "helps_custom_font", "nO_Gm9W-kvo", R.string.helps_link_add_custom_font, R.drawable.helps_custom_font),
            new HelpVideoItem(1, "helps_extract_audio_from_video", "x7jWRHioX1E", R.string.helps_extract_audio_from_video, R.drawable.helps_extract_audio_from_video),
            new HelpVideoItem(1, "helps_add_a_pip_item", "Vf2hmzaxw7k", R.string.helps_add_a_pip_item, R.drawable.helps_add_a_pip_item),
            new HelpVideoItem(0, "helps_pan_zoom", "M8SXX27lr1k", R.string.helps_link_pan_zoom, R.drawable.helps_pan_zoom),
            new HelpVideoItem(0, "helps_trim_split", "DlgJVj4Om6c", R.string.helps_link_trim_split, R.drawable.helps_trim_split),
            new HelpVideoItem(4, "helps_stabilize", "KhV0xJHvzQ0", R.string.helps_link_stabilize, R.drawable.helps_stabilize),
            new HelpVideoItem(0, "helps_produce", "tadZ0YwDTs8", R.string.helps_link_produce, R.drawable.helps_produce),
            new HelpVideoItem(0, "helps_edit_title", "tgGh9P8nUoQ", R.string.helps_link_edit_title, R.drawable.helps_edit_title),
            new HelpVideoItem(3, "helps_download_music", "-MaWyyySj00", R.string.helps_link_download_music, R.drawable.helps_download_music),
            new HelpVideoItem(0, "helps_voice_over", "p80ny54ksF4", R.string.helps_link_voice_over, R.drawable.helps_voice_over),
            new HelpVideoItem(0, "helps_effect_adjust", "_w6Jgy-ean0", R.string.helps_link_effect_adjust, R.drawable.helps_effect_adjust),
            new HelpVideoItem(0, "helps_project", "VQBFHvsXPYg", R.string.helps_link_project, R.drawable.helps_project),
            new HelpVideoItem(0, "helps_export_CL_Cloud", "LR_rfHtMQL4", R.string.helps_link_export_CL_Cloud, R.drawable.helps_export_cl_cloud)));

    public static String getTag() {
        return TAG;
    }

    private void layoutVideoGrid() {
        // Columns = (count + 1) / 2 gives two rows, e.g. 18 items make 9 columns and 17 items also
        // make 9.
        videoGrid.setNumColumns((videoAdapter.getCount() + 1) / 2);

        final LinearLayout helpVideoLayout = (LinearLayout) findViewById(R.id.help_video_layout);
        if (helpVideoLayout != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int yPixels = dm.heightPixels;

            final Resources r = getResources();
            final float density = r.getDisplayMetrics().density;
            final float padding10 = r.getDimension(R.dimen.f140dp);
            final float column1X = r.getDimension(R.dimen.f178dp);
            final float buttonHeight = r.getDimension(R.dimen.session_button_height);
            final int itemSpaceY = (int)(5 * density);
            final int paddingRight = (int)(35 * density);


            // The container is widened to fit every column so the horizontal scroll view can
            // scroll it, e.g. 9 columns of (column width + 5dp gap) plus 35dp right padding.
            int videoLayoutWidth = (int)(paddingRight + (column1X + itemSpaceY) * ((videoAdapter.getCount() + 1) / 2));

            helpVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(videoLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT));

            // One fifth of the height left after the button bar, both paddings and one gap; the
            // top padding is set to twice this value.
            float verticalSpacing = (yPixels - buttonHeight - padding10 * 2 - itemSpaceY) / 5f;
            videoGrid.setVerticalSpacing((int) verticalSpacing);
            videoGrid.setPadding(0, (int)(verticalSpacing * 2), 0, 0);

            // FOCUS_BLOCK_DESCENDANTS
            helpVideoLayout.setDescendantFocusability(393216);
        }
    }

    // Remove pip item when device not support pip
    private void removePipItemIfLocked() {
        // The method returns straight after the removal, so the for-each loop never steps on after
        // the list changes, which would throw; only the first matching entry is removed.
        if (!DeviceCapabilityManager.isPipAvailable()) {
            for (HelpVideoItem item:helpVideoItems) {
                if (item.key.equals("helps_add_a_pip_item")) {
                    helpVideoItems.remove(item);
                    return;
                }
            }
        }
    }

    private void setupButtons() {
        final View backButton = findViewById(R.id.back_button);

        backButton.setOnClickListener(new BackClickListener(this));
        final View shoppingButton = findViewById(R.id.btn_shopping_cart);
        final View btnCountDown = findViewById(R.id.btn_full_version_gift_count_down);
        final String configValue = TagContainerManager.getString("is_show_cart_in_help_page");
        // The cart stays visible when the config value is empty or anything other than "false".
        final boolean showShoppingCart = StringUtils.isEmpty(configValue) || !configValue.equals("false");
        if (shouldShowUpgradeDialog() && showShoppingCart) {
            shoppingButton.setVisibility(View.VISIBLE);
            HelpItemClickListener listener = new HelpItemClickListener(this, shoppingButton);
            shoppingButton.setOnClickListener(listener);
            // The cart and the countdown button share one listener instance.
            btnCountDown.setOnClickListener(listener);
        } else {
            shoppingButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setupVideoList() {
        videoGrid = (GridView) findViewById(R.id.help_video_gridView);
        videoAdapter = new HelpVideoAdapter(App.getAppContext(), R.layout.layout_help_video_item);
        videoGrid.setAdapter(videoAdapter);
        // Items are added after the adapter is attached, and layoutVideoGrid runs afterwards
        // because it sizes the grid from getCount.
        videoAdapter.addAll(helpVideoItems);
        layoutVideoGrid();
        HorizontalScrollView helpHScrollView = (HorizontalScrollView) findViewById(R.id.help_horizontal_ScrollView);
        if (helpHScrollView != null) {
            // Fades the scroll view in from transparent over 1000 ms.
            helpHScrollView
                    .setAlpha(0f);
            helpHScrollView
                    .animate()
                    .setDuration(1000)
                    .alpha(1f);
        }
    }

    private void loadAdHostQueue() {
        // Kept for the life of the activity and copied, never consumed, by both ad paths.
        adHostQueue = AdPreloader.loadAdQueue("ADs_type_setting_tutorial_page", false);
    }

    private void showNextNativeAd() {
        if (adHostQueue != null && adHostQueue.size() > 0) {
            // Works on a copy so adHostQueue keeps every host; the first host is tried and the
            // rest go to the listener for its next attempt.
            Queue<ManagedAd> newQueue = new ArrayDeque<>(adHostQueue);
            final ManagedAd nextAdHost = newQueue.poll();
            if (nextAdHost == null) {
                return;
            }
            nextAdHost.loadNewAd(new AdQueueListener(this, newQueue), 0);
        }
    }

    private void animateNativeAdIn() {
        if (videoAdapter == null || pendingItem == null || nativeAdLayout == null) {
            return;
        }

        final RelativeLayout v = nativeAdLayout;
        int targetWidth = 0;
        // Animates the ad view to width 0 and half its current height; HelpRemoveAnimationListener
        // handles completion.
        int targetHeight = v.getHeight() / 2;
        ViewAnimations.animateWidthWithDurationListener(v, targetWidth, targetHeight, new HelpRemoveAnimationListener(this), null);
    }

    private void saveHelpVersion() {
        final int currentVersion = getMaxHelpVersion();
        // Writes the preference only when the stored value differs from the current maximum.
        if (helpInfo.getVersion() != currentVersion) {
            helpInfo.setVersion(currentVersion);
        }
    }

    /**
     * Builds grid cells; an item keyed "help_native_ad" is drawn with the single shared
     * nativeAdLayout rather than an inflated cell.
     */
    public class HelpVideoAdapter extends ArrayAdapter implements ListAdapter {
        public final HelpsActivity activity = HelpsActivity.this;
        private int layoutResId;

        HelpVideoAdapter(Context context, int resourceId) {
            super(context, resourceId);
            layoutResId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HelpVideoItem item = (HelpVideoItem) getItem(position);
            if (item.key.equals("help_native_ad")) {
                // The shared ad view takes the layout params of the recycled cell, or of a freshly
                // inflated ad template that is used only for its params and then dropped.
                if (convertView != null) {
                    getNativeAdLayout(HelpsActivity.this).setLayoutParams(convertView.getLayoutParams());
                } else {
                    NativeAdLayout layout = (NativeAdLayout) App.getLayoutInflater().inflate(R.layout.material_help_native_ad_item, parent, false);
                    getNativeAdLayout(HelpsActivity.this).setLayoutParams(layout.getLayoutParams());
                }
                return getNativeAdLayout(HelpsActivity.this);
            }

            View v = convertView;

            // A recycled ad view lacks the title and thumbnail children, so a normal cell is
            // inflated instead of reusing it.
            if (v == null || v instanceof NativeAdLayout) {
                v = App.getLayoutInflater().inflate(layoutResId, parent, false);
            }

            TextView textView = (TextView) v.findViewById(R.id.help_item_title);
            if (LocaleUtils.isRussian()) {
                TextFitUtil.setTextSizeFromRes(textView, R.dimen.f12dp);
            }

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.play_video_layout);
            ImageView imageView = (ImageView) v.findViewById(R.id.play_video_thumbnail);
            ImageView newMark = (ImageView) v.findViewById(R.id.play_video_new);

            // E.g. lastSeenHelpVersion 3: a version-5 item shows the mark and a version-3 item
            // does not; setting the item's isNew flag also hides it.
            boolean isNew = (item.version > lastSeenHelpVersion) && !item.isNew;
            newMark.setVisibility(isNew ? ImageView.VISIBLE : ImageView.INVISIBLE);

            textView.setText(item.titleResId);
            imageView.setImageResource(item.thumbnailResId);

            final boolean isFaqItem = "help_faq".equals(item.key);
            final View playIcon = v.findViewById(R.id.play_video_btn);
            if (playIcon != null)
                playIcon.setVisibility(isFaqItem ? View.GONE : View.VISIBLE);

            layout.setOnClickListener(new HelpVideoClickListener(this, item, isFaqItem, newMark));

            return v;
        }
    }

    public static void openVideo(HelpsActivity activity, String videoId) {
        // Starts the player activity with the id in the "YouTubeVideoId" extra.
        activity.launchYouTube(videoId);
    }

    private void launchYouTube(String videoId) {
        Intent intent = new Intent();
        intent.setClass(this, YouTubeActivity.class);
        intent.putExtra("YouTubeVideoId", videoId);
        startActivity(intent);
    }

    public static class HelpVideoItem {
        /**
         * Items with a version above the stored help version count as new.
         */
        public int version;
        public Integer titleResId;
        public String key;
        public String videoId;
        public Integer thumbnailResId;
        /**
         * Defaults to false; when true it suppresses the "new" mark whatever the version.
         */
        public boolean isNew;

        public HelpVideoItem(int version, String key, String videoId, Integer titleResId, Integer thumbnailResId) {
            this.version = version;
            this.key = key;
            this.titleResId = titleResId;
            this.thumbnailResId = thumbnailResId;
            this.videoId = videoId;
        }
    }

    public static int getMaxHelpVersion() {
        // Starting from 0 means an empty list yields 0; with the shown list the result is 5.
        int newest = 0;
        for (HelpVideoItem item : helpVideoItems) {
            if (item.version > newest) {
                newest = item.version;
            }
        }
        return newest;
    }

    public static boolean hasNewHelpItems() {
        // True when some item's version is above the stored one, so it is accurate only until
        // onResume saves the maximum.
        return helpInfo.getVersion() < getMaxHelpVersion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);

        FlurryAnalytics.logSimpleEvent("help_activity_oncreate");

        setupButtons();

        // Runs before setupVideoList so the adapter never receives an entry the device cannot use.
        removePipItemIfLocked();

        setupVideoList();

        loadAdHostQueue();

        lastSeenHelpVersion = helpInfo.getVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final int itemCount = videoAdapter.getCount();

        // Loops up to the item count, but getChildAt returns null past the laid-out children, so
        // only existing cells release their listener and thumbnail.
        for (int i = 0; i < itemCount; ++i) {
            View v = videoGrid.getChildAt(i);
            if (v != null) {
                View layout = v.findViewById(R.id.play_video_layout);
                View image = v.findViewById(R.id.play_video_thumbnail);

                if (layout != null)
                    layout.setOnClickListener(null);
                if (image != null)
                    ((ImageView)image).setImageDrawable(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both timers while the activity is hidden; onResume starts the gift timer again
        // when needed.
        cancelGiftTimer();
        cancelPromoTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        final String configValue = TagContainerManager.getString("ADs_native_ad_help_page_is_show");
        // Ads are shown only for non-pro users with a network connection, unless the config value
        // is exactly "false".
        final boolean isShow = StringUtils.isEmpty(configValue) || !configValue.equals("false");
        final boolean isPro = ProUtil.canUseProFeatures();
        if (!isPro && isShow && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Passes a copy so the listener can consume hosts without emptying adHostQueue.
            showNativeAd(new ArrayDeque<ManagedAd>(adHostQueue));
        }
        saveHelpVersion();
        final View rootView = findViewById(android.R.id.content).getRootView();
        // Uses the window's root view, looked up from the content frame.
        startFullVersionGiftTimerIfNeed(rootView);
    }

    //region Native Ad Layout

    public void showNativeAd(Queue<ManagedAd> nativeAdHostQueue) {
        if (nativeAdHostQueue == null || nativeAdHostQueue.isEmpty()) {
            Log.e(TAG,"nativeAdHostQueue is empty");
            return;
        }
        // The first host is only peeked, so the listener still receives the full queue along with
        // that host.
        ManagedAd firstHost = nativeAdHostQueue.peek();
        // The previous ad layout, or null the first time, is passed only as the parent for layout
        // params; it is not attached.
        nativeAdLayout = (NativeAdLayout) App.getLayoutInflater().inflate(R.layout.material_help_native_ad_item, nativeAdLayout, false);
        nativeAdLayout.setAdHost(firstHost);
        nativeAdLayout.queryNativeAd(new NativeAdLoadListener2(this, this, nativeAdHostQueue, firstHost), true);
    }

    //endregion

    public static HelpVideoAdapter getVideoAdapter(final HelpsActivity activity) {
        return activity.videoAdapter;
    }

    public static NativeAdLayout getNativeAdLayout(final HelpsActivity activity) {
        return activity.nativeAdLayout;
    }

    public static GridView getVideoGrid(final HelpsActivity activity) {
        return activity.videoGrid;
    }

    public static HelpVideoItem getPendingItem(final HelpsActivity activity) {
        return activity.pendingItem;
    }

    public static HelpVideoItem setPendingItem(final HelpsActivity activity, final HelpVideoItem item) {
        // Assigns the item and returns it.
        return activity.pendingItem = item;
    }

    public static NativeAdLayout setNativeAdLayout(final HelpsActivity activity, final NativeAdLayout layout) {
        return activity.nativeAdLayout = layout;
    }

    public static int getLastSeenHelpVersion(final HelpsActivity activity) {
        return activity.lastSeenHelpVersion;
    }

    public static void animateNativeAdIn(final HelpsActivity activity) {
        activity.animateNativeAdIn();
    }

    public static void relayoutVideoGrid(final HelpsActivity activity) {
        activity.layoutVideoGrid();
    }

    public static void showNextNativeAdFromHost(final HelpsActivity activity) {
        activity.showNextNativeAd();
    }


    private static class HelpInfoPrefs extends PreferenceStore {

        void setVersion(int version) {
            // Stored under "HELP_INFO_VERSION"; getVersion reads 0 when nothing has been saved.
            putInt("HELP_INFO_VERSION", version);
        }

        int getVersion() {
            return getInt("HELP_INFO_VERSION", 0);
        }
    }
}
