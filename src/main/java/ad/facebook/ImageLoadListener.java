package ad.facebook;

import android.graphics.Bitmap;
import android.view.View;

import c.i.a.b.a.b_2;
import c.i.a.b.f.a_2;

/**
 * Every callback is empty. An instance is passed only so the image fetch in AdMobAd.preloadImages
 * can start.
 */
public class ImageLoadListener implements a_2 {
    public final AdMobAd ad;

    public ImageLoadListener(AdMobAd ad) {
        this.ad = ad;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
