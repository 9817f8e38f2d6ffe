// Stand-in for Facebook Audience Network's NativeAd: never loads; a load reports no fill to its
// listener. A never-loaded ad has no assets, so its asset getters return null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;
    private boolean destroyed;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        NoFill.report(this, new NoFill.ListenerSource() {
            @Override
            public AdListener currentListener() {
                return listener;
            }
        });
    }

    /** Whether the ad has loaded: never, here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Unregisters the view registered for interaction. */
    public void unregisterView() {
        registeredView = null;
    }

    /** Destroys the ad: no event reaches its listener after this. */
    public void destroy() {
        unregisterView();
        destroyed = true;
        listener = null;
    }

    /** The cover image. */
    public Image getAdCoverImage() {
        return null;
    }

    /** The icon. */
    public Image getAdIcon() {
        return null;
    }

    /** The headline. */
    public String getAdTitle() {
        return null;
    }

    /** The body text. */
    public String getAdBody() {
        return null;
    }

    /** The call to action. */
    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    /** Shows the image in the view; an ad that never loaded has none, and the view is left as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** An image asset of a loaded ad; none exists here. */
    public static class Image {
    }
}
