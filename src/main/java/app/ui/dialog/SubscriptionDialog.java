/*
 * Full-window purchase dialog offering a subscription and a one-time upgrade, built on a table
 * whose resolution and PiP rows depend on device capabilities. onCreateView logs creation,
 * registers an IntroPriceLayoutListener, wires the click handlers, queries upgrade SKU prices with
 * a PriceMapCallback, and posts layoutTierLabels to run after layout. Locale checks choose label
 * widths, text scaling and the discount image. setSource must be called before the dialog starts,
 * or onStart dismisses it immediately.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.network.LocaleUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubscriptionDialog extends BaseOptionsDialog {
    public static final String TAG = "Hd";

    /**
     * Static and mutable, so a changed request code applies to every instance.
     */
    public static int upgradeRequestCode = 5203;
    public static int subscribeRequestCode = 5204;

    public String source;
    public String productId = null;
    /**
     * Single worker thread, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public boolean loading = false;
    /**
     * Caller-supplied listener, exposed to helper classes through getClickListener.
     */
    public DialogInterface.OnClickListener clickListener;
    public ArrayList<String> productIds;

    public SubscriptionDialog() {
        productIds = new ArrayList<>();
    }

    /**
     * Static forwarders that let helper classes run the discount-image sizing on a given view.
     */
    public static void resizeFiftyOffImageOf(SubscriptionDialog dialog, View view) {
        dialog.resizeFiftyOffImage(view);
    }

    public static void applyFiftyOffImageOf(SubscriptionDialog dialog, View view) {
        dialog.applyFiftyOffImage(view);
    }

    public final void layoutTierLabels(View dialogRoot) {
        // Width matching runs only for Russian, German and Italian, and only while other_contents
        // is visible: it takes the widest visible tier label among watermark, FHD, UHD and PiP and
        // gives that width to other_contents, e.g. visible widths 200 and 240 give 240.
        if (LocaleUtils.isRussian() || LocaleUtils.isGerman() || LocaleUtils.isItalian()) {
            TextView otherContentsTextView = (TextView) dialogRoot.findViewById(R.id.other_contents);
            if (otherContentsTextView != null && otherContentsTextView.getVisibility() == View.VISIBLE) {
                int maxWidth = 0;

                TextView watermarkTextView = (TextView) dialogRoot.findViewById(R.id.watermark);
                // The watermark label counts only with a positive width; each later label counts
                // only when wider than the running maximum.
                if (watermarkTextView.getVisibility() == View.VISIBLE && watermarkTextView.getWidth() > 0) {
                    maxWidth = watermarkTextView.getWidth();
                }

                TextView fHDTextView = (TextView) dialogRoot.findViewById(R.id.fhd);
                if (fHDTextView.getVisibility() == View.VISIBLE && fHDTextView.getWidth() > maxWidth) {
                    maxWidth = fHDTextView.getWidth();
                }

                TextView uHdTextView = (TextView) dialogRoot.findViewById(R.id.uhd);
                if (uHdTextView.getVisibility() == View.VISIBLE && uHdTextView.getWidth() > maxWidth) {
                    maxWidth = uHdTextView.getWidth();
                }

                TextView videoPipTextView = (TextView) dialogRoot.findViewById(R.id.video_pip);
                if (videoPipTextView.getVisibility() == View.VISIBLE && videoPipTextView.getWidth() > maxWidth) {
                    maxWidth = videoPipTextView.getWidth();
                }

                TextView otherContentsTextView1 = (TextView) dialogRoot.findViewById(R.id.other_contents);
                if (otherContentsTextView1.getVisibility() == View.VISIBLE) {
                    otherContentsTextView1.setWidth(maxWidth);
                }

                otherContentsTextView.setWidth(maxWidth);
            }
        }

        // Text scale by locale: German and Brazilian Portuguese 0.9, Russian 0.7, all others 1,
        // and German takes the first branch. The two action buttons are scaled by 0.7 in every
        // locale.
        float scaleFactor = 1.f;
        if (LocaleUtils.isGerman() || LocaleUtils.isBrazilianPortuguese()) {
            scaleFactor = 0.9f;
        } else if (LocaleUtils.isRussian()) {
            scaleFactor = 0.7f;
        }

        View[] labelViews = {dialogRoot.findViewById(R.id.watermark), dialogRoot.findViewById(R.id.fhd), dialogRoot.findViewById(R.id.uhd), dialogRoot.findViewById(R.id.video_pip), dialogRoot.findViewById(R.id.other_contents)};
        TextFitUtil.scaleVisibleTextSizes(new ArrayList<Object>(Arrays.asList(labelViews)), scaleFactor);

        View[] buttonViews = {dialogRoot.findViewById(R.id.upgrade_action_button), dialogRoot.findViewById(R.id.subscribe_action_button)};
        TextFitUtil.scaleVisibleTextSizes(new ArrayList<Object>(Arrays.asList(buttonViews)), 0.7f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed on the window before any content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlurryAnalytics.logSubscriptionDialog("SubscriptionDialogFragment", "create", source);

        // Inflated without a parent, so the layout's root params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.dialog_subscription, null);
        // The layout listener is added only while the tree observer is alive.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new IntroPriceLayoutListener(this, view));
        }

        bindClickListeners(view);

        // Prices are requested for the upgrade SKU list; the callback receives this dialog and the
        // root view.
        ArrayList<String> skus = IapManager.getUpgradeSkuList();
        PriceMapCallback priceMapCallback = new PriceMapCallback(this, view);
        IapManager.getInstance().querySkus(skus, priceMapCallback);

        TextView cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        // The Back and Restore labels are underlined over their full length.
        SpannableString spannableString = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_Back));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        cancelButton.setText(spannableString);

        TextView restoreButton = (TextView) view.findViewById(R.id.btnRestore);
        SpannableString mRestoreText = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_restore));
        mRestoreText.setSpan(new UnderlineSpan(), 0, mRestoreText.length(), 0);
        restoreButton.setText(mRestoreText);

        boolean canEncodeTo1080 = DeviceCapabilityManager.canEncodeTo1080();
        boolean isPipAvailable = DeviceCapabilityManager.isPipAvailable();
        boolean canEncodeTo2160x = DeviceCapabilityManager.canEncode2160p();

        // 2160p support takes precedence: a device that can encode both shows only the UHD table,
        // one limited to 1080p shows only the FHD table, and one with neither shows no resolution
        // table.
        if (canEncodeTo2160x) {
            view.findViewById(R.id.subscription_table_fhd).setVisibility(View.GONE);
            view.findViewById(R.id.subscription_table_uhd).setVisibility(View.VISIBLE);
        } else if (canEncodeTo1080) {
            view.findViewById(R.id.subscription_table_fhd).setVisibility(View.VISIBLE);
            view.findViewById(R.id.subscription_table_uhd).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.subscription_table_fhd).setVisibility(View.GONE);
            view.findViewById(R.id.subscription_table_uhd).setVisibility(View.GONE);
        }

        // The PiP row is shown only where picture-in-picture is available.
        if (!isPipAvailable) {
            view.findViewById(R.id.subscription_table_video_pip).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.subscription_table_video_pip).setVisibility(View.VISIBLE);
        }

        // Must run after the visibility changes above, because it only measures and scales labels
        // that are visible. Posted, so it runs once the views are laid out and have their widths.
        view.post(new Runnable() {
            public void run() {
                layoutTierLabels(view);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // source is set only through setSource, so without it the dialog closes as soon as it
        // starts; dismissAllowingStateLoss also works after the host has saved its state.
        if (source == null) {
            dismissAllowingStateLoss();
        }
    }

    public static DialogInterface.OnClickListener getClickListener(SubscriptionDialog dialog) {
        return dialog.clickListener;
    }

    public static String getSource(SubscriptionDialog dialog) {
        return dialog.source;
    }

    public static String getDialogTag() {
        return TAG;
    }

    /**
     * Scales the fifty-off image to 30% of the root view's height, keeping the aspect ratio from
     * its current size: a 1000 px root and a 150×100 image give 300 px high and 450 px wide. Only
     * the layout params change, and it does nothing when the image is absent.
     */
    public final void resizeFiftyOffImage(View rootView) {
        ImageView fiftyOffImageView = (ImageView) rootView.findViewById(R.id.fiftyOff);
        if (fiftyOffImageView == null) {
            return;
        }

        float initialHeight = (float) fiftyOffImageView.getHeight();
        float targetHeight = (float) rootView.getHeight() * 0.3f;
        float scale = targetHeight / initialHeight;
        float newWidth = scale * ((float) fiftyOffImageView.getWidth());
        ViewGroup.LayoutParams layoutParams = fiftyOffImageView.getLayoutParams();
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) targetHeight;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * One SubscribeClickListener serves the subscription title, action and five detail views, and
     * one PerpetualClickListener serves the matching upgrade views, so a tap anywhere in a column
     * reaches the same handler. Every id must exist in the layout, since the results are used
     * without null checks.
     */
    public final void bindClickListeners(View rootView) {
        SubscribeClickListener mSubscribeClickListener = new SubscribeClickListener(this);
        PerpetualClickListener mPerpetualClickListener = new PerpetualClickListener(this);

        View mSubscriptionTitle = rootView.findViewById(R.id.subscription_title);
        mSubscriptionTitle.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionAction = rootView.findViewById(R.id.subscription_action);
        mSubscriptionAction.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionDetail1 = rootView.findViewById(R.id.subscription_detail_1);
        mSubscriptionDetail1.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionDetail2 = rootView.findViewById(R.id.subscription_detail_2);
        mSubscriptionDetail2.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionDetail3 = rootView.findViewById(R.id.subscription_detail_3);
        mSubscriptionDetail3.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionDetail4 = rootView.findViewById(R.id.subscription_detail_4);
        mSubscriptionDetail4.setOnClickListener(mSubscribeClickListener);

        View mSubscriptionDetail5 = rootView.findViewById(R.id.subscription_detail_5);
        mSubscriptionDetail5.setOnClickListener(mSubscribeClickListener);

        View mPerpetualTitle = rootView.findViewById(R.id.upgrade_title);
        mPerpetualTitle.setOnClickListener(mPerpetualClickListener);

        View mPerpetualAction = rootView.findViewById(R.id.upgrade_action);
        mPerpetualAction.setOnClickListener(mPerpetualClickListener);

        View mPerpetualDetail1 = rootView.findViewById(R.id.upgrade_detail_1);
        mPerpetualDetail1.setOnClickListener(mPerpetualClickListener);

        View mPerpetualDetail2 = rootView.findViewById(R.id.upgrade_detail_2);
        mPerpetualDetail2.setOnClickListener(mPerpetualClickListener);

        View mPerpetualDetail3 = rootView.findViewById(R.id.upgrade_detail_3);
        mPerpetualDetail3.setOnClickListener(mPerpetualClickListener);

        View mPerpetualDetail4 = rootView.findViewById(R.id.upgrade_detail_4);
        mPerpetualDetail4.setOnClickListener(mPerpetualClickListener);

        View mPerpetualDetail5 = rootView.findViewById(R.id.upgrade_detail_5);
        mPerpetualDetail5.setOnClickListener(mPerpetualClickListener);

        View mBackButton = rootView.findViewById(R.id.btnCancel);
        mBackButton.setOnClickListener(new CancelClickListener2(this));

        View mRestoreButton = rootView.findViewById(R.id.btnRestore);
        mRestoreButton.setOnClickListener(new RestoreClickListener(this));
    }

    /**
     * Picks the discount image by locale: German, Traditional Chinese or Hong Kong, Japanese,
     * Korean, otherwise the US/UK image. It sizes the image to 30% of the root height from the
     * bitmap's pixel size and makes it visible; e.g. a 200×80 bitmap in a 600 px root becomes 180
     * px high and 450 px wide. The deleteBrush view is shown separately whenever it exists.
     */
    public final void applyFiftyOffImage(View rootView) {
        View fiftyOffImage = rootView.findViewById(R.id.fiftyOff);
        if (fiftyOffImage != null) {
            int drawableResId = R.drawable.fifty_off_us_uk;
            if (LocaleUtils.isGerman()) {
                drawableResId = R.drawable.fifty_off_de;
            } else if (LocaleUtils.isTraditionalChinese() || LocaleUtils.isHongKong()) {
                drawableResId = R.drawable.fifty_off_tw_hk;
            } else if (LocaleUtils.isJapanese()) {
                drawableResId = R.drawable.fifty_off_jpn;
            } else if (LocaleUtils.isKorean()) {
                drawableResId = R.drawable.fifty_off_kor;
            }

            // The cast requires the resource to be a BitmapDrawable, because getBitmap below
            // supplies the pixel size.
            BitmapDrawable fiftyOffDrawable = (BitmapDrawable) getResources().getDrawable(drawableResId);
            ((ImageView) fiftyOffImage).setImageDrawable(fiftyOffDrawable);
            float initialPixelHeight = (float) fiftyOffDrawable.getBitmap().getHeight();
            float desiredPixelHeight = (float) rootView.getHeight() * 0.3f;
            float scaleFactor = desiredPixelHeight / initialPixelHeight;
            float imageOrigWidth = (float) fiftyOffDrawable.getBitmap().getWidth();

            float desiredPixelWidth = scaleFactor * imageOrigWidth;
            ViewGroup.LayoutParams layoutParams = fiftyOffImage.getLayoutParams();
            layoutParams.width = (int) desiredPixelWidth;
            layoutParams.height = (int) desiredPixelHeight;

            fiftyOffImage.setVisibility(View.VISIBLE);
        }

        View deleteBrushImage = rootView.findViewById(R.id.deleteBrush);
        if (deleteBrushImage != null) {
            deleteBrushImage.setVisibility(View.VISIBLE);
        }
    }
}
