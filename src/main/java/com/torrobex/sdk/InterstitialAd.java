/*
 * Wraps an AdController for one placement as an interstitial ad, and turns the controller's
 * callbacks, which take no ad argument, into callbacks that carry this ad. Setting a listener
 * installs an adapter that either calls the app's listener at once or posts the call to the main
 * thread. Any exception the listener throws is reported instead of being let out. Loading records
 * the request id before handing it to the controller, and that id decides how callbacks are
 * delivered. destroy detaches the ad from the shared AdManager and clears the stored context, so a
 * later close call only logs.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.in2wow.sdk.ActivityAdHelper;
import com.in2wow.sdk.AdController;
import com.in2wow.sdk.core.AdManager;
import com.in2wow.sdk.util.Logger;
import com.torrobex.sdk.util.ErrorReporter;

/**
 * Extends Ad, whose requestId field this class sets in loadAd and reads in every adapted callback.
 */
public class InterstitialAd extends Ad {

    /**
     * App-facing callbacks; each one receives the InterstitialAd that raised it, which the adapter
     * built in setAdListener supplies as InterstitialAd.this.
     */
    public interface InterstitialAdListener {
        abstract void onAdLoaded(Ad ad);
        abstract void onError(Ad ad, AdError error);

        abstract void onInterstitialDisplayed(Ad ad);
        abstract void onInterstitialDismissed(Ad ad);

        abstract void onAdClicked(Ad ad);
        abstract void onAdImpression(Ad ad);

        abstract void onAdMute(Ad ad);
        abstract void onAdUnmute(Ad ad);

        abstract void onVideoStart(Ad ad);
        abstract void onVideoEnd(Ad ad);
        /**
         * The adapter passes the controller's two numbers through unchanged, without checking or
         * scaling them.
         */
        abstract void onVideoProgress(Ad ad, int progress, int size);
    }

    /**
     * Controller-facing form of the same events without the ad argument; AdController and
     * AdManager hold instances of this type, and destroy compares them by reference.
     */
    public interface __InterstitialAdListener {
        abstract void onAdLoaded();
        abstract void onError(AdError error);

        abstract void onInterstitialDisplayed();
        abstract void onInterstitialDismissed();

        abstract void onAdClicked();
        abstract void onAdImpression();

        abstract void onAdMute();
        abstract void onAdUnmute();

        abstract void onVideoStart();
        abstract void onVideoEnd();
        abstract void onVideoProgress(int progress, int size);
    }

    /**
     * Bound to the context's main looper, so every posted callback runs on the main thread.
     */
    private Handler handler = null;

    private AdController adController = null;

    /**
     * Kept only for close; destroy sets it to null.
     */
    private Context context = null;

    /**
     * The context must not be null, because its main looper is read here; each ad gets its own
     * AdController for the given placement.
     */
    public InterstitialAd(Context context, String placement) {
        this.handler = new Handler(context.getMainLooper());
        this.adController = new AdController(context, placement);
        this.context = context;
    }

    /**
     * Replaces the controller's listener on each call; passing null removes it, so later events
     * reach no app listener.
     */
    public void setAdListener(final InterstitialAdListener listener) {
        if ( listener != null ) {
            this.adController.setAdListener(new __InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    // The listener is called directly on the controller's calling thread only for
                    // request id 0 when Ad.asyncCallback() is true. Any other id, such as one
                    // passed to loadAd(long), always goes through the main-thread handler. Every
                    // callback below repeats the same test and the same try-catch.
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onAdLoaded(InterstitialAd.this);
                        } catch ( Exception e ) {
                            // A listener exception is handed to ErrorReporter rather than thrown
                            // back into the controller's callback path.
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        // Posting defers the call until the main looper runs it, so the listener
                        // runs after this method has returned.
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onAdLoaded(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final AdError error) {
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onError(InterstitialAd.this, error);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onError(InterstitialAd.this, error);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInterstitialDisplayed() {
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onInterstitialDisplayed(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onInterstitialDisplayed(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInterstitialDismissed() {
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onInterstitialDismissed(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onInterstitialDismissed(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdClicked() {
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onAdClicked(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onAdClicked(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdImpression() {
                    if(InterstitialAd.this.requestId == 0 && Ad.asyncCallback()) {
                        try {
                            listener.onAdImpression(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onAdImpression(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdMute() {
                    if ( InterstitialAd.this.requestId == 0 && Ad.asyncCallback() ) {
                        try {
                            listener.onAdMute(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onAdMute(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdUnmute() {
                    if ( InterstitialAd.this.requestId == 0 && Ad.asyncCallback() ) {
                        try {
                            listener.onAdUnmute(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onAdUnmute(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onVideoStart() {
                    if ( InterstitialAd.this.requestId == 0 && Ad.asyncCallback() ) {
                        try {
                            listener.onVideoStart(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onVideoStart(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onVideoEnd() {
                    if ( InterstitialAd.this.requestId == 0 && Ad.asyncCallback() ) {
                        try {
                            listener.onVideoEnd(InterstitialAd.this);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onVideoEnd(InterstitialAd.this);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onVideoProgress(final int progress, final int size) {
                    if ( InterstitialAd.this.requestId == 0 && Ad.asyncCallback() ) {
                        try {
                            listener.onVideoProgress(InterstitialAd.this, progress, size);
                        } catch ( Exception e ) {
                            ErrorReporter.report(e);
                        }
                    }
                    else {
                        InterstitialAd.this.handler.post(new Runnable() {
                            public void run() {
                                try {
                                    listener.onVideoProgress(InterstitialAd.this, progress, size);
                                } catch ( Exception e ) {
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            // Clears the controller's listener so it no longer forwards to an earlier adapter.
            this.adController.setAdListener(null);
        }
    }

    /**
     * Uses request id 0, the only id for which callbacks may be delivered directly.
     */
    public void loadAd() {
        this.loadAd(0);
    }

    public void loadAd(long requestId) {
        // Stored before the load starts, so any callback fired during or after the load sees this
        // id when choosing between direct and posted delivery; for example, after loadAd(7) every
        // callback is posted to the main thread.
        this.requestId = requestId;
        this.adController.load(requestId);
    }

    /**
     * Shows with the controller's defaults; show(int, int) passes explicit values instead.
     */
    public void show() {
        this.adController.show();
    }

    public void setAutoCloseWhenEngaged(boolean autoClose) {
        AdController adController = this.adController;
        Logger.log("InterstitialAd_AD", adController + "setAutoCloseWhenEngaged isAutoClose=" + autoClose, new Object[0]);
        // Writes the flag straight onto the controller's field after logging it.
        adController.autoClose = autoClose;
    }

    public void show(int type, int autoCloseInterval) {
        // Both values go to the controller unchanged.
        this.adController.show(type, autoCloseInterval);
    }

    /**
     * Calling this again finds the controller's context already null and only clears the listener
     * fields again.
     */
    public void destroy() {
        AdController adController = this.adController;
        Logger.log("InterstitialAd_AD", adController + "destroy", new Object[0]);
        // Unregistering needs the context to reach the shared AdManager, so it is skipped once the
        // context has been cleared.
        if (adController.context != null) {
            if (adController.listener != null) {
                // AdManager is fetched as a shared instance for the context and holds a single
                // interstitial listener slot.
                AdManager manager = AdManager.getInstance(adController.context);
                __InterstitialAdListener listener = adController.listener;
                // only unregister the manager's listener if it is still this ad's one
                if (manager.interstitialListener != null && listener != null && manager.interstitialListener == listener) {
                    manager.interstitialListener = null;
                }
            }
            adController.context = null;
        }
        // Cleared even when the context was already null, so the controller keeps no reference to
        // the adapter and, through it, to the app's listener.
        adController.listener = null;
        // With this null, close skips the session lookup and only logs.
        this.context = null;
    }

    /**
     * Closes the session the shared AdManager holds as active; nothing here ties that session to
     * this ad.
     */
    public void close() {
        AdController adController = this.adController;
        Context context = this.context;
        Logger.log("InterstitialAd_AD", new StringBuilder().append(adController).append(" close ").append(context != null).toString(),
                new Object[0]);
        if (context != null) {
            try {
                // The session is read as a plain Object and cast below; a failed cast or an error
                // thrown by close is caught and dropped by the empty catch.
                Object session = AdManager.getInstance(context).activeSession;
                if (session != null) {
                    ((ActivityAdHelper.AdSession) session).close();
                }
            } catch (Exception e) {}
        }
    }

    public int getAdId() {
        // This and the getters below delegate to the controller and return whatever it reports.
        return this.adController.getAdId();
    }

    public String getEngageUrl() {
        return this.adController.getEngageUrl();
    }

    public boolean hasVideoContent() {
        return this.adController.hasVideoContent();
    }

    public void setSize(Rect size) {
        this.adController.setSize(size);
    }

    public Rect getSize() {
        return this.adController.getSize();
    }

    public boolean isValid() {
        return this.adController.isValid();
    }

    public long getTotalFileSize() {
        return this.adController.getTotalFileSize();
    }

    public String getCampaignId() {
        return this.adController.getCampaignId();
    }

    public String getPlacement() {
        return this.adController.getPlacement();
    }

    public String getToken() {
        return this.adController.getToken();
    }

    public int getPlace() {
        return this.adController.getPlace();
    }

    public String getVideoCoverPath(Context context) {
        // Returns null when no controller is present instead of throwing.
        return this.adController != null?this.adController.getVideoCoverPath(context):null;
    }
}
