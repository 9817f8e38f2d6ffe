/*
 * Shows an upgrade purchase dialog in one of two modes: UPGRADE shows the first child of the
 * purchase view switcher, while CONTENT shows the second, a grid of item thumbnails with a
 * subscribe button. Callers set fields through the setters before the dialog is shown;
 * onCreateView then logs analytics, builds the views in setupViews and asks IapManager for the
 * price through a MessageCallback. In CONTENT mode the grid adapter is filled either from the
 * given thumbnail URLs or by a FolderTask queued on NetworkManager, and effect thumbnails are
 * decoded on a one-thread executor that onDestroy shuts down. The static accessors give the
 * separate listener and callback classes access to the dialog's fields.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.YouTubeActivity;
import com.torletro.widget.ListenImageView;

import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.iap.Analytics;
import app.iap.AssetAnimationLoader;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.net.fonts.FolderTask;
import app.network.LocaleUtils;
import app.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpgradeDialog extends BaseOptionsDialog {

    public static final String TAG = "Oe";
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public String title;
    /**
     * Starts as an empty string so the description view gets non-null text when setDescription is
     * never called.
     */
    public String description = "";
    public String sku;
    public String fromWhat;
    public TextView subscribeText;
    public TextView okButtonText;
    /**
     * When true, setupViews sets the CONTENT grid to four columns; otherwise the layout's column
     * count stands.
     */
    public boolean fourColumnGrid;
    /**
     * Added to the Flurry parameters only when not null.
     */
    public String projectId = null;
    /**
     * Only CONTENT selects the grid; UPGRADE and a null mode both show the first switcher child.
     */
    public DialogMode mode;
    public String productId;

    /**
     * A single thread, so effect thumbnails decode one at a time in the order getView submits
     * them; once onDestroy shuts it down, further submissions are rejected.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public boolean loaded = false;
    /**
     * A non-empty list in CONTENT mode is turned straight into grid items; null or empty makes
     * setupViews query the product folder instead.
     */
    public ArrayList<String> thumbnailUrls = new ArrayList<>();
    public ProgressHud purchaseListener;

    /**
     * When set before the views are built, the adapter puts a demo item at position 0 that opens
     * this URL.
     */
    public String videoUrl;
    public View moneyBackIcon;

    // Accessors used by the dialog's listener and callback classes.
    public static ProgressHud getPurchaseListener(UpgradeDialog dialog) {
        return dialog.purchaseListener;
    }

    public static DialogInterface.OnClickListener getNegativeListener(UpgradeDialog dialog) {
        return dialog.negativeListener;
    }

    public static DialogInterface.OnClickListener getPositiveListener(UpgradeDialog dialog) {
        return dialog.positiveListener;
    }

    public static String getFromWhat(UpgradeDialog dialog) {
        return dialog.fromWhat;
    }

    public static String getSku(UpgradeDialog dialog) {
        return dialog.sku;
    }

    public static boolean isLoaded(UpgradeDialog dialog) {
        return dialog.loaded;
    }

    public static String getVideoUrl(UpgradeDialog dialog) {
        return dialog.videoUrl;
    }

    public static ExecutorService getExecutor(UpgradeDialog dialog) {
        return dialog.executor;
    }

    /**
     * Returns the listener it stores, so a caller can assign and use it in one expression.
     */
    public static ProgressHud storePurchaseListener(UpgradeDialog dialog, ProgressHud listener) {
        dialog.purchaseListener = listener;
        return listener;
    }

    public static Drawable getThumbnailDrawable(UpgradeDialog dialog, String path) {
        return dialog.loadThumbnailDrawable(path);
    }

    public static void showVideo(UpgradeDialog dialog, String url) {
        dialog.openVideoUrl(url);
    }

    /**
     * Builds one item per URL, using the same generated text as key and label; for product P and
     * two URLs they are P_Thumbanil_0 and P_Thumbanil_1. The list reaches the adapter through a
     * runnable posted with App.runOnMainThread.
     */
    public final void loadThumbnails(ItemAdapter adapter) {
        ArrayList<Item> items = new ArrayList<>();
        int idx = 0;
        for (String url : this.thumbnailUrls) {
            items.add(new Item(this.productId + "_Thumbanil_" + idx, this.productId + "_Thumbanil_" + idx, url));
            ++idx;
        }
        App.runOnMainThread(new DismissAndAddRunnable(this, adapter, items));
    }

    /**
     * Grid adapter for CONTENT mode; each getView inflates layoutRes afresh and shows the item's
     * key as caption and its URL as the image source.
     */
    class ItemAdapter extends ArrayAdapter<Item> implements ListAdapter {
        final UpgradeDialog owner = UpgradeDialog.this;
        public int layoutRes;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = App.getLayoutInflater().inflate(layoutRes, parent, false);
            TextView captionView = (TextView) itemView.findViewById(R.id.iap_item_caption);
            String caption = Item.getKey(getItem(position));
            Item.getLabel(getItem(position));
            String url = Item.getUrl(getItem(position));
            captionView.setText(caption);
            ListenImageView thumbnailView = (ListenImageView) itemView.findViewById(R.id.iap_item_thumbnail);
            thumbnailView.setVisibility(View.VISIBLE);
            // When videoUrl was already set at construction, position 0 holds the Video Link item,
            // so that row becomes the clickable demo tile with a fixed background instead of a
            // thumbnail.
            if (position == 0 && videoUrl != null) {
                TextView watchDemoText = (TextView) itemView.findViewById(R.id.watch_demo_text);
                // Russian and Brazilian Portuguese use a smaller text size for the demo label.
                if (LocaleUtils.isRussian() || LocaleUtils.isBrazilianPortuguese()) {
                    TextFitUtil.setTextSizeFromRes(watchDemoText, R.dimen.t9dp);
                }
                ImageView watchDemoImag = (ImageView) itemView.findViewById(R.id.watch_demo_image);
                if (watchDemoText != null) {
                    watchDemoText.setVisibility(View.VISIBLE);
                }
                if (watchDemoImag != null) {
                    watchDemoImag.setVisibility(View.VISIBLE);
                }
                itemView.setClickable(true);
                itemView.setOnClickListener(new WatchDemoClickListener(this));
                thumbnailView.setImageResource(R.drawable.demo_video_background);
            } else {
                // Only the demo tile takes clicks; thumbnail tiles are not clickable.
                itemView.setClickable(false);
                // For transitions, a remote config value of exactly "false" swaps the animated
                // thumbnail for the static one, e.g. Effects/Transition/X/animationThumbnail
                // becomes Effects/Transition/X/thumbnail.png.
                if (url.startsWith("Effects/Transition/")) {
                    String animationIcon = RemoteConfigHelper.getString2("tx_animation_icon");
                    if (!StringUtils.isEmpty(animationIcon) && "false".equals(animationIcon)) {
                        url = url.replace("animationThumbnail", "thumbnail.png");
                    }
                }
                String imageUrl = url;
                // Effect assets load on the executor, and use the static png when memory is short.
                // Any other URL goes through the image loader.
                if (imageUrl.startsWith("Effects")) {
                    if (!AssetAnimationLoader.hasEnoughMemory()) {
                        imageUrl = imageUrl.replace("animationThumbnail", "thumbnail.png");
                    }
                    executor.execute(new ImageLoadRunnable(this, imageUrl, thumbnailView));
                } else {
                    // Non-asset URLs go to the Universal Image Loader singleton, which fills the
                    // view itself.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, thumbnailView);
                }
            }
            return itemView;
        }

        /**
         * Lets WatchDemoClickListener reach the dialog that owns this adapter.
         */
        UpgradeDialog getOwner() {
            return UpgradeDialog.this;
        }

        /**
         * R.id.iap_item_caption is passed as the text view id for the base adapter. The Video Link
         * item is added here, before any thumbnails, so videoUrl must be set before setupViews
         * creates the adapter for the demo tile to appear.
         */
        public ItemAdapter(Context context, int resId) {
            super(context, resId, R.id.iap_item_caption);
            this.layoutRes = resId;
            if (videoUrl != null) {
                add(new Item("Video Link", "Video Link", ""));
            }
        }

    }

    /**
     * Holds one grid entry; getView shows key as the caption and uses url as the thumbnail source.
     */
    static class Item {
        public String key;
        public String label;
        public String url;

        public static String getKey(Item item) {
            return item.key;
        }

        public static String getLabel(Item item) {
            return item.label;
        }

        public static String getUrl(Item item) {
            return item.url;
        }

        public Item(String key, String label, String url) {
            this.key = key;
            this.label = label;
            this.url = url;
        }
    }

    /**
     * Returns null, after logging, for an empty path or any exception while loading; animation
     * thumbnails are started before being returned, and a null animation is returned as null.
     */
    public final Drawable loadThumbnailDrawable(String url) {
        try {
            if (StringUtils.isEmpty(url)) {
                throw new Exception("getThumbnailDrawable with empty path");
            } else if (AssetAnimationLoader.isAnimationThumbnail(url)) {
                AnimationDrawable animationDrawable = AssetAnimationLoader.loadAnimation(url);
                Drawable result = animationDrawable;
                if (animationDrawable != null) {
                    animationDrawable.start();
                    result = animationDrawable;
                }
                return result;
            } else {
                return AssetAnimationLoader.loadDrawable(url);
            }
        } catch (Exception ex) {
            Log.e(TAG, "get effect thumbnail error : " + ex);
        }
        return null;
    }

    /**
     * Does nothing without an adapter; otherwise queues a FolderTask for productId on
     * NetworkManager, whose ProduceSettingsLoadCallback receives this dialog and the adapter.
     */
    public final void querySkuDetails(ItemAdapter adapter) {
        if (adapter == null) {
            return;
        }
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.addTask(new FolderTask(networkManager, productId, new ProduceSettingsLoadCallback(this, adapter)));
    }

    /**
     * Tries the in-app YouTube player first; when no video id can be taken from the URL, or
     * starting it throws, it falls back to an ACTION_VIEW intent for the raw URL, and a failure
     * there is only logged.
     */
    public final void openVideoUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), YouTubeActivity.class);
            String videoId = YouTubeActivity.getYouTubeIdFromUrl(url);
            if (videoId == null) {
                throw new Exception("getYouTubeIdFromUrl() return null");
            }
            intent.putExtra("YouTubeVideoId", videoId);
            startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "getYouTubeIdFromUrl() fail ,call intent to open url | url = " + url);
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                getActivity().startActivity(openIntent);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the app's base dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which is why it is done here
        // on the new dialog rather than after the view exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no sku, the Analytics label falls back to upgrade2fullversion_upgrade2full, giving
        // sku=upgrade2fullversion_upgrade2full, while Flurry and the price query use the host
        // activity's promo sku from getDefaultSku.
        String action = fromWhat;
        String address = "sku=";
        String lables = sku == null ? "upgrade2fullversion_upgrade2full" : sku;
        Analytics.logEvent("IAP", "IAPDialog", "onCreateView", action, address + lables);
        Map<String, String> params = new HashMap<>();
        params.put("sku", sku == null ? getDefaultSku() : sku);
        params.put("fromWhat", fromWhat);
        if (projectId != null) {
            params.put("projectId", projectId);
        }
        FlurryAnalytics.logEventWithParams("iap_dialog_oncreate", params);
        View v = inflater.inflate(R.layout.dialog_upgrade, null);
        setupViews(v, mode);
        // The price answer arrives through MessageCallback, which holds this dialog.
        IapManager.getInstance().queryPrice(sku == null ? getDefaultSku() : sku, new MessageCallback(this));
        TextView btnCancel = (TextView) v.findViewById(R.id.btnCancel);
        // The underline spans the whole label, from index 0 to its length.
        SpannableString content = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_Cancel));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnCancel.setText(content);
        TextView btnRestore = (TextView) v.findViewById(R.id.btnRestore);
        SpannableString contentRestore = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_restore));
        contentRestore.setSpan(new UnderlineSpan(), 0, contentRestore.length(), 0);
        btnRestore.setText(contentRestore);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An explicit sku hides the gift countdown layout and skips the rest; only the default
        // promo path shows it, refits the description to one line and lets the host activity start
        // its gift timer.
        if (this.sku != null) {
            View giftCountDownLayout = getView().findViewById(R.id.full_version_gift_count_down_layout);
            if (giftCountDownLayout != null) {
                giftCountDownLayout.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View giftCountDownLayout2 = getView().findViewById(R.id.full_version_gift_count_down_layout);
        if (giftCountDownLayout2 != null) {
            giftCountDownLayout2.setVisibility(View.VISIBLE);
        }
        TextFitUtil.fitTextToLines((TextView) getView().findViewById(R.id.iap_description), 1);
        ((BaseActivity) getActivity()).startFullVersionGiftTimerIfNeed(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the thumbnail executor; tasks already queued still run, but new submissions from
        // getView are rejected.
        executor.shutdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog without fromWhat is dismissed as soon as it starts; the state-loss variant
        // avoids the exception a normal dismiss throws after state is saved.
        if (fromWhat == null) {
            dismissAllowingStateLoss();
        }
    }

    public String getDefaultSku() {
        // The host activity must be a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.getPromoSku();
    }

    /**
     * Must be set before setupViews builds the adapter; a later change does not add the demo item.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Read once in setupViews, so it must be set before the views are built.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setFromWhat(String fromWhat) {
        this.fromWhat = fromWhat;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setFourColumns(boolean b) {
        this.fourColumnGrid = b;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setMode(DialogMode mode) {
        this.mode = mode;
    }

    public void setPurchaseListener(ProgressHud listener) {
        this.purchaseListener = listener;
    }

    /**
     * Keeps the caller's list itself; setupViews treats null like an empty list.
     */
    public void setThumbnailUrls(ArrayList<String> thumbnailUrls) {
        this.thumbnailUrls = thumbnailUrls;
    }

    public final void setupViews(View v, DialogMode mode) {
        ViewSwitcher purchaseViewSwitcher = (ViewSwitcher) v.findViewById(R.id.purchase_body_view_switcher);
        this.moneyBackIcon = v.findViewById(R.id.money_back_icon);
        this.subscribeText = (TextView) v.findViewById(R.id.btnSubscribeToUnlockAllText);
        this.okButtonText = (TextView) v.findViewById(R.id.btnOkText);
        // Remote config hides the purchase-now button only for the exact value "false"; it still
        // gets its click listener below.
        if ("false".equals(RemoteConfigHelper.getString2("isPurchaseNowVisible_UpgradeDialog"))) {
            this.okButtonText.setVisibility(View.GONE);
        }
        if (mode == DialogMode.CONTENT) {
            purchaseViewSwitcher.setDisplayedChild(1);
            GridView gridView = (GridView) v.findViewById(R.id.purchase_item_grid_view);
            if (fourColumnGrid) {
                gridView.setNumColumns(4);
            }
            ItemAdapter adapter = new ItemAdapter(App.getAppContext(), R.layout.layout_iap_dialog_item);
            gridView.setAdapter(adapter);
            // A null or empty URL list makes the grid wait for the product folder query; otherwise
            // items come from the given URLs.
            if (this.thumbnailUrls == null || this.thumbnailUrls.size() == 0) {
                querySkuDetails(adapter);
            } else {
                loadThumbnails(adapter);
            }
            TextView descriptionView = (TextView) v.findViewById(R.id.iap_description);
            descriptionView.setText(description);

            TextFitUtil.fitTextToLines(descriptionView, 1);
            ((TextView) v.findViewById(R.id.dialog_title)).setText(title);
            if (this.subscribeText != null) {
                this.subscribeText.setVisibility(View.VISIBLE);
                // In CONTENT mode the subscribe button is shown and wired to
                // PositiveClickListener, separate from the purchase listener below.
                PositiveClickListener subscribeClickListener = new PositiveClickListener(this);
                this.subscribeText.setOnClickListener(subscribeClickListener);
            }
            if (this.okButtonText != null) {
                this.okButtonText.setBackgroundResource(R.drawable.material_dialog_purchase_btn_bg);
            }
            if (this.moneyBackIcon != null) {
                this.moneyBackIcon.setVisibility(View.GONE);
            }
            // Both buttons get a 0.8 factor passed to TextFitUtil.scaleTextSize in this mode only.
            TextFitUtil.scaleTextSize(this.okButtonText, 0.8f);
            TextFitUtil.scaleTextSize(this.subscribeText, 0.8f);
        } else {
            purchaseViewSwitcher.setDisplayedChild(0);
        }
        // One PurchaseClickListener instance serves every feature tile, the purchase-now button
        // and the money-back icon.
        PurchaseClickListener purchaseClickListener = new PurchaseClickListener(this);
        boolean canEncodeTo1080 = DeviceCapabilityManager.canEncodeTo1080();
        boolean canEncode2160p = DeviceCapabilityManager.canEncode2160p();
        View FHDView = v.findViewById(R.id.FHDView);
        if (FHDView != null) {
            // The full-HD tile is hidden on devices that cannot encode 1080p; with 2160p support
            // its icon and text switch to the ultra-HD versions, and that switch happens even if
            // the tile was hidden.
            if (!canEncodeTo1080 && FHDView != null) {
                FHDView.setVisibility(View.GONE);
            }
            if (canEncode2160p) {
                ((ImageView) FHDView.findViewById(R.id.image_fhd)).setImageResource(R.drawable.iap_details_uhd);
                ((TextView) FHDView.findViewById(R.id.text_fhd)).setText(R.string.IAP_details_ultra_hd);
            }
            FHDView.setOnClickListener(purchaseClickListener);
            TextView textFHD = (TextView) FHDView.findViewById(R.id.text_fhd);
            if (textFHD != null) {
                TextFitUtil.fitTextToLines(textFHD, 2);
            }
        }
        View videoPIPView = v.findViewById(R.id.VideoPIPView);
        if (videoPIPView != null) {
            // Hidden without picture-in-picture support, but still given the click listener.
            if (!DeviceCapabilityManager.isPipAvailable()) {
                videoPIPView.setVisibility(View.GONE);
            }
            videoPIPView.setOnClickListener(purchaseClickListener);
            TextView videoPIPTextView = (TextView) videoPIPView.findViewById(R.id.text_video_pip);
            if (videoPIPTextView != null) {
                TextFitUtil.fitTextToLines(videoPIPTextView, 2);
            }
        }
        View watermarkView = v.findViewById(R.id.Iap_Details_Water_Mark_View);
        if (watermarkView != null) {
            watermarkView.setOnClickListener(purchaseClickListener);
            TextView watermarkText = (TextView) watermarkView.findViewById(R.id.text_watermark);
            TextFitUtil.fitTextToLines(watermarkText, 2);
        }
        View moreContentView = v.findViewById(R.id.Iap_more_one_content_View);
        if (moreContentView != null) {
            // This tile is visible only while the host activity reports the gift countdown as
            // active.
            moreContentView.setVisibility(((BaseActivity) getActivity()).isGiftCountDownActive() ? View.VISIBLE : View.GONE);
            moreContentView.setOnClickListener(purchaseClickListener);
            TextView giftText = (TextView) moreContentView.findViewById(R.id.text_gift);
            TextFitUtil.fitTextToLines(giftText, 2);
        }
        if (this.okButtonText != null) {
            this.okButtonText.setOnClickListener(purchaseClickListener);
        }
        if (this.moneyBackIcon != null) {
            this.moneyBackIcon.setOnClickListener(purchaseClickListener);
        }
        View btnCancel = v.findViewById(R.id.btnCancel);
        // Cancel and restore are looked up without null checks, so the layout must contain both
        // ids.
        btnCancel.setOnClickListener(new CancelClickListener3(this));
        View btnRestore = v.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(new RestoreDialogClickListener(this));
    }

    public enum DialogMode {
        UPGRADE,
        CONTENT;

        DialogMode() {}
    }

    public static boolean isDismissed(UpgradeDialog dialog) {
        // Reports true whenever the fragment is not added, including before it is first shown.
        return !dialog.isAdded();
    }
}
