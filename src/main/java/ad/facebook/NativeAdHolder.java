/*
 * Holds one native ad from the Facebook native SDK or from AdMob's app-install or content formats,
 * and exposes a common view over it. The constructor fixes the AdType, and the type-switching
 * getters read only the field for that type. Text getters convert AdMob CharSequence values to
 * String, while image, icon and ad-object getters return SDK-specific objects as Object.
 */
package ad.facebook;

import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public class NativeAdHolder {
    /**
     * Each constructor assigns one of the three ad fields; the other two stay null.
     */
    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;
    public AdType type;
    public com.facebook.ads.NativeAd fbAd;

    public Listener listener;

    public boolean reported = false;

    public enum AdType {
        FBNative, AdMobAppInstallNative, AdMobContentNative
    }

    public interface Listener {
        void onTypeChanged(AdType newType);
    }

    public NativeAdHolder(com.facebook.ads.NativeAd fbAd) {
        this.fbAd = fbAd;
        type = AdType.FBNative;
    }

    public NativeAdHolder(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
        type = AdType.AdMobAppInstallNative;
    }

    public NativeAdHolder(NativeContentAd contentAd) {
        this.contentAd = contentAd;
        type = AdType.AdMobContentNative;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Facebook ads return their cover image; AdMob ads return the first image in their list, or
     * null when the list is empty.
     */
    public Object getImage() {
        switch (type) {
            case FBNative:
                return fbAd.getAdCoverImage();

            case AdMobAppInstallNative:
                List<NativeAd.Image> imageList = appInstallAd.getImages();
                if(imageList.size() > 0) {
                    return imageList.get(0);
                } else {
                    return null;
                }

            case AdMobContentNative:
                List<NativeAd.Image> contentImageList = contentAd.getImages();
                if(contentImageList.size() > 0) {
                    return contentImageList.get(0);
                } else {
                    return null;
                }

            default:
                return null;
        }
    }

    /**
     * Content ads yield null, so callers must handle a missing icon.
     */
    public Object getIcon() {
        switch (type) {
            case FBNative:
                return fbAd.getAdIcon();

            case AdMobAppInstallNative:
                return appInstallAd.getIcon();

            case AdMobContentNative:
                return null;

            default:
                return null;
        }
    }

    public NativeAppInstallAd getAppInstallAd() {
        return appInstallAd;
    }

    /**
     * Ignores type and checks the AdMob fields in order, returning the AdMob base NativeAd; a
     * Facebook ad yields null.
     */
    public NativeAd getNativeAd(){
        if(appInstallAd != null)
            return appInstallAd;
        else if(contentAd != null)
            return contentAd;
        return null;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    /**
     * Facebook text is returned as is; AdMob headlines are CharSequence and need a non-null value
     * for toString.
     */
    public String getHeadline() {
        switch (type) {
            case FBNative:
                return fbAd.getAdTitle();

            case AdMobAppInstallNative:
                return appInstallAd.getHeadline().toString();

            case AdMobContentNative:
                return contentAd.getHeadline().toString();

            default:
                return null;
        }
    }

    public AdType getType() {
        return type;
    }

    /**
     * Facebook ads yield null. For AdMob ads the adapter class name is cut to its simple name,
     * e.g. a.b.CustomAdapter gives CustomAdapter; a name with no dot comes back whole, since
     * lastIndexOf returns -1 and substring starts at 0.
     */
    public String getAdapterName() {
        CharSequence adapterClassName;
        switch (type) {
            default:
            case FBNative:
                adapterClassName = null;
                break;

            case AdMobAppInstallNative:
                adapterClassName = appInstallAd.getMediationAdapterClassName();
                break;

            case AdMobContentNative:
                adapterClassName = contentAd.getMediationAdapterClassName();
                break;
        }

        if(adapterClassName == null)
            return null;

        String s = adapterClassName.toString();
        return s.substring(s.lastIndexOf(".") + 1);
    }

    public String getBody() {
        switch (type) {
            case FBNative:
                return fbAd.getAdBody();

            case AdMobAppInstallNative:
                return appInstallAd.getBody().toString();

            case AdMobContentNative:
                return contentAd.getBody().toString();

            default:
                return null;
        }
    }

    public Listener getListener() {
        return listener;
    }

    public com.facebook.ads.NativeAd getFbAd() {
        return fbAd;
    }

    /**
     * Returns the raw SDK object for the current type, for callers that need SDK-specific calls.
     */
    public Object getAdObject(){
        switch (type){
            case FBNative:
                return fbAd;

            case AdMobAppInstallNative:
                return appInstallAd;

            case AdMobContentNative:
                return contentAd;

            default:
                return null;
        }
    }

    public boolean isReported(){
        return reported;
    }

    /**
     * True only when the constructor received null, since each constructor assigns just one ad
     * field.
     */
    public boolean isEmpty(){
        if(fbAd == null && appInstallAd == null && contentAd == null)
            return true;
        else
            return false;
    }

    /**
     * True when the AdMob ad's extras contain an id key; Facebook ads answer false, as does an
     * AdMob ad whose extras are null.
     */
    public boolean hasExtraId(){
        Bundle bundle = null;
        switch (type){
            default:
                break;

            case FBNative:
                return false;

            case AdMobAppInstallNative:
                if(appInstallAd != null)
                    bundle = appInstallAd.getExtras();
                break;

            case AdMobContentNative:
                if(contentAd != null)
                    bundle = contentAd.getExtras();
                break;
        }

        if(bundle != null && bundle.containsKey("id"))
            return true;
        else
            return false;
    }

    /**
     * Same per-type dispatch as getBody, with AdMob values converted from CharSequence.
     */
    public String getCallToAction(){
        switch (type) {
            case FBNative:
                return fbAd.getAdCallToAction();

            case AdMobAppInstallNative:
                return appInstallAd.getCallToAction().toString();

            case AdMobContentNative:
                return contentAd.getCallToAction().toString();

            default:
                return null;
        }
    }

}
