/*
 * Receives image-loading results for ad images fetched by preloadImages. Every callback is empty,
 * so the fetch has no effect on the ad object it holds.
 */
package ad.facebook;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadListener implements ImageLoadingListener {
    public final AdMobAd ad;

    public ImageLoadListener(AdMobAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }
}
