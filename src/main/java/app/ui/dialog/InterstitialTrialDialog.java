/*
 * Full-screen subscription offer dialog that forces landscape while open and shows either a
 * free-trial button or a paid subscribe button. onCreateView inflates the layout, fills the
 * premium feature list, then starts a product or price lookup whose callbacks are meant to call
 * setupContent and refreshTrialTexts once data arrives. setupViews wires the back, restore,
 * subscribe and side buttons, and applyTrialTexts fits the labels, which needs actionView set by
 * setupSubscribeSwitcher first. The useAltPricing flag chooses remote-config keys, which buttons
 * exist and which subscribe layout is shown. Static accessors let the callback and listener
 * classes read and change the dialog's fields.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.config.RemoteConfigHelper;

public class InterstitialTrialDialog extends BaseOptionsDialog
{
    public static final String TAG = "Wa";
    public TextView leftButton, rightButton, restoreButton, cancelButton;
    public View actionView;
    /**
     * freeTrial picks the trial layout, useAltPricing picks alternate price keys and hides the
     * side buttons, and withMonthly changes the trial caption.
     */
    public boolean freeTrial, freeTrialEligible, useAltPricing, withMonthly;
    public boolean fromPolicyUpdate;
    /**
     * Feature text views filled by populatePremiumItems and later fitted together by
     * applyTrialTexts.
     */
    public ArrayList<TextView> premiumTexts = new ArrayList<>();
    public String screenName;
    public c.a.a.a.I yearlyPurchase, monthlyPurchase, quarterlyPurchase;
    /**
     * Host-supplied handler that the button listener classes reach through getClickListener.
     */
    public DialogInterface.OnClickListener clickListener;

    /**
     * True only if this dialog changed the orientation, so restoreOrientation does not override an
     * orientation set elsewhere.
     */
    public boolean forcedLandscape = false;
    public View rootView;

    interface CompleteListener {
        void onComplete();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
        forceLandscape();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlurryAnalytics.logSubscriptionDialog("InterstitialFreeTrialIAPDialogFragment", "create", screenName);
        final View view = inflater.inflate(R.layout.dialog_interstitial_free_trial_iap, null);
        if (view == null) {
            return null;
        }
        rootView = view;
        // A layout listener can only be added while the observer is alive.
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new EmptyLayoutListener(this));
        }
        setupPremiumLayout();
        if (useAltPricing) {
            IapManager.checkFreeTrial(
                    null,
                    null,
                    getYearlyPriceTextValue(),
                    new ProductsLoadedCallback(this));
        } else {
            loadSubscriptionPrices(new PriceUpdateTask(this));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        restoreOrientation();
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
        setFullScreen();
    }

    /**
     * Order matters: setupSubscribeSwitcher assigns actionView, which CallbackRunnable and
     * applyTrialTexts use afterwards.
     */
    public final void setupViews() {
        setupBackButton();
        setupRestoreButton();
        setupLeftButton();
        setupSubscribeSwitcher();
        setupRightButton();
        App.runOnMainThread(new CallbackRunnable(this));
    }

    public final void applyTrialTexts() {
        // All feature texts are passed to TextFitUtil together, with 3 and TextAlphaCallback,
        // instead of being fitted one at a time.
        if ((premiumTexts != null) && (premiumTexts.size() > 0)) {
            final ArrayList<View> viewCollection = new ArrayList<>();
            for (TextView text : premiumTexts) {
                viewCollection.add(text);
            }
            TextFitUtil.measureAndFitViews(viewCollection, 3, new TextAlphaCallback(this));
        }
        // In free-trial mode the trial label is fitted to one line. In paid mode only the
        // alternate-pricing subscribe label is fitted.
        if (freeTrial) {
            TextView textView = actionView.findViewById(R.id.free_trial);
            TextView withText = actionView.findViewById(R.id.free_trial_with);
            if (withMonthly) {
                withText.setText(R.string.with_monthly_subscription);
            }
            TextFitUtil.fitTextToLines(textView, 1);
        } else {
            if (useAltPricing) {
                TextView textView = actionView.findViewById(R.id.subscribe_now);
                TextFitUtil.fitTextToLines(textView, 1);
            }
        }
    }

    public final void setupRestoreButton() {
        restoreButton = rootView.findViewById(R.id.btnRestore);
        // The whole label is underlined so the restore text reads as a link; the back button below
        // is styled the same way.
        SpannableString content = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_restore));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        restoreButton.setText(content);
        restoreButton.setOnClickListener(new RestoreClickListener2(this));
    }

    public final void setupBackButton() {
        cancelButton = rootView.findViewById(R.id.btnCancel);
        SpannableString content = new SpannableString(App.getStringRes(R.string.IAP_Upgrade_btn_Back));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        cancelButton.setText(content);
        cancelButton.setOnClickListener(new CancelClickListener4(this));
    }

    /**
     * Outer switcher: child 0 is the trial button and child 1 is a nested switcher. The nested
     * child is 0 for alternate pricing and 1 otherwise. For example, freeTrial=false and
     * useAltPricing=true shows outer 1, inner 0. If the switcher is missing, actionView stays
     * unset.
     */
    public final void setupSubscribeSwitcher() {
        final ViewSwitcher subscribeBtnSwitcher = rootView.findViewById(R.id.subscribe_btn_switcher);
        if (subscribeBtnSwitcher == null) {
            return;
        }
        subscribeBtnSwitcher.setDisplayedChild(
                freeTrial ? 0 : 1);
        if (freeTrial) {
            subscribeBtnSwitcher.setDisplayedChild(0);
            actionView = subscribeBtnSwitcher.getChildAt(0);
        } else {
            final int altPricingIndex = useAltPricing ? 0 : 1;
            subscribeBtnSwitcher.setDisplayedChild(1);
            ViewSwitcher switcher = (ViewSwitcher) subscribeBtnSwitcher.getChildAt(1);
            switcher.setDisplayedChild(altPricingIndex);
            actionView = switcher.getChildAt(altPricingIndex);
        }
        actionView.setOnClickListener(new ConfirmClickListener2(this));
    }

    /**
     * With alternate pricing the left button is never looked up, so getLeftButton returns null in
     * that mode; the right button behaves the same way.
     */
    public final void setupLeftButton() {
        if (useAltPricing) {
            return;
        }
        leftButton = rootView.findViewById(R.id.subscribe_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new OkOptionClickListener(this));
    }

    public final void setupRightButton() {
        if (useAltPricing) {
            return;
        }
        rightButton = rootView.findViewById(R.id.subscribe_btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new DialogButtonClickListener(this));
    }

    /**
     * Only a portrait request is turned into landscape; other orientations are left as they are.
     */
    public final void forceLandscape() {
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            forcedLandscape = true;
        }
    }

    /**
     * Always restores portrait, since forcedLandscape is set only after a portrait request was
     * replaced.
     */
    public final void restoreOrientation() {
        if (forcedLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Child 1 is shown when the upgrade is both enabled and unlocked. Otherwise the feature list
     * is filled and child 0 is shown.
     */
    public final void setupPremiumLayout() {
        final ViewSwitcher switcher = (ViewSwitcher) rootView.findViewById(R.id.premium_layout_switcher);
        if (switcher == null) {
            return;
        }
        if (IapManager.isIapUpgradeEnabled() && IapManager.isUpgradeUnlocked()) {
            switcher.setDisplayedChild(1);
        } else {
            populatePremiumItems();
            switcher.setDisplayedChild(0);
        }
    }

    /**
     * Each branch hides the row the device does not use and adds four texts in display order. The
     * list is appended to, so a second call would add duplicates.
     */
    public final void populatePremiumItems() {
        boolean isUHD = DeviceCapabilityManager.canEncode2160p();
        if (isUHD) {
            rootView.findViewById(R.id.premium_items_multi_tracks).setVisibility(View.GONE);
            premiumTexts.add((TextView) rootView.findViewById(R.id.uhd_quality_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.remove_watermark_ads_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.unlock_contents_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.feature_text));
        } else {
            rootView.findViewById(R.id.premium_items_uhd_quality).setVisibility(View.GONE);
            premiumTexts.add((TextView) rootView.findViewById(R.id.remove_watermark_ads_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.unlock_contents_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.feature_text));
            premiumTexts.add((TextView) rootView.findViewById(R.id.multi_tracks_text));
        }
    }

    public String getYearlyPrice() {
        return getYearlyPriceTextValue();
    }

    public String getQuarterlyPrice() {
        return getQuarterlyPriceTextValue();
    }

    public String getMonthlyPrice() {
        return getMonthlyPriceTextValue();
    }


    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setUseAltPricing(boolean useAltPricing) {
        this.useAltPricing = useAltPricing;
    }

    /** Whether the offer follows a privacy policy update, as the host's listener is told too. */
    public void setFromPolicyUpdate(boolean fromPolicyUpdate) {
        this.fromPolicyUpdate = fromPolicyUpdate;
    }

    /**
     * The three values are queried as a list in monthly, quarterly, yearly order, with type
     * "subs", and onComplete is passed to SkuDetailsListener for when results arrive.
     */
    public final void loadSubscriptionPrices(final Runnable onComplete) {
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(getMonthlyPriceTextValue());
        skuList.add(getQuarterlyPriceTextValue());
        skuList.add(getYearlyPriceTextValue());
        IapManager.getInstance().querySubscriptions(skuList, "subs",
                new SkuDetailsListener(this, onComplete)
        );
    }

    public void setClickListener(DialogInterface.OnClickListener appHandler) {
        this.clickListener = appHandler;
    }

    /**
     * With alternate pricing the value comes from a dedicated remote-config key; otherwise it
     * comes from RemoteConfigHelper's default getter. The quarterly and yearly getters follow the
     * same rule.
     */
    public final String getMonthlyPriceTextValue() {
        return useAltPricing
                ? RemoteConfigHelper.getString2("interstitial_free_trial_monthly_price")
                : RemoteConfigHelper.getMonthlyPrice();
    }

    public final String getQuarterlyPriceTextValue() {
        return useAltPricing
                ? RemoteConfigHelper.getString2("interstitial_free_trial_quarterly_price")
                : RemoteConfigHelper.getQuarterlyPrice();
    }

    public final String getYearlyPriceTextValue() {
        return useAltPricing
                ? RemoteConfigHelper.getString2("interstitial_free_trial_yearly_price")
                : RemoteConfigHelper.getYearlyPrice();
    }

    public static View getActionView(InterstitialTrialDialog dialog) {
        return dialog.actionView;
    }

    public static DialogInterface.OnClickListener getClickListener(InterstitialTrialDialog dialog) {
        return dialog.clickListener;
    }

    public static TextView getLeftButton(InterstitialTrialDialog dialog) {
        return dialog.leftButton;
    }

    public static TextView getRightButton(InterstitialTrialDialog dialog) {
        return dialog.rightButton;
    }

    public static View getRootView(InterstitialTrialDialog dialog) {
        return dialog.rootView;
    }

    public static ArrayList<TextView> getPremiumTexts(InterstitialTrialDialog dialog) {
        return dialog.premiumTexts;
    }

    public static String getMonthlyPriceText(InterstitialTrialDialog dialog) {
        return dialog.getMonthlyPriceTextValue();
    }

    public static String getQuarterlyPriceText(InterstitialTrialDialog dialog) {
        return dialog.getQuarterlyPriceTextValue();
    }

    public static String getYearlyPriceText(InterstitialTrialDialog dialog) {
        return dialog.getYearlyPriceTextValue();
    }

    public static c.a.a.a.I getMonthlyPurchase(InterstitialTrialDialog dialog) {
        return dialog.monthlyPurchase;
    }

    public static c.a.a.a.I getQuarterlyPurchase(InterstitialTrialDialog dialog) {
        return dialog.quarterlyPurchase;
    }

    public static c.a.a.a.I getYearlyPurchase(InterstitialTrialDialog dialog) {
        return dialog.yearlyPurchase;
    }

    public static void setMonthlyPurchase(InterstitialTrialDialog dialog, c.a.a.a.I purchase) {
        dialog.monthlyPurchase = purchase;
    }

    public static void setQuarterlyPurchase(InterstitialTrialDialog dialog, c.a.a.a.I purchase) {
        dialog.quarterlyPurchase = purchase;
    }

    public static void setYearlyPurchase(InterstitialTrialDialog dialog, c.a.a.a.I purchase) {
        dialog.yearlyPurchase = purchase;
    }

    public static boolean isFreeTrial(InterstitialTrialDialog dialog) {
        return dialog.freeTrial;
    }

    public static void setFreeTrial(InterstitialTrialDialog dialog, boolean freeTrial) {
        dialog.freeTrial = freeTrial;
    }

    public static boolean isFreeTrialEligible(InterstitialTrialDialog dialog) {
        return dialog.freeTrialEligible;
    }

    public static void setFreeTrialEligible(InterstitialTrialDialog dialog, boolean eligible) {
        dialog.freeTrialEligible = eligible;
    }

    public static boolean isWithMonthly(InterstitialTrialDialog dialog) {
        return dialog.withMonthly;
    }

    public static void setWithMonthly(InterstitialTrialDialog dialog, boolean withMonthly) {
        dialog.withMonthly = withMonthly;
    }

    public static void setupContent(InterstitialTrialDialog dialog) {
        dialog.setupViews();
    }

    public static void refreshTrialTexts(InterstitialTrialDialog dialog) {
        dialog.applyTrialTexts();
    }
}
