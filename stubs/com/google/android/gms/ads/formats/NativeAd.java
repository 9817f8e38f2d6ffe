// Stand-in for Google Mobile Ads' native ad base: the assets an ad would carry. No ad is ever delivered here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

public abstract class NativeAd {
    public abstract CharSequence getMediationAdapterClassName();

    public abstract Bundle getExtras();

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
