/*
 * Binds a native ad into child views of this layout, found by id. The ad is either a Facebook ad
 * or an AdMob app-install or content ad. A caller sets the host with setAdHost and then calls
 * queryNativeAd. The layout registers itself as the host's loaded and show listener, and onResult
 * or onUnavailable passes the outcome to the stored QueryCallback. The caller hands the returned
 * NativeAdHolder to updateNativeAdView, which picks the Facebook or AdMob binding by ad type,
 * while lastFillTime and reloadLimitTime together throttle repeat queries.
 */
package com.torletro.powerdirector.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.AdController;
import ad.facebook.FacebookNativeAd;
import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.config.RemoteConfigHelper;
import app.iap.AdPreloader;
import app.project.ui.backup.BackupManager;
import app.ui.dialog.AutoShrinkTextListener;
import app.stats.log.AdStats;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends relative layout to handle data bindings of particular Ad type.
 */
public class NativeAdLayout extends RelativeLayout implements AdController.ShowCallback, AdController.ResultCallback {
    public static final String TAG = NativeAdLayout.class.getSimpleName();

    /**
     * The call-to-action text that preDrawListener is attached to, kept so the listener can later
     * be removed from the same view.
     */
    public TextView ctaView;
    /**
     * Ad source used by queryNativeAd; while it is null, every query fails at once through the
     * callback.
     */
    public ManagedAd adHost;
    /**
     * Callback from the last accepted queryNativeAd call; onResult and onUnavailable report to it,
     * and a later accepted query replaces it.
     */
    public QueryCallback queryCallback;

    /**
     * Wall-clock time in milliseconds of the last ad delivered to onResult; 0 means no fill yet,
     * which lets the first query skip the interval check.
     */
    public long lastFillTime;
    /**
     * Minimum gap in milliseconds between a fill and the next query; a shorter gap makes
     * queryNativeAd report an error instead of loading.
     */
    public long reloadLimitTime = FacebookNativeAd.shortExpireMillis;
    public boolean isReloading = false;

    public boolean autoRefresh = true;
    public AdChoicesView adChoicesView;

    public boolean isAdLoading = false;
    public boolean isAdVisible = false;
    public boolean isCtaClickable = false;
    public boolean isDestroyed = false;

    public boolean showAdChoices = true;
    public boolean showAttribution = true;
    public boolean showCallToAction = true;
    /**
     * Pre-draw listener currently attached to ctaView; attachCtaAnimation replaces it and
     * onDetachedFromWindow removes it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Receives the outcome of queryNativeAd: onSuccess carries the NativeAdHolder, and onError
     * carries an Error that says why no ad was delivered.
     */
    public interface QueryCallback {
        void onSuccess(Object data, boolean isFromCache);

        void onError(Error error);
    }

    /**
     * Cancels any ImageLoader task still displaying into the icon view, so a late download does
     * not draw into it after detach.
     */
    public final void clearIcon() {
        ImageLoader loader = ImageLoader.getInstance();
        ImageView iconImage = (ImageView) findViewById(R.id.native_ad_icon);
        if (iconImage != null) loader.cancelDisplayTask(iconImage);
    }

    /**
     * Returns the AdChoices view's params cast to RelativeLayout params, or null before a Facebook
     * ad has been bound.
     */
    public LayoutParams getAdChoicesLayoutParams() {
        return adChoicesView != null ? (LayoutParams) adChoicesView.getLayoutParams() : null;
    }

    public long getLastFillTime() {
        return lastFillTime;
    }

    public long getReloadLimitTime() {
        return reloadLimitTime;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the call-to-action pre-draw listener so the view tree observer stops calling
        // into this layout.
        if (ctaView != null && preDrawListener != null)
            ctaView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        clearIcon();
        // Clears both host callbacks, so a load that finishes after detach does not reach onResult
        // or onUnavailable here; queryNativeAd sets them again.
        if (adHost != null) {
            adHost.setLoadedListener(null);
            adHost.setShowCallback(null);
            adHost.destroyDeprecatedContent(null);
        }
    }

    public void setAdHost(ManagedAd adHost) {
        this.adHost = adHost;
    }

    public void setLastFillTime(long lastFillTime) {
        this.lastFillTime = lastFillTime;
    }

    public void setReloadLimitTime(long reloadLimitTime) {
        this.reloadLimitTime = reloadLimitTime;
    }

    /**
     * Bind view for native AD
     *
     * @param activity The eventual parent activity.
     * @param adObject Retrieve by {@link #queryNativeAd(QueryCallback, boolean)}.
     * @param abCtaType A/B test variant of the call-to-action, "A" or "B".
     * @param skipIcon Whether the icon is left out of the clickable views of a Facebook ad.
     */
    public void updateNativeAdView(Activity activity, NativeAdHolder adObject, String abCtaType, boolean skipIcon) {
        // Hands the new holder to the host before the activity check, so this call happens even
        // when binding is then skipped.
        if (adHost != null) adHost.destroyDeprecatedContent(adObject);
        if (activity == null) {
            Log.e(TAG, "updateNativeAdView with null activity");
            return;
        }
        // Any type other than FBNative, AdMobAppInstallNative or AdMobContentNative leaves the
        // views unchanged.
        NativeAdHolder.AdType type = adObject.getType();
        if (type == NativeAdHolder.AdType.FBNative) {
            bindFacebookViews(activity, adObject, abCtaType, skipIcon);
        } else if (type == NativeAdHolder.AdType.AdMobAppInstallNative || type == NativeAdHolder.AdType.AdMobContentNative) {
            bindAdMobViews(activity, adObject, abCtaType);
        }
    }

    /**
     * Same as the four-argument form with skipIcon false, so a Facebook icon stays clickable.
     */
    public void updateNativeAdView(Activity activity, NativeAdHolder adHolder, String abCtaType) {
        updateNativeAdView(activity, adHolder, abCtaType, false);
    }

    /**
     * Query native AD.
     *
     * @param nativeAdCallback Callback for query Ad.
     * @param cachedShow       Show cached AD first before real updating AD.
     */
    public void queryNativeAd(final QueryCallback nativeAdCallback, boolean cachedShow) {
        // Set when an earlier fill is old enough; it chooses retryLoad over show at the end.
        Boolean retryQuery = false;
        if (adHost == null) {
            if (nativeAdCallback != null)
                nativeAdCallback.onError(new Error("adHost and queryNativeAdCallBack can not be null"));
            return;
        }
        // Example with a limit of 30000 ms: a fill 10000 ms ago fails here with an error and no
        // load, while a fill 40000 ms ago sets retryQuery. Before any fill, lastFillTime is 0 and
        // the check is skipped.
        if (lastFillTime != 0) {
            if (System.currentTimeMillis() - lastFillTime > reloadLimitTime) {
                retryQuery = true;
            } else {
                if (nativeAdCallback != null)
                    nativeAdCallback.onError(new Error("The interval of lastFillTime is less then " + reloadLimitTime + " ms"));
                return;
            }
        }
        // Listeners are registered only after the checks above pass; a rejected query leaves the
        // host's earlier listeners as they were.
        adHost.setLoadedListener(this);
        adHost.setShowCallback(this);
        // Only a false flag changes the host; true leaves whatever cached-show setting the host
        // already had.
        if(!cachedShow)
            adHost.setAllowCachedShow(false);
        queryCallback = nativeAdCallback;
        // The first query calls show; any query after a fill whose interval has passed calls
        // retryLoad.
        if (Boolean.TRUE.equals(retryQuery)) adHost.retryLoad();
        else adHost.show();
    }

    @Override
    public void onResult(Object data) {
        // Expects a NativeAdHolder. The time is recorded before the callback runs, so a query made
        // from inside onSuccess is already throttled.
        NativeAdHolder adObject = (NativeAdHolder) data;
        lastFillTime = System.currentTimeMillis();
        if (queryCallback != null) {
            // The holder's isReported() value is passed as the isFromCache flag. Stats are posted
            // only when a callback is waiting, tagged with the host's string form and its
            // isUseLessRequestMode value.
            queryCallback.onSuccess(adObject, adObject.isReported());
            AdStats.StatsEvent adStat = new AdStats.StatsEvent();
            adStat.adId = adHost.toString();
            adStat.type = AdStats.StatsEvent.EventType.UPDATE_OSD;
            adStat.limited = adHost.isUseLessRequestMode();
            AdStats.post(adStat);
        }
    }

    @Override
    public void onUnavailable() {
        // lastFillTime is not touched, so a failed load does not start a new throttle interval.
        if (queryCallback != null) queryCallback.onError(new Error("load NativeAd failed"));
    }

    /**
     * Requires a bound Facebook ad, since adChoicesView is only created in bindFacebookViews.
     */
    public void setAdChoicesLayoutParams(LayoutParams layoutParams) {
        adChoicesView.setLayoutParams(layoutParams);
    }

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the title, body, icon, media and call-to-action views of a Facebook ad, rebuilds its
     * AdChoices view and registers the clickable views with the ad. Each view is optional, and a
     * missing id is skipped.
     */
    public final void bindFacebookViews(Activity activity, NativeAdHolder adObject, String abCtaType, boolean skipIcon) {

        List<View> clickableView = new ArrayList<>();
        // BG
        ImageView nativeAdBg = (ImageView) findViewById(R.id.native_ad_background);
        // Clears any earlier image and paints both this view and the container below with the same
        // fixed opaque colour.
        if (nativeAdBg != null) {
            nativeAdBg.setImageResource(android.R.color.transparent);
            nativeAdBg.setBackgroundColor(0xFF256698);
        }
        View nativeAdContainer = findViewById(R.id.layout_background);
        if (nativeAdContainer != null) {
            nativeAdContainer.setBackground(null);
            nativeAdContainer.setBackgroundColor(0xFF256698);
        }

        // Title
        TextView nativeAdTitle = (TextView) findViewById(R.id.native_ad_title);
        if (nativeAdTitle != null) {
            nativeAdTitle.setText(adObject.getHeadline());
        }

        // Body
        TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);
        if (nativeAdBody != null) {
            nativeAdBody.setText(adObject.getBody());
        }

        // Icon
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.native_ad_icon);
        if (nativeAdIcon != null) {
            // Cleared first so the previous ad's icon is not shown while the Facebook SDK
            // downloads the new one.
            nativeAdIcon.setImageDrawable(null);
            com.facebook.ads.NativeAd.Image icon = (com.facebook.ads.NativeAd.Image) adObject.getIcon();
            com.facebook.ads.NativeAd.downloadAndDisplayImage(icon, nativeAdIcon);
        }

        // Action Button
        TextView nativeAdCallToAction = null;
        View nativeAdCallToActionClickView = findViewById(R.id.native_ad_call_to_action_click_view);

        final com.facebook.ads.NativeAd fbAd = (com.facebook.ads.NativeAd) adObject.getAdObject();
        MediaView fbAdMediaView = (MediaView) findViewById(R.id.fb_native_ad_media);
        // The media view gets the ad, autoplays and fades in each time a Facebook ad is bound.
        if (fbAdMediaView != null) {
            fbAdMediaView.setNativeAd(fbAd);
            fbAdMediaView.setVisibility(View.VISIBLE);
            fbAdMediaView.setAutoplay(true);
            Animation mFadeInAnim = AnimationUtils.loadAnimation(App.getAppContext(), com.torletro.powerdirector.DRA140414_02.R.anim.fade_in);
            fbAdMediaView.startAnimation(mFadeInAnim);
        }
         String nativeAdCallToActionString = "";

         // When BackupManager.isBackupEnabled() is true, the first line of a file under external
         // storage, if the file has any line, replaces the ad's own call-to-action text; otherwise
         // the ad's text is used.
         if(BackupManager.isBackupEnabled()){
             nativeAdCallToActionString = adObject.getCallToAction();
             File sdcard = Environment.getExternalStorageDirectory();

             File nativeAdFile = new File(sdcard, "PowerDirector" + File.separator + "nativead.test");
             List<String> fileLine = FileUtils.readLines(nativeAdFile);

             if(fileLine.size() > 0)
                 nativeAdCallToActionString = fileLine.get(0).toString();
         }else{
             nativeAdCallToActionString = adObject.getCallToAction();
         }
        // Variant selection: an empty abCtaType or "A" uses the A view and hides the B view, and
        // "B" uses the B view and hides the A view. Any other value, or a missing view for the
        // chosen variant, leaves nativeAdCallToAction null, so no call-to-action is registered.
        // For example, "C" fails both tests and reaches the else branch.
        if((nativeAdCallToAction = (TextView) findViewById(R.id.native_ad_call_to_action)) != null &&
                (StringUtils.isEmpty(abCtaType) || abCtaType.equals("A"))) {
            nativeAdCallToAction.setText(nativeAdCallToActionString);
            attachCtaAnimation(nativeAdCallToAction, 1);

            if (findViewById(R.id.native_ad_call_to_action_type_B) != null) {
                View TempView = findViewById(R.id.native_ad_call_to_action_type_B);
                TempView.setVisibility(View.GONE);
            }
        } else if ((nativeAdCallToAction = (TextView) findViewById(R.id.native_ad_call_to_action_type_B)) != null &&
                !StringUtils.isEmpty(abCtaType) && abCtaType.equals("B")) {
            nativeAdCallToAction.setText(nativeAdCallToActionString);
            attachCtaAnimation(nativeAdCallToAction, 2);

            if (findViewById(R.id.native_ad_call_to_action) != null) {
                TextView TempView = (TextView) findViewById(R.id.native_ad_call_to_action);
                TempView.setVisibility(View.GONE);
            }
        } else {
            nativeAdCallToAction = null;
        }

        // Created again on every bind so it refers to the current ad; an earlier view is removed
        // and its layout params are kept.
        ViewGroup.LayoutParams previousAdChoicesParams = null;
        if (adChoicesView != null) {
            previousAdChoicesParams = adChoicesView.getLayoutParams();
            ViewGroup previousParent = (ViewGroup) adChoicesView.getParent();
            if (previousParent != null) previousParent.removeView(adChoicesView);
            adChoicesView = null;
        }
        // Always true here, since the block above nulls any earlier view.
        if (adChoicesView == null) {
            Log.e(TAG, "Ad choice is null, initialize ad choice.");
            adChoicesView = new AdChoicesView(activity.getApplicationContext(),
                    fbAd,
                    true);
            // Reusing the earlier params keeps any position a caller set through
            // setAdChoicesLayoutParams.
            if (previousAdChoicesParams != null) adChoicesView.setLayoutParams(previousAdChoicesParams);
            adChoicesView.setVisibility(View.VISIBLE);

            // Placed inside the container view group when the layout has one, otherwise added as a
            // direct child of this layout.
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.native_ad_container_viewGroup);
            if (viewGroup != null) {
                Log.e(TAG, "Container view group is not null, append ad choice in native_ad_container_viewGroup.");
                viewGroup.addView(adChoicesView);
            } else {
                Log.e(TAG, "Container view group is null, append ad choice in NativeLayout.");
                addView(adChoicesView);
            }

            // On Lollipop and later, a z of 1 raises it above siblings with lower elevation so it
            // draws on top of the ad content.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                adChoicesView.setZ(1);
        }

        TextView nativeAdAttribution = (TextView) findViewById(R.id.native_ad_attribution);
        if (nativeAdAttribution != null) {
            nativeAdAttribution.setVisibility(View.VISIBLE);
        }

        // The icon, call-to-action and media view are clickable by default, and skipIcon drops the
        // icon.
        if (nativeAdIcon != null && !skipIcon) clickableView.add(nativeAdIcon);
        if (nativeAdCallToAction != null) clickableView.add(nativeAdCallToAction);
        if (fbAdMediaView != null) clickableView.add(fbAdMediaView);
        // The remote config value must equal the string "true" exactly for the click view, body
        // and title to be clickable too.
        if ("true".equals(RemoteConfigHelper.getString2("is_all_widget_clickable_in_fb_native_ad_layout"))) {
            if (nativeAdCallToActionClickView != null)
                clickableView.add(nativeAdCallToActionClickView);
            if (nativeAdBody != null)
                clickableView.add(nativeAdBody);
            if (nativeAdTitle != null)
                clickableView.add(nativeAdTitle);
        }
        // With no clickable view found, the ad is not registered for interaction at all.
        if (clickableView.size() > 0) {
            fbAd.registerViewForInteraction(this, clickableView);
        }
    }

    // Prefixes the text with the ad's adapter name in red when debug ads are enabled.
    @SuppressLint("SetTextI18n")
    public final void applyAdSourceLabel(TextView view, NativeAdHolder adObject) {
        if (!AdPreloader.hasDebugAdFile()) {
            return;
        }

        // Returns unchanged when the name is null or is exactly "AdMobAdapter". For example,
        // adapter name N turns a title "Hello" into a red "N: Hello".
        String adapterName = adObject.getAdapterName();
        if (adapterName == null) {
            return;
        }

        if (adapterName.equals("AdMobAdapter")) {
            return;
        }

        view.setTextColor(Color.RED);
        view.setText(adapterName + ": " + view.getText().toString());
    }

    /**
     * Fills an AdMob app-install or content ad into the shared title, body, icon, media and
     * call-to-action views. It then hands those views to the matching AdMob ad view and binds the
     * ad to it.
     */
    public final void bindAdMobViews(Activity activity, NativeAdHolder nativeAd, String abCtaType) {

        TextView tvHeadTitle = (TextView) findViewById(R.id.native_ad_title);
        TextView tvBody = (TextView) findViewById(R.id.native_ad_body);
        ImageView imgAdIcon = (ImageView) findViewById(R.id.native_ad_icon);
        com.google.android.gms.ads.formats.MediaView adMediaView = (com.google.android.gms.ads.formats.MediaView) findViewById(R.id.admob_native_ad_media);

        // Only reads and logs whether the app-install ad has video; the result does not change the
        // binding.
        if (nativeAd.getType() == NativeAdHolder.AdType.AdMobAppInstallNative) {
            VideoController mVideoController = nativeAd.getAppInstallAd().getVideoController();
            boolean isContainVideoContent = mVideoController.hasVideoContent();
            Log.d(TAG, "isContainVideoContent = " + isContainVideoContent);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();

        if (tvHeadTitle != null) {
            tvHeadTitle.setText(nativeAd.getHeadline());
            applyAdSourceLabel(tvHeadTitle, nativeAd);
        }

        if (tvBody != null) {
            tvBody.setText(nativeAd.getBody());
        }

        // Select icon or image to display as icon
        if (imgAdIcon != null) {
            // Prefers the icon and falls back to the main image. For either, a ready drawable is
            // used at once; otherwise the URI is loaded through ImageLoader, and with neither the
            // icon stays empty.
            imgAdIcon.setImageDrawable(null);
            NativeAd.Image icon = (NativeAd.Image) nativeAd.getIcon();
            if (icon != null) {
                if (icon.getDrawable() != null) {
                    imgAdIcon.setImageDrawable(icon.getDrawable());
                } else if (icon.getUri() != null) {
                    imageLoader.displayImage(icon.getUri().toString(), imgAdIcon);
                }
            } else {
                icon = (NativeAd.Image) nativeAd.getImage();
                if (icon != null) {
                    if (icon.getDrawable() != null) {
                        imgAdIcon.setImageDrawable(icon.getDrawable());
                    } else if (icon.getUri() != null) {
                        imageLoader.displayImage(icon.getUri().toString(), imgAdIcon);
                    }
                }
            }
        }

        ImageView imgAdBg = (ImageView) findViewById(R.id.native_ad_cover_image_background);
        if (imgAdBg != null) {
            imgAdBg.setImageDrawable(null);
        }

        NativeAd.Image imgCover = (NativeAd.Image) nativeAd.getImage();

        // Action Button
        String adCallToActionString = "";
        TextView tvAdAction = null;
        View ViewAdAction = null;

        // Same file-based text override as in bindFacebookViews.
        if(BackupManager.isBackupEnabled()){
            adCallToActionString = nativeAd.getCallToAction();
            File sdcard = Environment.getExternalStorageDirectory();

            File nativeAdFile = new File(sdcard, "PowerDirector" + File.separator + "nativead.test");
            List<String> fileLine = FileUtils.readLines(nativeAdFile);

            if(fileLine.size() > 0)
                adCallToActionString = fileLine.get(0).toString();
        }else{
            adCallToActionString = nativeAd.getCallToAction();
        }

        // Same A/B selection as for Facebook, except that the other variant's view is not hidden
        // here; ViewAdAction remembers the chosen text view.
        if ((tvAdAction = (TextView) findViewById(R.id.native_ad_call_to_action)) != null &&
                (StringUtils.isEmpty(abCtaType) || abCtaType.equals("A"))) {
            tvAdAction.setText(adCallToActionString);
            attachCtaAnimation(tvAdAction, 1);
            ViewAdAction = tvAdAction;
        } else if ((tvAdAction = (TextView) findViewById(R.id.native_ad_call_to_action_type_B)) != null &&
                !StringUtils.isEmpty(abCtaType) && abCtaType.equals("B")) {
            tvAdAction.setText(adCallToActionString);
            attachCtaAnimation(tvAdAction, 2);
            ViewAdAction = tvAdAction;
        }

        View tempViewAdAction;
        // When the layout has a separate click view, the chosen text view is made non-clickable
        // and the click view becomes the call-to-action view given to AdMob.
        if ((tempViewAdAction = findViewById(R.id.native_ad_call_to_action_click_view)) != null) {
            if (ViewAdAction != null) ViewAdAction.setClickable(false);

            ViewAdAction = tempViewAdAction;
        }

        // A Facebook AdChoices view left from an earlier bind is hidden but keeps its space while
        // an AdMob ad is shown.
        if (adChoicesView != null) {
            adChoicesView.setVisibility(View.INVISIBLE);
        }

        TextView nativeAdAttribution = (TextView) findViewById(R.id.native_ad_attribution);
        if (nativeAdAttribution != null) {
            nativeAdAttribution.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "Admob NativeAd isMediation = " + nativeAd.hasExtraId());

                // Asset views are registered only when both the ad object and its AdMob view exist
                // in this layout, and setNativeAd comes last, after every asset view has been set.
                if (nativeAd.getType() == NativeAdHolder.AdType.AdMobAppInstallNative) {
                    final NativeAppInstallAd baseAd = nativeAd.getAppInstallAd();
                    NativeAppInstallAdView mappInstallAdView = (NativeAppInstallAdView) findViewById(R.id.adMobNativeAppInstallAdView);

                    if (baseAd != null && mappInstallAdView != null) {

                        if (tvHeadTitle != null) {
                            mappInstallAdView.setHeadlineView(tvHeadTitle);
                        }

                        if (imgAdIcon != null) {
                            mappInstallAdView.setIconView(imgAdIcon);
                        }

                        if (ViewAdAction != null) {
                            mappInstallAdView.setCallToActionView(ViewAdAction);
                        }

                        if (tvBody != null) {
                            mappInstallAdView.setBodyView(tvBody);
                        }
                        if (adMediaView != null) {
                            mappInstallAdView.setMediaView(adMediaView);
                        }

                        mappInstallAdView.setNativeAd(baseAd);
                    }
                } else if (nativeAd.getType() == NativeAdHolder.AdType.AdMobContentNative) {
                    final NativeContentAd baseAd = nativeAd.getContentAd();
                    // The content ad registers the icon view as its image view and sets no icon
                    // view.
                    NativeContentAdView mcontentAdView = (NativeContentAdView) findViewById(R.id.adMobNativeContentAdView);

                    if (baseAd != null && mcontentAdView != null) {

                        if (tvHeadTitle != null) {
                            mcontentAdView.setHeadlineView(tvHeadTitle);
                        }


                        if (ViewAdAction != null) {
                            mcontentAdView.setCallToActionView(ViewAdAction);
                        }

                        if (tvBody != null) {
                            mcontentAdView.setBodyView(tvBody);
                        }

                        if (imgAdIcon != null) {
                            mcontentAdView.setImageView(imgAdIcon);
                        }

                        if (adMediaView != null) {
                            mcontentAdView.setMediaView(adMediaView);
                        }

                        mcontentAdView.setNativeAd(baseAd);
                    }
                }
    }

    /**
     * Moves the pre-draw listener from the previous call-to-action view to this one, so at most
     * one view holds a listener from this layout; animIndex is 1 for variant A and 2 for variant B
     * in this file.
     */
    public final void attachCtaAnimation(TextView callToActionText, int animIndex) {
        if (ctaView != null && preDrawListener != null)
            ctaView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        ctaView = callToActionText;
        preDrawListener = new AutoShrinkTextListener(this, callToActionText, animIndex);
        callToActionText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {
    }


    /**
     * Static accessors for a given layout's ctaView and preDrawListener; they read and write the
     * fields directly.
     */
    public static TextView getCtaView(NativeAdLayout layout) {
        return layout.ctaView;
    }

    public static void setCtaView(NativeAdLayout layout, TextView ctaView) {
        layout.ctaView = ctaView;
    }

    public static ViewTreeObserver.OnPreDrawListener getPreDrawListener(NativeAdLayout layout) {
        return layout.preDrawListener;
    }

    public static void setPreDrawListener(NativeAdLayout layout, ViewTreeObserver.OnPreDrawListener listener) {
        layout.preDrawListener = listener;
    }
}
