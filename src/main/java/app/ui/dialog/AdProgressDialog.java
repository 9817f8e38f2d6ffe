/*
 * Runs a progress dialog fragment that shows a title, message, progress bar, buttons and, below
 * them, either a native ad or a cross-promotion app. Every setter stores its value in a field and
 * touches views only once rootView exists, so values set before onCreateView are applied by
 * setupButtons and survive recreation through onSaveInstanceState and restoreState.
 * updateNativeAdView picks between hiding both ad areas, the cross-promotion and a native ad taken
 * from a queue built by AdPreloader. A one-shot Timer drives ad refreshes, and onPause and
 * onDismiss cancel it and reset the counters. The static methods at the end expose private fields
 * and methods to code outside the class.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import ad.facebook.ManagedAd;
import app.cloud.api.net.NetworkUtils;
import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.iap.AdPreloader;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.TextFitUtil;
import app.produce.profile.ProduceFiles;
import app.promotion.PromotionFacade;
import app.tagmanager.TagContainerManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The progress dialog.
 */
public class AdProgressDialog extends BaseOptionsDialog {
    /**
     * Tag passed to every Log call in this class.
     */
    public static final String TAG = "Qb";
    /**
     * Title and message are kept so they can be saved in onSaveInstanceState and set again on the
     * new views after recreation.
     */
    private String title;
    private String message;
    private DismissListener dismissListener = null;
    /**
     * Applied to the dialog only after the view exists, through setupWindow; false by default, so
     * the dialog cannot be cancelled from outside.
     */
    private boolean cancelable = false;
    private boolean playNowVisible = false;
    private boolean okVisible = true;
    private boolean cancelEnabled = false;
    private View.OnClickListener okListener, cancelListener, playNowListener;
    /**
     * Raw value as passed to setProgress; the views cap it at 99, but the saved and restored value
     * keeps it as given.
     */
    private int progress = 0;
    /**
     * Null until onCreateView; while null, the public setters only store their values.
     */
    private View rootView;
    /**
     * When true, updateNativeAdView shows the cross-promotion instead of loading a native ad,
     * provided the layout has a cross-promotion view.
     */
    private boolean crossPromoMode = false;
    /**
     * Promotion chosen by the first updateCrossPromotion call; later calls reuse it so the same
     * app stays on screen, and onDismiss clears it.
     */
    private PromotionFacade.PromotionApp adInfo;
    private AdShowCallback showCallback;
    /**
     * Stays null unless loadAdHostQueue finds this dialog's tag in the allowed list; startAdTimer
     * does nothing while it is null.
     */
    private Queue<ManagedAd> adHostQueue;
    /**
     * When false, startAdTimer schedules nothing.
     */
    private boolean adRefreshEnabled = true;
    /**
     * Passed to each new NativeAdLayout; reset to 0 in onPause and onDismiss.
     */
    private long lastFillTime;
    private int adShowCount;
    /**
     * Number of refreshes so far; getAdRefreshDelay compares it with the short-refresh count to
     * choose the delay.
     */
    private int adRefreshCount;
    /**
     * At most one refresh is pending, because startAdTimer cancels the old timer before creating a
     * new one.
     */
    private Timer adTimer;
    /**
     * The text view and pre-draw listener are kept as a pair so the listener can be removed from
     * the same view's observer later.
     */
    private TextView promoTextView;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Registered in portrait by onResume through attachAdDrawListener and removed again in
     * onPause.
     */
    private ViewTreeObserver.OnDrawListener drawListener;

    /**
     * Unlike the other setters, the text is not stored, so a call made before the view exists, or
     * before recreation, is lost.
     */
    public void setOkText(String text) {
        if (rootView == null) {
            return;
        }
        TextView okBtn = (TextView) rootView.findViewById(R.id.btn_ok);
        okBtn.setText(text);
    }

    /**
     * Set progress to the range 0-100.
     *
     * @param progress The new progress value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (rootView == null) {
            return;
        }
        // Values of 100 or more show as 99%, for example setProgress(120) shows "99%" and fills
        // the bar to 99. Only showCompleteState sets the bar to 100, and updateCrossPromotion
        // relies on that. Negative values reach the text as given, for example "-5%".
        if (progress < 100) {
            TextView percentage = (TextView) rootView.findViewById(R.id.progress_percentage);
            percentage.setText(progress + "%");
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            progressBar.setProgress(progress);
        } else if (progress >= 100) {
            TextView percentage = (TextView) rootView.findViewById(R.id.progress_percentage);
            percentage.setText("99%");
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            progressBar.setProgress(99);
        }
    }

    /**
     * Sets whether or not the cancel button is enabled.
     *
     * @param cancelEnabled True for enabled, false for disabled.
     */
    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
        if (rootView == null) {
            return;
        }
        // Skips layouts that have no cancel button.
        if (rootView.findViewById(R.id.btn_cancel) != null) {
            rootView.findViewById(R.id.btn_cancel).setEnabled(cancelEnabled);
        }
    }

    /**
     * If cancelable is set to false, the user cannot cancel the dialog by clicking outside it.
     *
     * @param cancelable true to allow the user to cancel the dialog, false otherwise
     */
    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
        if (rootView == null) {
            return;
        }
        // Calls the DialogFragment setting directly; the overridden name avoids clashing with it,
        // and setupWindow applies the stored flag once the view exists.
        super.setCancelable(cancelable);
    }

    /**
     * Sets the visibility of the "Play Now" button.
     *
     * @param visible True if the "Play Now" button should be visible.
     */
    public void setPlayNowVisible(boolean visible) {
        playNowVisible = visible;
        if (rootView == null) {
            return;
        }
        // The separator is toggled together with the button so no divider is left next to a hidden
        // button.
        rootView.findViewById(R.id.separator_play_now).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_play_now).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the visibility of the "OK" button.
     *
     * @param visible True if the "OK" button should be visible.
     */
    public void setOkVisible(boolean visible) {
        okVisible = visible;
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.btn_ok).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.separator_ok).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the title of the dialog.
     *
     * @param newTitle The title of the dialog.
     */
    public void setTitle(String newTitle) {
        this.title = newTitle;
        if (rootView == null) {
            return;
        }
        TextView titleView = (TextView) rootView.findViewById(R.id.progress_title);
        titleView.setText(title);
    }

    /**
     * Sets the message of the dialog
     *
     * @param newMessage The message of the dialog.
     */
    public void setMessage(String newMessage) {
        this.message = newMessage;
        if (rootView == null) {
            return;
        }
        TextView messageView = (TextView) rootView.findViewById(R.id.progress_message);
        messageView.setText(message);
    }

    /**
     * Turns the "Cancel" button into an "Open" button for the given location.
     *
     * @param location The file location to open.
     */
    private void setCancelButton(final String location) {
        // Has no null check, so rootView must already exist. The button is enabled whatever
        // openButtonEnable was: showCompleteWithCancel(false, path) still ends with an enabled
        // "Open" button.
        TextView cancelBtn = (TextView) rootView.findViewById(R.id.btn_cancel);
        cancelBtn.setEnabled(true);
        cancelBtn.setText(R.string.btn_open);
        cancelBtn.setOnClickListener(new ActionClickListener(this, location));
    }

    /**
     * Sets the listeners of the "OK", "Play Now" and "Cancel" buttons. "OK" and "Play Now" start disabled.
     *
     * @param listener        The listener for the "OK" button.
     * @param playNowListener The listener for the "Play Now" button.
     * @param cancelListener  The listener for the "Cancel" button.
     */
    private void setButtonListeners(View.OnClickListener listener, View.OnClickListener playNowListener, View.OnClickListener cancelListener) {
        // Listeners are stored so setupButtons can attach them to the views inflated later.
        this.okListener = listener;
        this.playNowListener = playNowListener;
        this.cancelListener = cancelListener;
        if (rootView == null) {
            return;
        }
        View okButton = rootView.findViewById(R.id.btn_ok);
        // OK and Play Now stay disabled until showCompleteState enables them, so isOkEnabled works
        // as a completion check.
        okButton.setEnabled(false);
        okButton.setOnClickListener(okListener);

        View playNowButton = rootView.findViewById(R.id.btn_play_now);
        playNowButton.setEnabled(false);
        playNowButton.setOnClickListener(playNowListener);

        View cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(cancelListener);
        // The cancel button follows the stored flag rather than a fixed state.
        cancelButton.setEnabled(cancelEnabled);
    }

    /**
     * Stores all callbacks at once; the dismiss and show callbacks are only kept in fields and are
     * used later by onDismiss and updateCrossPromotion.
     */
    public void setListeners(View.OnClickListener okListener, View.OnClickListener playNowListener,
                             View.OnClickListener cancelListener, DismissListener dismissListener, AdShowCallback showCallback) {
        setButtonListeners(okListener, playNowListener, cancelListener);
        this.dismissListener = dismissListener;
        this.showCallback = showCallback;
    }

    /**
     * Shows the completion state of the dialog.
     *
     * @param openButtonEnable Whether the "Cancel" button is enabled afterwards.
     */
    public void showCompleteState(boolean openButtonEnable) {
        // Does nothing before the view exists, and the completion state is not saved for
        // recreation.
        if (rootView == null) {
            return;
        }
        TextView percentage = (TextView) rootView.findViewById(R.id.progress_percentage);
        percentage.setText(R.string.progress_complete);
        // Sets the progress bar 100 percent.
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // This is the only place the bar reaches 100, which updateCrossPromotion reads as
        // completion.
        progressBar.setProgress(100);
        // Sets the button state.
        rootView.findViewById(R.id.btn_play_now).setEnabled(true);
        rootView.findViewById(R.id.btn_ok).setEnabled(true);
        // Cancel is disabled first, then setCancelEnabled at the end applies the caller's choice
        // and stores it so it survives recreation.
        rootView.findViewById(R.id.btn_cancel).setEnabled(false);

        TextView crossBtn = (TextView) rootView.findViewById(R.id.cross_promotion_button);
        SpannableString spanStr = new SpannableString(App.getStringRes(R.string.get_it_now));
        // Underlines the whole "get it now" text so it reads as a link.
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
        crossBtn.setText(spanStr);
        crossBtn.setVisibility(View.VISIBLE);

        setCancelEnabled(openButtonEnable);
    }

    /**
     * Shows the completion state and turns the "Cancel" button into an "Open" button for the location.
     *
     * @param openButtonEnable Whether the "Cancel" button is enabled after completion.
     * @param location         The file location.
     */
    public void showCompleteWithCancel(boolean openButtonEnable, String location) {
        showCompleteState(openButtonEnable);
        setCancelButton(location);
    }

    public void setCrossPromoMode(boolean crossPromoMode) {
        this.crossPromoMode = crossPromoMode;
    }

    private void updateCrossPromotion() {
        PromotionFacade.PromotionApp promotion;
        // The priority app is asked for only when no promotion has been chosen yet; requires
        // rootView to exist.
        if (adInfo == null) {
            promotion = PromotionFacade.getCrossPromotion().getPriorityApp();
        } else {
            promotion = adInfo;
        }

        View crossView = rootView.findViewById(R.id.cross_promotion);
        if (promotion != null) {
            View crossButton = rootView.findViewById(R.id.cross_promotion_button);
            if (crossButton != null) {
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
                // The button appears only after completion, because setProgress caps the bar at
                // 99 and only showCompleteState sets 100.
                if (progressBar != null && progressBar.getProgress() == 100) {
                    crossButton.setVisibility(View.VISIBLE);
                } else {
                    crossButton.setVisibility(View.GONE);
                }
            }
            if (crossView != null) {
                crossView.setVisibility(View.VISIBLE);
                bindCrossPromo(crossView, promotion);
            }

            // The native ad container is hidden so that the ad and the promotion are never shown
            // together.
            RelativeLayout nativeAdContainer = (RelativeLayout) rootView.findViewById(R.id.native_ad_container);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }

            // The click handler is attached only when a show callback was given through
            // setListeners.
            if (showCallback != null && crossButton != null) {
                crossButton.setOnClickListener(new ItemClickListener(this, promotion));
            }

            // The promotion is marked and logged only the first time; later calls reuse adInfo and
            // skip both.
            if (adInfo == null) {
                PromotionFacade.getCrossPromotion().markPromoted(promotion);
                adInfo = promotion;
                FlurryAnalytics.logCrossPromote("Show", adInfo.name());
            }
        } else {
            if (crossView != null) {
                crossView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The checks run in this order. For pro users, both areas are hidden. In cross-promo mode with
     * a promotion view present, the promotion is shown. When offline, the promotion is shown only
     * if no ad has been added and the promotion is not already visible. Otherwise the promotion is
     * hidden and the queue's head is queried. If the promotion view is missing in cross-promo
     * mode, or the activity is null, control falls through to the ad load.
     */
    private void updateNativeAdView(Queue<ManagedAd> adHostQueue, boolean isAnimate) {
        Activity activity = getActivity();
        RelativeLayout nativeAdContainer = (RelativeLayout) rootView.findViewById(R.id.native_ad_container);
        View crossView = rootView.findViewById(R.id.cross_promotion);
        if (ProUtil.canUseProFeatures()) {
            Log.d(TAG, "updateNativeAdView | enable advancedFeatures, hide Ad");
            if (crossView != null) {
                crossView.setVisibility(View.GONE);
            }
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (this.crossPromoMode) {
            if (crossView != null) {
                updateCrossPromotion();
                return;
            }
        } else if (activity != null) {
            if (!NetworkUtils.isOnline(activity.getApplicationContext())) {
                if (nativeAdContainer != null && nativeAdContainer.getChildCount() == 0) {
                    if (crossView != null && crossView.getVisibility() != View.VISIBLE) {
                        updateCrossPromotion();
                    }
                }
                return;
            }
        }

        if (crossView != null) {
            crossView.setVisibility(View.GONE);
        }

        // An empty or null queue only logs an error and leaves the ad area as it is.
        if (adHostQueue != null && !adHostQueue.isEmpty()) {
            long adReloadLimit = getAdRefreshDelay();

            // Inflated against the container for layout parameters but not attached to it (false).
            NativeAdLayout nativeAdLayout = (NativeAdLayout) App.getLayoutInflater().inflate(getAdItemLayout(), nativeAdContainer, false);
            // peek leaves the head in the queue; the whole queue goes to the load listener.
            ManagedAd nativeAdHost = adHostQueue.peek();
            nativeAdLayout.setAdHost(nativeAdHost);
            nativeAdLayout.setReloadLimitTime(adReloadLimit);
            nativeAdLayout.setLastFillTime(lastFillTime);
            nativeAdLayout.queryNativeAd(new NativeAdLoadListener(this, nativeAdLayout, nativeAdContainer, isAnimate, nativeAdHost, adHostQueue), true);
        } else {
            Log.e(TAG, "nativeAdHostQueue is empty");
        }
    }

    /**
     * Remote values of 0 mean unset and fall back to 3 refreshes, 15 000 ms (a quarter minute) and
     * 500 000 ms. With those defaults, refresh counts 0 to 2 give 15 s and counts of 3 or more
     * give 500 s. The seconds are multiplied by 1000 in int arithmetic before widening to long.
     */
    private long getAdRefreshDelay() {
        int shortRefreshCount =
                TagContainerManager.getInt("ADs_ad_produce_dialog_native_refresh_short_count");
        long shortRefreshTimeLimit =
                TagContainerManager.getInt("ADs_ad_produce_dialog_native_refresh_short_time_sec") * 1000;
        long longRefreshTimeLimit =
                TagContainerManager.getInt("ADs_ad_produce_dialog_native_refresh_long_time_sec") * 1000;
        if (shortRefreshCount == 0) {
            shortRefreshCount = 3;
        }
        if (shortRefreshTimeLimit == 0) {
            shortRefreshTimeLimit = DateUtils.MINUTE_IN_MILLIS / 4;
        }
        if (longRefreshTimeLimit == 0) {
            longRefreshTimeLimit = 500 * DateUtils.SECOND_IN_MILLIS;
        }
        return adRefreshCount < shortRefreshCount ? shortRefreshTimeLimit : longRefreshTimeLimit;
    }

    private void showNextAd() {
        if (adHostQueue != null && adHostQueue.size() > 0) {
            // Works on a copy, so polling does not remove the head from the dialog's own queue.
            // The remaining copy is passed on to the load callback.
            Queue<ManagedAd> prebuiltQueue = new ArrayDeque<>(adHostQueue);
            ManagedAd nativeAdHost = prebuiltQueue.poll();
            if (nativeAdHost == null) {
                return;
            }
            nativeAdHost.loadNewAd(new AdLoadCallback(this, prebuiltQueue), 0);
        }
    }

    /**
     * Same reset as onPause, but this one also clears adShowCount; used on dismiss.
     */
    private void resetAdState() {
        lastFillTime = 0L;
        adShowCount = 0;
        adRefreshCount = 0;
        cancelAdTimer();
    }

    private void startAdTimer() {
        Activity activity = getActivity();
        // The cast requires the host activity to be a BaseActivity.
        if (activity == null || !((BaseActivity)activity).isActiveForAds()) {
            Log.e(TAG, "startAdTimer | Activity is not active or null");
            return;
        }

        if (this.adHostQueue == null) {
            Log.e(TAG, "startAdTimer | mRootNativeAdHostQueue is null");
            return;
        }

        if (!adRefreshEnabled) {
            Log.e(TAG, "startAdTimer | mIsEnableAdRefresh is false, not trigger timer");
            return;
        }

        // Cancelling first keeps only one timer alive. schedule with a single delay runs once, so
        // each refresh must start a new timer.
        cancelAdTimer();
        long delay = getAdRefreshDelay();
        adTimer = new Timer();
        adTimer.schedule(new AdTimerTask(this), delay);
    }

    private void cancelAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * The three built-in tags are replaced entirely by a non-empty comma-separated remote list,
     * for example "A,B" allows only tags A and B. A remote value of "," splits to an empty array,
     * so the defaults are kept. Parts are compared exactly, so spaces around commas stop a match.
     * A null fragment tag never matches.
     */
    private boolean isNativeAdAllowedForTag() {
        // Add tag if you want to add nativeAd
        String[] tagList = new String[]{
                StyleTag.FRAGMENT_TAG_VIDEO_PRODUCE,
                StyleTag.FRAGMENT_TAG_REVERSION,
                StyleTag.FRAGMENT_TAG_STABILIZATION
        };
        String remoteTags = RemoteConfigHelper.getString2("allow_show_nativeAd_dialog_tag_list");

        try {
            if (!StringUtils.isEmpty(remoteTags)) {
                String[] tmpArray = remoteTags.split(",");
                if (tmpArray.length > 0) {
                    tagList = tmpArray;
                }
            }
        } catch (Exception ignore) {}

        for (String tag: tagList) {
            if (tag.equals(getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the queue at most once per instance; if the tag is not allowed, the field stays null.
     */
    private void loadAdHostQueue() {
        if (this.adHostQueue != null) {
            return;
        }
        if (!isNativeAdAllowedForTag()) {
            return;
        }

        this.adHostQueue = AdPreloader.loadAdQueue("ADs_type_setting_produce_dialog", false);
    }

    public interface AdShowCallback {
        void onAdShown(PromotionFacade.PromotionApp promotion);
    }

    /**
     * The listener to be notified this dialog has been dismissed.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Fragment tags compared with getTag(). REBUILD_PROJECT_LIST takes part in style selection but
     * is not in the default native ad list.
     */
    private interface StyleTag {
        String FRAGMENT_TAG_VIDEO_PRODUCE = "FragmentTagVideoProduce";
        String FRAGMENT_TAG_REVERSION = "FragmentTagVideoReversion";
        String FRAGMENT_TAG_STABILIZATION = "FragmentTagVideoStabilization";
        String FRAGMENT_TAG_REBUILD_PROJECT_LIST = "FragmentTagRebuildProjectList";
    }

    /**
     * Holds STYLE_B until onCreateView assigns the result of getStyleForTag.
     */
    private Style style = DEFAULT_STYLE;
    private static final Style DEFAULT_STYLE = Style.STYLE_B;

    enum Style {
        STYLE_A,
        STYLE_B,
        STYLE_C
    }

    /**
     * Only the exact values "A", "B" and "C" select a style; empty, null or any other value gives
     * DEFAULT_STYLE (B).
     */
    private Style resolveStyle() {
        Style style = DEFAULT_STYLE;
        final String valueStyle = TagContainerManager.getString("ADs_ad_produce_dialog_style");
        if (!StringUtils.isEmpty(valueStyle) && valueStyle.equals("A")) {
            style = Style.STYLE_A;
        } else if (!StringUtils.isEmpty(valueStyle) && valueStyle.equals("B")) {
            style = Style.STYLE_B;
        } else if (!StringUtils.isEmpty(valueStyle) && valueStyle.equals("C")) {
            style = Style.STYLE_C;
        }
        return style;
    }

    /**
     * Tags outside the four listed get STYLE_A without asking the remote value. For example, a
     * null tag gives A, and the reversion tag with a remote "C" gives C.
     */
    private Style getStyleForTag() {
        Style style = Style.STYLE_A;
        if (StyleTag.FRAGMENT_TAG_REBUILD_PROJECT_LIST.equals(getTag())
                || StyleTag.FRAGMENT_TAG_REVERSION.equals(getTag())
                || StyleTag.FRAGMENT_TAG_STABILIZATION.equals(getTag())) {
            style = resolveStyle();
        } else if (StyleTag.FRAGMENT_TAG_VIDEO_PRODUCE.equals(getTag())) {
            style = resolveStyle();
        }
        return style;
    }

    /**
     * Must stay in step with getLayoutForStyle so the ad item matches the dialog layout of the
     * same style.
     */
    private int getAdItemLayout() {
        switch (style) {
            case STYLE_A:
                return R.layout.progress_dialog_native_ad_item;
            case STYLE_B:
                return R.layout.progress_dialog_native_ad_item_new;
            case STYLE_C:
                return R.layout.progress_dialog_native_ad_item_new_2;
            default:
                return R.layout.progress_dialog_native_ad_item;
        }
    }

    private int getLayoutForStyle() {
        switch (style) {
            case STYLE_A:
                return R.layout.dialog_progress;
            case STYLE_B:
                return R.layout.dialog_progress_new;
            case STYLE_C:
                return R.layout.dialog_progress_new_2;
            default:
                return R.layout.dialog_progress;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(StyleTag.FRAGMENT_TAG_VIDEO_PRODUCE.equals(getTag())){
        }
        // The style must be resolved before inflating, because it selects the layout.
        style = getStyleForTag();
        rootView = inflater.inflate(getLayoutForStyle(), container, false);
        // Restored values are read before setupButtons so they are pushed into the new views.
        restoreState(savedInstanceState);
        setupWindow();
        setupButtons();
        // Only the queue is prepared here; ad views are filled later from onResume.
        loadAdHostQueue();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match restoreState. The cancelable flag, listeners, callbacks and chosen
        // promotion are not saved, so they must be set again after recreation.
        outState.putString("ProgressDialog.Title", title);
        outState.putString("ProgressDialog.Message", message);
        outState.putBoolean("ProgressDialog.Play.Visible", playNowVisible);
        outState.putBoolean("ProgressDialog.OK.Visible", okVisible);
        outState.putBoolean("ProgressDialog.Cancel.Enabled", cancelEnabled);
        outState.putInt("ProgressDialog.Bar.Value", progress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same tag check as loadAdHostQueue decides whether ads are attached on resume.
        if (isNativeAdAllowedForTag()) {
            attachAdDrawListener();

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Fill time and refresh count are cleared so the next resume starts with short refresh
        // delays again; adShowCount is kept.
        lastFillTime = 0L;
        adRefreshCount = 0;
        cancelAdTimer();
        if (drawListener != null) {
            if (rootView != null) {
                rootView.getViewTreeObserver().removeOnDrawListener(drawListener);
            }
            drawListener = null;
        }
        clearPreDrawListener();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller is notified before the ad state and promotion are reset.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        resetAdState();
        // Cleared so the next display chooses and logs a promotion again.
        adInfo = null;
        clearPreDrawListener();
    }

    private void attachAdDrawListener() {
        // In landscape the ad view is updated at once with a copy of the queue. In portrait the
        // update is left to a draw listener that onPause removes.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateNativeAdView(new ArrayDeque<>(adHostQueue), false);
        } else {
            drawListener = new OrientationDrawListener(this);
            rootView.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    /**
     * Restores the previous states of the dialog.
     *
     * @param savedInstanceState The state of the dialog.
     */
    protected void restoreState(Bundle savedInstanceState) {
        // A null bundle leaves the current field values, including those set before creation,
        // unchanged.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("ProgressDialog.Title");
            message = savedInstanceState.getString("ProgressDialog.Message");
            playNowVisible = savedInstanceState.getBoolean("ProgressDialog.Play.Visible");
            okVisible = savedInstanceState.getBoolean("ProgressDialog.OK.Visible");
            cancelEnabled = savedInstanceState.getBoolean("ProgressDialog.Cancel.Enabled");
            progress = savedInstanceState.getInt("ProgressDialog.Bar.Value");
        }
    }

    /**
     * Setups the window of the dialog.
     */
    private void setupWindow() {
        // No window title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Apply the cancelable flag (false by default).
        setCancelableFlag(cancelable);
        // Fullscreen window mode.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Setups all of the buttons in the dialog.
     */
    private void setupButtons() {
        // Applies every stored value to the freshly inflated views, so setters called before
        // onCreateView take effect.
        setButtonListeners(okListener, playNowListener, cancelListener);
        // Check status of the "Cancel" button.
        setCancelEnabled(cancelEnabled);
        // Check visibilities of the buttons.
        setOkVisible(okVisible);
        setPlayNowVisible(playNowVisible);
        // Set content.
        setTitle(title);
        setMessage(message);
        // Set progress bar.
        setProgress(progress);

        // Fits the Play Now label to a single line when the layout has that button.
        TextView play_now = (TextView) rootView.findViewById(R.id.btn_play_now);
        if (play_now != null) {
            TextFitUtil.fitTextToLines(play_now, 1);
        }
    }

    /**
     * Throws if called before the view exists. OK is enabled only by showCompleteState, so this
     * reports completion.
     */
    public boolean isOkEnabled() {
        return rootView.findViewById(R.id.btn_ok).isEnabled();
    }

    /**
     * Both fields are cleared even when nothing was registered, so a later call finds nothing to
     * remove.
     */
    private void clearPreDrawListener() {
        if (promoTextView != null && preDrawListener != null) {
            promoTextView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        promoTextView = null;
        preDrawListener = null;
    }

    /**
     * Removes the previous listener from the old view's observer first, so only one pre-draw
     * listener is registered at a time.
     */
    private void showPromoOnPreDraw(TextView textView, int availableLine) {
        if (promoTextView != null && preDrawListener != null) {
            promoTextView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        promoTextView = textView;
        preDrawListener = new ShrinkTextPreDrawListener(this, textView, availableLine);
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void bindCrossPromo(View parent, PromotionFacade.PromotionApp promote) {
        // The local title shadows the dialog's title field; it is the promotion text view.
        TextView title = (TextView) parent.findViewById(R.id.cross_promote_text);
        ImageView icon = (ImageView) parent.findViewById(R.id.cross_promote_icon);
        // A null promotion leaves the text and icon unchanged, but the pre-draw listener is still
        // registered.
        if (promote != null) {
            title.setText(promote.titleResId);
            icon.setImageResource(promote.iconResId);
        }
        showPromoOnPreDraw(title, 3);
    }

    private void showSaveLocationDialog(File targetPath) {
        // Shows nothing when there is no current ProduceFiles. The content reads as the produce
        // file name, a colon and the directory path.
        ProduceFiles produceFiles = ProduceFiles.getCurrent();
        if(produceFiles==null) return;
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(App.getStringRes(R.string.save_location));
        String location = targetPath.toString();
        String content = this.getString(produceFiles.getNameResId()) + ": " + location;
        dialog.setContent(content);
        dialog.setButtons(new DismissClickListener2(this, dialog), null, null, null);
        dialog.show(getFragmentManager(), "ShowSaveLocationDlg");
    }

    /**
     * Opens the parent folder of the given file, for example "/sdcard/a/b.mp4" opens "/sdcard/a".
     * A null or empty path does nothing.
     */
    private void openFolder(String targetPath) {
        if (targetPath == null || targetPath.isEmpty()) {
            return;
        }
        File file = new File(targetPath);
        file = file.getParentFile();
        Uri uri = Uri.parse(file.toString());
        Intent galleryIntent = new Intent(Intent.ACTION_VIEW);
        galleryIntent.setDataAndType(uri, "resource/folder");
        try {
            // If no activity handles the "resource/folder" type, or starting it throws, the save
            // location dialog is shown instead.
            if (getActivity() != null
                    && galleryIntent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
                startActivity(galleryIntent);
            } else {
                showSaveLocationDialog(file);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showSaveLocationDialog(file);
        }
    }


    /**
     * Static accessors and callers that expose private fields and methods to code outside this
     * class.
     */
    public static View getRootView(AdProgressDialog dialog) {
        return dialog.rootView;
    }

    public static Queue<ManagedAd> getAdHostQueue(AdProgressDialog dialog) {
        return dialog.adHostQueue;
    }

    public static Timer getAdTimer(AdProgressDialog dialog) {
        return dialog.adTimer;
    }

    public static int getAdShowCount(AdProgressDialog dialog) {
        return dialog.adShowCount;
    }

    public static void incrementAdShowCount(AdProgressDialog dialog) {
        dialog.adShowCount++;
    }

    public static void incrementAdRefreshCount(AdProgressDialog dialog) {
        dialog.adRefreshCount++;
    }

    public static void setLastFillTime(AdProgressDialog dialog, long lastFillTime) {
        dialog.lastFillTime = lastFillTime;
    }

    public static AdShowCallback getShowCallback(AdProgressDialog dialog) {
        return dialog.showCallback;
    }

    public static TextView getPromoTextView(AdProgressDialog dialog) {
        return dialog.promoTextView;
    }

    public static void setPromoTextView(AdProgressDialog dialog, TextView textView) {
        dialog.promoTextView = textView;
    }

    public static ViewTreeObserver.OnPreDrawListener getPreDrawListener(AdProgressDialog dialog) {
        return dialog.preDrawListener;
    }

    public static void setPreDrawListener(AdProgressDialog dialog, ViewTreeObserver.OnPreDrawListener listener) {
        dialog.preDrawListener = listener;
    }

    public static void setDrawListener(AdProgressDialog dialog, ViewTreeObserver.OnDrawListener listener) {
        dialog.drawListener = listener;
    }

    public static void callUpdateNativeAdView(AdProgressDialog dialog, Queue<ManagedAd> queue, boolean animate) {
        dialog.updateNativeAdView(queue, animate);
    }

    public static void callUpdateCrossPromotion(AdProgressDialog dialog) {
        dialog.updateCrossPromotion();
    }

    public static void callStartAdTimer(AdProgressDialog dialog) {
        dialog.startAdTimer();
    }

    public static void callCancelAdTimer(AdProgressDialog dialog) {
        dialog.cancelAdTimer();
    }

    public static void callShowNextAd(AdProgressDialog dialog) {
        dialog.showNextAd();
    }

    public static void callOpenFolder(AdProgressDialog dialog, String path) {
        dialog.openFolder(path);
    }
}
