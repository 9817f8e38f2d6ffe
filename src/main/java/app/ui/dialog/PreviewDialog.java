/*
 * Shows a preview of a purchasable content pack: a title, a description, a large placeholder
 * image, a row of thumbnails, and buttons to watch a demo, unlock, restore or cancel. The caller
 * configures it through the setters before it is shown. onCreateView then binds every view and
 * starts loading previews, either from the given paths or, for stickers without paths, from a
 * network folder request answered by PreviewCallback. Effects thumbnails are decoded on one
 * background thread, while other paths go through the shared ImageLoader. Static helpers let the
 * listener and task classes in this package reach the dialog's state.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.YouTubeActivity;
import com.torletro.widget.ListenImageView;

import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.iap.AssetAnimationLoader;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.net.fonts.FolderTask;
import app.library.ui.FxLibraryAdapter;
import app.library.ui.LibraryAdapter3;
import app.library.ui.LibraryAdapter4;
import app.library.ui.LibraryPageAdapter;
import app.library.ui.TitleLibrary;
import app.library.ui.TransitionAdapter;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewDialog extends BaseOptionsDialog {

    /**
     * Used both as the log tag and as the prefix of the analytics event name, which gives
     * ia_onCreate.
     */
    public static final String TAG = "ia";
    public String sourceUrl, videoUrl, title, sku;
    public LinearLayout previewContainer;
    public String description = "";
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    /**
     * The kind of content being previewed. Its label is what fromWhat reports, and the empty
     * UNDEFINED label makes onStart dismiss the dialog.
     */
    private enum ContentType {
        UNDEFINED(""), 
        STICKER("STICKER"), 
        COLOR_PRESET("COLOR_PRESET"), 
        FX("FX"), 
        TRANSITION("TRANSITION"),
        TITLE("TITLE");

        public String label;
        ContentType(String s) { label = s; }

        public String toString() { return label; }
    }

    public ProgressHud contentPack;
    /**
     * Stays UNDEFINED unless setContentType recognizes the adapter it is given.
     */
    public ContentType contentType = ContentType.UNDEFINED;
    /**
     * Evaluated at construction from UNDEFINED, so it stays empty until setContentType sets it
     * again.
     */
    public String fromWhat = contentType.toString();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * A single worker thread, so Effects thumbnails decode one at a time in queue order. onDestroy
     * shuts it down and drops the pending loads.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public ListenImageView placeHolder;

    /**
     * The static helpers below expose the dialog's fields and operations to the listener, callback
     * and task classes of this package. Each one simply reads, writes or forwards to the instance
     * member.
     */
    public static void playDemoVideoOf(PreviewDialog dialog) {
        dialog.playDemoVideo();
    }

    public static LinearLayout getPreviewContainer(PreviewDialog dialog) {
        return dialog.previewContainer;
    }

    public static ListenImageView getPlaceHolder(PreviewDialog dialog) {
        return dialog.placeHolder;
    }

    public static void clearPreviews(PreviewDialog dialog) {
        dialog.clearPreviewViews();
    }

    public static ImageLoader getImageLoader(PreviewDialog dialog) {
        return dialog.imageLoader;
    }

    public static ArrayList getPaths(PreviewDialog dialog) {
        return dialog.paths;
    }

    public static String getSku(PreviewDialog dialog) {
        return dialog.sku;
    }

    public static String getFromWhat(PreviewDialog dialog) {
        return dialog.fromWhat;
    }

    public static DialogInterface.OnClickListener getPositiveListener(PreviewDialog dialog) {
        return dialog.positiveListener;
    }

    public static void triggerLoadInBackground(PreviewDialog dialog) {
        dialog.loadInBackground();
    }

    public static DialogInterface.OnClickListener getNegativeListener(PreviewDialog dialog) {
        return dialog.negativeListener;
    }

    public static ProgressHud getContentPack(PreviewDialog dialog) {
        return dialog.contentPack;
    }

    public static Drawable loadThumbnailOf(PreviewDialog dialog, String path) {
        return dialog.loadThumbnail(path);
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void addDrawableThumbOf(PreviewDialog dialog, Drawable drawable, boolean needMargin) {
        dialog.addDrawableThumb(drawable, needMargin);
    }

    public static void addPathThumbOf(PreviewDialog dialog, String path, boolean needMargin) {
        dialog.addPathThumb(path, needMargin);
    }

    public static ProgressHud setContentPackOf(PreviewDialog dialog, ProgressHud contentPack) {
        dialog.contentPack = contentPack;
        return contentPack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a frameless style with the base dialog theme. setStyle has to run before the dialog
        // is created to take effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before any content is set on the window, which is
        // why this runs right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_preview_content_pack, null);

        bindViews(view);
        Map<String, String> params = new HashMap<>();
        // A missing sku is logged as the string null, so the event always carries both keys.
        params.put("sku", sku == null ? "null": sku);
        params.put("fromWhat", fromWhat);
        FlurryAnalytics.logEventWithParams(TAG + "_onCreate", params );
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the thumbnail worker so that queued decodes don't run after the dialog is
        // destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty fromWhat means setContentType never recognized an adapter. In that case the
        // dialog closes itself immediately.
        if (fromWhat == null || fromWhat.isEmpty()) {
           dismissAllowingStateLoss();
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener clickListener) {
        positiveListener = clickListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener clickListener) {
        negativeListener = clickListener;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The unlock, watch-demo and title bindings tolerate a missing view. Their text is shrunk to
     * fit one line.
     */
    public final void bindUnlockView(View view) {
        TextView unlockButton = (TextView) view.findViewById(R.id.unlock_content_view);
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new UnlockClickListener(this));
            TextFitUtil.fitTextToLines(unlockButton, 1);
        }
    }

    public final void bindWatchDemoPlay(View view) {
        View watchDemoView = view.findViewById(R.id.watch_demo_play);

        if (watchDemoView != null) {
            watchDemoView.setOnClickListener(new WatchDemoClickListener2(this));
        }
    }

    public final void bindWatchDemoText(View view) {

        TextView watchDemoTextView = (TextView) view.findViewById(R.id.watch_demo_text);
        if (watchDemoTextView != null) {
            TextFitUtil.fitTextToLines(watchDemoTextView, 1);
        }

    }

    /**
     * The cancel, restore, placeholder and preview container views are looked up without a null
     * check, so the layout has to contain them.
     */
    public final void bindCancelButton(View view) {
        final View cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new DialogCancelListener(this));
    }

    public final void bindRestoreButton(View view) {
        final View restoreButton = view.findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(new RestoreClickListener3(this));
    }

    public final void bindPlaceHolder(View view) {
        placeHolder = (ListenImageView) view.findViewById(R.id.placeHolder);
        placeHolder.setOnClickListener(new ActionClickListener2(this));
    }

    public final void bindPreviewContainer(View view) {
        previewContainer = (LinearLayout) view.findViewById(R.id.preview_container);
        // The layout listener is attached only while the observer is alive, because adding a
        // listener to a dead observer throws.
        if (previewContainer.getViewTreeObserver().isAlive()) {
            previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this, view));
        }
    }

    public final void bindTitle(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.content_title);
        if (titleView != null) {
            titleView.setText(title);
            TextFitUtil.fitTextToLines(titleView, 1);
        }
    }

    public final void bindDescription(View view) {
        TextView descriptionView = (TextView) view.findViewById(R.id.content_description);

        if (descriptionView != null) {
            descriptionView.setText(description);
            // Thai text is fitted to two lines; every other locale gets three.
            if (LocaleUtils.isThai()) {
                TextFitUtil.fitTextToLines(descriptionView, 2);
            }
            else { TextFitUtil.fitTextToLines(descriptionView, 3); }
        }
    }

    /**
     * The placeholder and preview container are bound first because loadPreviews, which runs last,
     * writes into both.
     */
    public final void bindViews(View view) {
        bindPlaceHolder(view);
        bindPreviewContainer(view);
        bindTitle(view);
        bindDescription(view);
        bindWatchDemoPlay(view);
        bindWatchDemoText(view);
        bindUnlockView(view);
        bindCancelButton(view);
        bindRestoreButton(view);
        loadPreviews();
    }

    /**
     * Prefers the in-app YouTube player, using the video id extracted from the URL. A null id is
     * turned into an exception so the same catch opens the URL with ACTION_VIEW instead. A failure
     * there is only logged.
     */
    public final void openYoutubeOrUrl(String videoUrl) {
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), YouTubeActivity.class);
            String videoId = YouTubeActivity.getYouTubeIdFromUrl(videoUrl);
            if (videoId == null) throw new Exception("getYouTubeIdFromUrl() return null");
            intent.putExtra("YouTubeVideoId", videoId);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "getYouTubeIdFromUrl() fail ,call intent to open url | url = " + videoUrl);
            Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            try {
                getActivity().startActivity(youtubeIntent);
            } catch (Exception e2) {
                Log.e(TAG, e2.toString());
            }
        }
    }

    public final void playDemoVideo() {
        // Ignore repeated clicks in quick succession
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        // Without a network connection, a toast is shown instead of playback. Otherwise the URL
        // given to setVideoUrl is opened.
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
            return;
        }
        openYoutubeOrUrl(videoUrl);
    }

    public final void loadInBackground() {
        // Posts a DismissDialogRunnable to the main thread. PreviewCallback calls this on each
        // outcome, and loadThumbnails calls it before building thumbnails.
        App.runOnMainThread(new DismissDialogRunnable(this));
    }

    public final void clearPreviewViews() {
        previewContainer.removeAllViews();
    }

    /**
     * Returns null for an empty path or for any load error, after logging it. Animation thumbnails
     * are started as soon as they load; other paths load as a still drawable.
     */
    public final Drawable loadThumbnail(String path) {
        Drawable drawable = null;
        try {
            if (StringUtils.isEmpty(path)) {
                throw new Exception("getThumbnailDrawable with empty path");
            }
            if (AssetAnimationLoader.isAnimationThumbnail(path)) {
                drawable = AssetAnimationLoader.loadAnimation(path);
                if (drawable != null)
                    (((AnimationDrawable) drawable)).start();
            } else drawable = AssetAnimationLoader.loadDrawable(path);
        } catch (Exception e) {
            Log.e(TAG, "get effect thumbnail error : " + e);
        }
        return drawable;
    }

    public final ListenImageView createThumbView(boolean marginRight) {
        ListenImageView imageView = new ListenImageView(App.getAppContext());
        int width = (int) App.getAppResources().getDimension(R.dimen.preview_content_thumb_width);
        int height = (int) App.getAppResources().getDimension(R.dimen.preview_content_thumb_height);
        // Fx thumbnail scale to 3/4
        if (ContentType.FX == contentType) {
            // For example, a 160 px width becomes 120 px after the float division and truncation;
            // the height is unchanged.
            width = (int) (12*width/16.0f);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Callers pass false for the last thumbnail, so only the gaps between thumbnails get a
        // right margin.
        if (marginRight) {
            layoutParams.setMargins(0, 0, (int) App.getAppResources().getDimension(R.dimen.preview_content_thumb_right_margin), 0);
        }
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public final void addDrawableThumb(Drawable drawable, boolean needMargin) {
        ListenImageView imageView = createThumbView(needMargin);
        imageView.setImageDrawable(drawable);
        previewContainer.addView(imageView);
    }

    /**
     * Builds previews from paths. Index 0 goes to the placeholder and later indexes are appended
     * to the container. With three URL paths, path 0 fills the placeholder, path 1 is added with a
     * right margin and path 2 without one.
     */
    public final void loadThumbnails() {
        loadInBackground();
        if (paths == null || paths.size() == 0)
            return;
        clearPreviewViews();
        for (int i = 0; i < paths.size(); ++i) {
            String path = paths.get(i);
            boolean featureEnabled;
            // For transitions, the remote value tx_animation_icon decides. Only the exact string
            // false swaps the animated thumbnail for the static thumbnail.png; an empty or missing
            // value leaves the path unchanged.
            if (path.startsWith("Effects/Transition/")) {
                String enable = RemoteConfigHelper.getString2("tx_animation_icon");
                if (!StringUtils.isEmpty(enable)) {
                    featureEnabled = "false".equals(enable);
                    if (featureEnabled) {
                        path = path.replace("animationThumbnail", "thumbnail.png");
                    }
                }
            }
            if (path.startsWith("Effects")) {
                // When there is not enough memory, every Effects path falls back to the static
                // thumbnail as well.
                if (!AssetAnimationLoader.hasEnoughMemory())
                    path = path.replace("animationThumbnail", "thumbnail.png");
                executor.execute(new LoadDrawableRunnable(this, path, i));
                // Effects paths, including index 0, skip the placeholder and container code below.
                // The worker task receives the path together with its index i.
                continue;
            }
            if (i == 0) {
                imageLoader.displayImage(path, placeHolder);
            }
            else { addPathThumb(path, i != paths.size() - 1); }
        }
    }

    public final void addPathThumb(String path, boolean needMargin) {
        ListenImageView imageView = createThumbView(needMargin);
        imageLoader.displayImage(path, imageView);
        previewContainer.addView(imageView);
    }

    public final void loadStickers() {
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.addTask(new FolderTask(networkManager, sourceUrl, new PreviewCallback(this)));
    }

    public final void loadPreviews() {
        // Given paths take priority. Stickers without paths fetch their items from sourceUrl, and
        // other content types without paths show no previews.
        if (paths != null && paths.size() != 0) {
            loadThumbnails();
            return;
        }
        else if (contentType == ContentType.STICKER) {
            loadStickers();
        }
    }

    public void setContentPack(ProgressHud contentPack) {
        this.contentPack = contentPack;
    }

    public void setContentType(LibraryPageAdapter adapter) {
        // An adapter of none of these types leaves contentType, and therefore fromWhat, unchanged.
        if (adapter instanceof LibraryAdapter4)
            contentType = ContentType.STICKER;
        else if (adapter instanceof LibraryAdapter3)
            contentType = ContentType.COLOR_PRESET;
        else if (adapter instanceof FxLibraryAdapter)
            contentType = ContentType.FX;
        else if (adapter instanceof TransitionAdapter)
            contentType = ContentType.TRANSITION;
        else if (adapter instanceof TitleLibrary)
            contentType = ContentType.TITLE;
        // Keeps fromWhat in step with contentType. This has to happen before the dialog starts, or
        // onStart dismisses it.
        fromWhat = contentType.toString();
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

}
