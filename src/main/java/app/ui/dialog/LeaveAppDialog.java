/*
 * Dialog shown when the user is about to leave the app, with an exit button and an optional banner
 * ad. onCreateView builds a full-screen, transparent window, wires the clicks, reads the ad unit
 * id and sets the ad container's starting visibility. onResume sets the window size, can fade the
 * content in and, when online, loads the banner; LeaveAppAdListener then puts the ad in the
 * container and calls sizeAdContainer. onPause removes the draw listener and dismisses the dialog.
 * onDismiss pauses and removes the ad and drops any pending text-shrink listener. The static
 * helpers give the listener classes access to the dialog's state.
 */
package app.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.BannerCache;
import app.cloud.api.net.NetworkUtils;
import app.config.FirebaseConfigSource;
import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.iap.AdPreloader;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class LeaveAppDialog extends BaseOptionsDialog {
    public static final String TAG = "lb";

    public View contentView;
    public BannerCache adLoader;
    public String adUnitId;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    public TextView textTarget;
    public ViewTreeObserver.OnDrawListener drawListener;

    /**
     * If set, this is called on every dismissal, before the ad is torn down.
     */
    public DismissCallback dismissCallback = null;

    public interface DismissCallback {
        void onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_leave_app, container, false);
        // requestWindowFeature must run before the dialog's content is set. The DialogFragment
        // sets the content only after onCreateView returns, so this is the point to call it.
        setupWindow();
        bindClickListeners();
        // adLoader is created here. loadAd, reached later from onResume, depends on it.
        initAdConfig();
        setupButtons();
        return contentView;
    }

    public final void setupWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public final void bindClickListeners() {
        if (contentView == null) {
            return;
        }
        // The inner container takes its own clicks with a no-op listener. Only taps outside it
        // reach the root's dismiss listener.
        contentView.findViewById(R.id.leave_app_dialog_container).setOnClickListener(new NoOpClickListener(this));
        contentView.setOnClickListener(new DismissClickListener6(this));
        contentView.findViewById(R.id.btn_exit).setOnClickListener(new ResetClickListener(this));
        // The cancel button is optional in the layout, so it is wired only if present.
        if (contentView.findViewById(R.id.btn_cancel) != null) {
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new SecondaryDismissListener(this));
        }
    }

    public final void setupButtons() {
        contentView.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
        // A limit of one line means the exit label shrinks until it fits on a single line.
        attachPreDraw((TextView) contentView.findViewById(R.id.btn_exit), 1);
        // When the expand animation is on, the container starts GONE and sizeAdContainer later
        // makes it visible and animates its height. Otherwise it is visible from the start.
        if (shouldExpandAd()) {
            View adContainer = contentView.findViewById(R.id.leave_app_dialog_ad_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            View adContainer = contentView.findViewById(R.id.leave_app_dialog_ad_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initAdConfig() {
        FirebaseConfigSource config = new FirebaseConfigSource();
        adUnitId = config.getString("admob_banner_unit_id_back_key_dialog");
        // When the test ad file exists, a fixed unit id replaces the remote config value.
        if (AdPreloader.hasTestAdFile()) {
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        }
        adLoader = new BannerCache();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }

        // Any AdView is paused before the container is emptied. findAdView returns null when there
        // is none, and pauseAdView ignores null.
        RelativeLayout container = contentView.findViewById(R.id.leave_app_dialog_ad_container);
        AdView ad = findAdView(container);
        pauseAdView(ad);
        container.removeAllViews();
        // A text-shrink listener that never finished is removed here so it does not stay
        // registered after the dialog is gone.
        if (textTarget != null && preDrawListener != null) {
            textTarget.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawListener != null) {
            if (contentView != null) {
                // The draw listener is removed, and the field is cleared so a later resume
                // registers a fresh one.
                contentView.getViewTreeObserver().removeOnDrawListener(drawListener);
            }
            drawListener = null;
        }

        // The dialog never outlives a pause. The state-loss variant avoids an exception if the
        // fragment state is already saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setCancelable(true);
        applyDialogWidth();

        if (RemoteConfigHelper.getBoolean2("isFadeInLeaveAppDialog")) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
                // Runs for 1000 ms with a linear interpolator, and AlphaUpdateListener receives
                // each value from 0 to 1.
                ValueAnimator alphaInAnimator = ValueAnimator.ofFloat(0, 1);
                alphaInAnimator.addUpdateListener(new AlphaUpdateListener(this));
                alphaInAnimator.setInterpolator(new LinearInterpolator());
                alphaInAnimator.setDuration(1000);
                alphaInAnimator.start();
            }
        }

        // The ad is requested only with a live view, an attached activity and a network
        // connection. Otherwise the dialog shows without an ad.
        if (contentView != null && getActivity() != null && NetworkUtils.isConnected(App.getAppContext())) {
            showAdOnDraw();
        }
    }

    // In landscape the ad loads at once, otherwise after the first draw
    public final void showAdOnDraw() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadAd();
        } else {
            // OrientationDrawListener2 is kept in drawListener so onPause can remove it.
            drawListener = new OrientationDrawListener2(this);
            contentView.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    public final void loadAd() {
        adLoader.load(adUnitId, new LeaveAppAdListener(this));
    }

    public final void sizeAdContainer() {
        if (getActivity() == null) {
            return;
        }
        View adContainer = contentView.findViewById(R.id.leave_app_dialog_ad_container);
        adContainer.setVisibility(View.VISIBLE);

        // The height is the medium-rectangle ad height (250 dp) converted to pixels. Example: a
        // density of 3.0 gives 750 px, which animateHeight receives together with 400.
        final int adContainerHeight = (int) (getResources().getDisplayMetrics().density * AdSize.MEDIUM_RECTANGLE.getHeight());
        ViewAnimations.animateHeight(adContainer, 400, adContainerHeight);
    }

    public final void attachPreDraw(TextView target, int lineCount) {
        // Only one shrink listener is tracked at a time. The previous one is removed from its own
        // target before the new one replaces it.
        if (textTarget != null && preDrawListener != null) {
            textTarget.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }

        textTarget = target;
        preDrawListener = new TextShrinkPreDrawListener(this, target, lineCount);
        target.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public final void applyDialogWidth() {
        if (getDialog() == null) {
            return;
        }

        if (getDialog().getWindow() != null) {
            // Width wraps the content. The height comes from TextFitUtil.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, TextFitUtil.getDialogHeight());
        }
    }

    public final void showMediationDebug(AdView adView) {
        // The adapter class name is shown only when the debug ad file exists and the ad reports a
        // mediation adapter.
        if (!AdPreloader.hasDebugAdFile()) {
            return;
        }
        String mediationAdapter = adView.getMediationAdapterClassName();
        if (mediationAdapter == null) {
            return;
        }
        TextView adDebug = contentView.findViewById(R.id.banner_mediation_debug);
        adDebug.setText(AdPreloader.simpleClassName(mediationAdapter));
        adDebug.setVisibility(View.VISIBLE);
    }

    public final void finishHostActivity() {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public final void pauseAdView(AdView adView) {
        if (adView == null) {
            return;
        }
        adView.pause();
    }

    public final void resumeAdView(AdView adView) {
        if (adView == null) {
            return;
        }
        adView.resume();
    }

    public final boolean shouldExpandAd() {
        String enableExpand = RemoteConfigHelper.getString2("leave_app_dialog_expand_animation_enable");
        // An empty value counts as enabled, and so does anything that is not exactly "false".
        // Because equals is case-sensitive, "FALSE" or "true" keep the animation on.
        return StringUtils.isEmpty(enableExpand) || !enableExpand.equals("false");
    }

    public final void removeFromParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
    }

    public final AdView findAdView(ViewGroup container) {
        AdView adView = null;
        // Returns the first AdView child, or null if the container has none.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AdView) {
                adView = (AdView) child;
                break;
            }
        }
        return adView;
    }

    /**
     * These static helpers read, call or assign members for LeaveAppDialogAdListener,
     * TextShrinkPreDrawListener and the other listeners. Each setter returns the value it stored.
     */
    public static View getContentView(LeaveAppDialog dialog) {
        return dialog.contentView;
    }

    public static TextView getTextTarget(LeaveAppDialog dialog) {
        return dialog.textTarget;
    }

    public static void loadAd(LeaveAppDialog dialog) {
        dialog.loadAd();
    }

    public static void finishHostActivity(LeaveAppDialog dialog) {
        dialog.finishHostActivity();
    }

    public static void sizeAdContainerFor(LeaveAppDialog dialog) {
        dialog.sizeAdContainer();
    }

    public static ViewTreeObserver.OnPreDrawListener getPreDrawListener(LeaveAppDialog dialog) {
        return dialog.preDrawListener;
    }

    public static TextView setTextTarget(LeaveAppDialog dialog, TextView textTarget) {
        dialog.textTarget = textTarget;
        return textTarget;
    }

    public static void showMediationDebug(LeaveAppDialog dialog, AdView adView) {
        dialog.showMediationDebug(adView);
    }

    public static String getLogTag() {
        return TAG;
    }

    public static ViewTreeObserver.OnDrawListener setDrawListener(LeaveAppDialog dialog, ViewTreeObserver.OnDrawListener drawListener) {
        dialog.drawListener = drawListener;
        return drawListener;
    }

    public static void resumeAd(LeaveAppDialog dialog, AdView adView) {
        dialog.resumeAdView(adView);
    }

    public static void removeFromParent(LeaveAppDialog dialog, View view) {
        dialog.removeFromParent(view);
    }

    public static ViewTreeObserver.OnPreDrawListener setPreDrawListener(LeaveAppDialog dialog, ViewTreeObserver.OnPreDrawListener preDrawListener) {
        dialog.preDrawListener = preDrawListener;
        return preDrawListener;
    }
}
