/*
 * Full-screen settings page shown as a dialog fragment. onCreateView inflates the layout, and
 * bindViews fills in stored durations and switch states and attaches a listener to each row.
 * Upgrade, activation, notification and cart views are shown or hidden from purchase and account
 * state, and refreshUpgradeBanner repeats those checks on each resume. onResume starts the host
 * activity's gift timer, and onPause cancels the gift and promo timers. The static methods that
 * take a fragment let the package's listener classes reach its members. Actions that leave the
 * page go through EditorActivity and do nothing under any other host.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.account.AccountState;
import app.base.BaseDialogFragment;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.editor.hint.HintManager;
import app.iap.IapManager;
import app.iap.ProUtil;
import app.iap.ViewAnimations;
import app.tagmanager.TagContainerManager;
import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.Locale;

public class SettingsFragment extends BaseDialogFragment
{
    /**
     * Created in onCreateView, then released and cleared in onDismiss, so it is null before the
     * view exists and after dismissal.
     */
    public HintManager helper;
    /**
     * Inflated settings layout that every view lookup goes through; methods that need it return
     * early while it is null.
     */
    public View rootView;

    /**
     * Static entry points used by listener classes that hold a fragment instead of calling its
     * instance methods directly.
     */
    public static void finishSettingsOf(SettingsFragment fragment)
    {
        fragment.finishSettings();
    }

    public static void showTextDialogOf(SettingsFragment fragment, String text)
    {
        fragment.showTextDialog(text);
    }

    public static HintManager getHelper(SettingsFragment fragment)
    {
        return fragment.helper;
    }

    public static void refreshUpgradeBannerOf(SettingsFragment fragment)
    {
        fragment.refreshUpgradeBanner();
    }

    /**
     * Shrinks the upgrade row and then the activation row. Each one is handled only if it is found
     * and is not GONE, and the width animation gets half its current width, zero, and a listener
     * built from this fragment and the row.
     */
    public final void animateButtons()
    {
        if (rootView == null) {
            return;
        }
        int width;
        View actionView = rootView.findViewById(R.id.settings_upgrade);
        if (actionView != null && actionView.getVisibility() != View.GONE) {
            width = actionView.getWidth();

            ViewAnimations.animateWidthWithDurationListener(actionView, width / 2, 0, new AnimationHideListener(this, actionView), null);
        }
        actionView = rootView.findViewById(R.id.settings_activation);
        if (actionView != null && actionView.getVisibility() != View.GONE) {
            width = actionView.getWidth();
            ViewAnimations.animateWidthWithDurationListener(actionView, width / 2, 0, new AnimationHideListener2(this, actionView), null);
        }
    }

    /**
     * Opens the about page; under a host that is not an EditorActivity nothing happens.
     */
    public void onSettingsClicked()
    {
        Activity activity = getActivity();
        if (activity != null && activity instanceof EditorActivity) {
            ((EditorActivity) activity).openAboutPage();
        }
    }

    /**
     * Runs only once the view exists and pro features are usable. It posts the upgrade event at
     * once, fades the notifications row in, shrinks the upgrade buttons and re-evaluates the cart
     * button.
     */
    public final void refreshUpgradeBanner()
    {
        if (rootView == null || !ProUtil.canUseProFeatures()) {
            return;
        }
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
        View notificationLayout = rootView.findViewById(R.id.notifications);
        // The fade from alpha 0 runs only while the row is not yet VISIBLE, so later resumes do
        // not replay it.
        if (notificationLayout != null && notificationLayout.getVisibility() != View.VISIBLE) {
            notificationLayout.setVisibility(View.VISIBLE);
            notificationLayout.setAlpha(0.0F);
            notificationLayout.animate().alpha(1f);
        }
        animateButtons();
        updateCartButton();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the no-frame full-screen
        // theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and the framework adds it.
        rootView = inflater.inflate(R.layout.setting_page, container, false);
        bindViews(rootView);
        // Built after bindViews, so nothing bindViews does can use the helper.
        helper = new HintManager(getActivity());
        return rootView;
    }

    public void onDismiss(DialogInterface dialog)
    {
        // Clearing the field after release keeps a second dismiss from releasing the helper twice.
        if (helper != null) {
            helper.release(false);
            helper = null;
        }
        super.onDismiss(dialog);
    }

    public void onPause()
    {
        super.onPause();
        // Cancels the timers that onResume starts. The host must be a BaseActivity, or the cast
        // fails.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).cancelGiftTimer();
            ((BaseActivity) getActivity()).cancelPromoTimer();
        }
    }

    public void onResume()
    {
        super.onResume();
        // Re-checks purchase state on every resume, then starts the gift countdown with this
        // page's root view.
        refreshUpgradeBanner();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).startFullVersionGiftTimerIfNeed(rootView);
        }
    }


    /**
     * Opens the feedback screen when the host is an EditorActivity; otherwise nothing happens.
     */
    public final void finishSettings()
    {
        Activity activity = getActivity();
        if (activity != null && activity instanceof EditorActivity) {
            ((EditorActivity) activity).openFeedback();
        }
    }

    /**
     * The cart button is VISIBLE only when the remote flag allows it and the activity says the
     * upgrade dialog should be offered. Otherwise it is INVISIBLE, which still keeps its space in
     * the layout.
     */
    public final void updateCartButton()
    {
        if (rootView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String keyString = TagContainerManager.getString("is_show_cart_in_setting_page");
        boolean enableCart = true;
        // Only the exact string false turns the cart off. A missing or empty value, or any other
        // text such as FALSE, leaves it on.
        if (!StringUtils.isEmpty((CharSequence) keyString) && keyString.equals("false")) {
            enableCart = false;
        }
        if (enableCart && getActivity() != null && ((BaseActivity) getActivity()).shouldShowUpgradeDialog()) {
            rootView.findViewById(R.id.btn_shopping_cart).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_shopping_cart).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once from onCreateView. The duration texts and the switches may be missing, but every
     * other row is looked up and used without a null check.
     */
    public final void bindViews(View view)
    {
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new DismissClickListener4(this));
        backButton.setClickable(true);

        double validValue;
        double validValue2;
        double validValue3;

        TextView settingPhotoDurationTextView = (TextView) view.findViewById(R.id.settings_default_image_duration_value);
        TextView settingTransitionDurationTextView = (TextView) view.findViewById(R.id.settings_default_transition_duration_value);
        TextView settingTitleDurationTextView = (TextView) view.findViewById(R.id.settings_default_title_duration_value);
        // A missing text is skipped here, and its null is still passed to that row's click
        // listener further down.
        if (settingPhotoDurationTextView != null) {
            // Stored durations are divided by 1,000,000 and shown with one decimal. The default
            // 5000000 becomes 5.0 followed by the unit string, and 2000000 becomes 2.0. Locale.US
            // keeps a dot as the decimal mark on every device.
            validValue = SettingsStore.getImageDurationMs(App.getAppContext(), 5000000L);
            validValue /= 1000000;
            settingPhotoDurationTextView.setText(String.format(Locale.US, "%.1f %s", validValue, getString(R.string.unit_second)));
        }
        if (settingTransitionDurationTextView != null) {
            validValue2 = SettingsStore.getTransitionDurationMs(App.getAppContext(), 2000000L);
            validValue2 /= 1000000;
            settingTransitionDurationTextView.setText(String.format(Locale.US, "%.1f %s", validValue2, getString(R.string.unit_second)));
        }
        if (settingTitleDurationTextView != null) {
            validValue3 = SettingsStore.getTitleDurationMs(App.getAppContext(), 5000000L);
            validValue3 /= 1000000;
            settingTitleDurationTextView.setText(String.format(Locale.US, "%.1f %s", validValue3, getString(R.string.unit_second)));
        }

        View upgradeLayout = view.findViewById(R.id.settings_upgrade);
        upgradeLayout.setOnClickListener(new SettingsClickListener(this));
        upgradeLayout.setClickable(true);
        // The upgrade row needs IAP upgrades enabled and either no unlock yet or an active
        // subscription. The activation row below needs IAP upgrades disabled and no activation, so
        // for one value of isIapUpgradeEnabled at most one of the two is shown.
        if (IapManager.isIapUpgradeEnabled() && (!IapManager.isUpgradeUnlocked() || IapManager.getInstance().hasActiveSubscription())) {
            upgradeLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        View activationLayout = view.findViewById(R.id.settings_activation);
        activationLayout.setOnClickListener(new SettingsClickListener2(this));
        activationLayout.setClickable(true);
        if (!IapManager.isIapUpgradeEnabled() && !AccountState.isActivated()) {
            activationLayout.setVisibility(View.VISIBLE);
        } else {
            activationLayout.setVisibility(View.GONE);
        }

        View aboutLayout = view.findViewById(R.id.about_pdr);
        aboutLayout.setOnClickListener(new PanelClickListener2(this));
        aboutLayout.setClickable(true);

        View pcAboutLayout = view.findViewById(R.id.about_pdr_pc);
        pcAboutLayout.setOnClickListener(new EditorOpenClickListener2(this));
        pcAboutLayout.setClickable(true);

        View feedbackLayout = view.findViewById(R.id.faq_send_feedback);
        feedbackLayout.setOnClickListener(new ReconnectClickListener(this));
        feedbackLayout.setClickable(true);

        View ratingLayout = view.findViewById(R.id.rating_this_app);
        ratingLayout.setOnClickListener(new RatingPromptClickListener(this));
        ratingLayout.setClickable(true);

        View resetTipsLayout = view.findViewById(R.id.reseting_all_tips);
        resetTipsLayout.setOnClickListener(new ResetTipsClickListener(this));
        resetTipsLayout.setClickable(true);

        View imageDurationLayout = view.findViewById(R.id.settings_default_image_duration);
        imageDurationLayout.setOnClickListener(new ImageDurationClickListener(this, settingPhotoDurationTextView));
        imageDurationLayout.setClickable(true);

        View transitionDurationLayout = view.findViewById(R.id.settings_default_transition_duration);
        transitionDurationLayout.setOnClickListener(new DurationEditClickListener(this, settingTransitionDurationTextView));
        transitionDurationLayout.setClickable(true);

        View titleDurationLayout = view.findViewById(R.id.settings_default_title_duration);
        titleDurationLayout.setOnClickListener(new DurationClickListener(this, settingTitleDurationTextView));
        titleDurationLayout.setClickable(true);

        View soundMixingLayout = view.findViewById(R.id.sound_mixing);
        soundMixingLayout.setOnClickListener(new EditorOpenClickListener(this));
        soundMixingLayout.setClickable(true);

        Switch continuePlayingSwitch = (Switch) view.findViewById(R.id.continue_playing_after_seeking_switch);
        if (continuePlayingSwitch != null) {
            boolean continuePlayingEnabled = SettingsStore.getContinuePlayingAfterSeeking(App.getAppContext(), true);
            // Each switch gets its stored value before its change listener is attached, so setting
            // the initial state does not fire the listener. Its surrounding row gets a separate
            // listener that is given the switch.
            continuePlayingSwitch.setChecked(continuePlayingEnabled);
            continuePlayingSwitch.setOnCheckedChangeListener(new CheckChangeListener(this));
            View continuePlayingLayout = view.findViewById(R.id.continue_playing_after_seeking);
            if (continuePlayingLayout != null) {
                continuePlayingLayout.setOnClickListener(new SwitchToggleListener(this, continuePlayingSwitch));
                continuePlayingLayout.setClickable(true);
            }
        }

        Switch enableSnapSwitch = (Switch) view.findViewById(R.id.enable_snap_to_clip_in_timeline_switch);
        if (enableSnapSwitch != null) {
            boolean currValue = SettingsStore.getSnapEnabled(App.getAppContext(), true);
            enableSnapSwitch.setChecked(currValue);
            enableSnapSwitch.setOnCheckedChangeListener(new CheckChangeListener2(this));
            View enableSnapLayout = view.findViewById(R.id.enable_snap_to_clip_in_timeline);
            if (enableSnapLayout != null) {
                enableSnapLayout.setOnClickListener(new SwitchToggleListener2(this, enableSnapSwitch));
                enableSnapLayout.setClickable(true);
            }
        }

        View notificationLayout = view.findViewById(R.id.notifications);
        // The notifications row is only ever made visible here. Otherwise it keeps its layout
        // visibility until refreshUpgradeBanner reveals it.
        if (ProUtil.canUseProFeatures()) {
            notificationLayout.setVisibility(View.VISIBLE);
        }
        Switch notifyToggle = (Switch) view.findViewById(R.id.notifications_switch);
        if (notifyToggle != null) {
            boolean currValue = SettingsStore.getShowNotification(App.getAppContext(), true);
            notifyToggle.setChecked(currValue);
            notifyToggle.setOnCheckedChangeListener(new ModeCheckListener(this));
            notificationLayout.setOnClickListener(new PreviewSwitchToggleListener(this, notifyToggle));
            notificationLayout.setClickable(true);
        }

        View premiumContentLayout = view.findViewById(R.id.premiumContent);
        Switch premiumToggle = (Switch) view.findViewById(R.id.premiumContent_switch);
        if (premiumToggle != null) {
            boolean premiumContentChecked = SettingsStore.getShowPremiumContent(App.getAppContext(), true);
            premiumToggle.setChecked(premiumContentChecked);
            premiumToggle.setOnCheckedChangeListener(new AltModeCheckListener(this));
            // The premium-content and default-image-effect rows share one toggle listener class,
            // each bound to its own switch.
            premiumContentLayout.setOnClickListener(new SwitchToggleListener3(this, premiumToggle));
            premiumContentLayout.setClickable(true);
        }
        View imageEffectLayout = view.findViewById(R.id.default_image_effect);
        Switch defaultImgEffectSwitch = (Switch) view.findViewById(R.id.default_image_effect_switch);
        if (defaultImgEffectSwitch != null) {
            // Unlike the other switches, the default image effect reads as off when nothing is
            // stored.
            boolean defaultImageEffect = SettingsStore.getDefaultImageEffect(App.getAppContext(), false);
            defaultImgEffectSwitch.setChecked(defaultImageEffect);
            defaultImgEffectSwitch.setOnCheckedChangeListener(new ToggleSettingListener(this));
            imageEffectLayout.setOnClickListener(new SwitchToggleListener3(this, defaultImgEffectSwitch));
            imageEffectLayout.setClickable(true);
        }

        View cartLayout = view.findViewById(R.id.btn_shopping_cart);
        View cartOfferLayout = view.findViewById(R.id.btn_full_version_gift_count_down);
        BaseActivity mainActivity = (BaseActivity) getActivity();
        // Cart visibility is decided first, and the click listener is attached only when the cart
        // ends up VISIBLE. One listener instance serves both the cart and the gift countdown view.
        updateCartButton();
        if (cartLayout.getVisibility() == View.VISIBLE) {
            ShoppingCartClickListener cartClickListener = new ShoppingCartClickListener(this, mainActivity);
            cartLayout.setOnClickListener(cartClickListener);
            cartOfferLayout.setOnClickListener(cartClickListener);
        } else {
            cartLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The title is passed on to the upgrade dialog as its source, for the FHD/UHD content type. Nothing happens
     * outside an EditorActivity.
     */
    public final void showTextDialog(String title)
    {
        Activity activity = getActivity();
        if (activity != null && activity instanceof EditorActivity)
            ((EditorActivity) activity).showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD, new UpdateTask(this), title, null);
    }
}
