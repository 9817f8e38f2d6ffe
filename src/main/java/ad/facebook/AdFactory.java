/*
 * Maps an AdKind to a concrete AdController, either as the matching implementation or as the other
 * interstitial implementation; any other kind, including FB_Banner, raises
 * IllegalArgumentException.
 */
package ad.facebook;

public class AdFactory {
    public enum AdKind {
        FB_Banner, AdMob_Interstitial, FB_Interstitial
    }

        public static AdController createInterstitial(AdKind adKind) {
        switch (adKind) {
            default:
                throw new IllegalArgumentException("Unexpected AD type: " + adKind);
            case AdMob_Interstitial:
                return new AdMobInterstitial();
            case FB_Interstitial:
                return new FacebookInterstitialAdapter();
        }
    }

    /**
     * Inverts createInterstitial: AdMob_Interstitial yields the Facebook adapter and
     * FB_Interstitial yields AdMobInterstitial.
     */
    public static AdController createFallbackInterstitial(AdKind adKind) {
        switch (adKind) {
            default:
                throw new IllegalArgumentException("Unexpected AD type: " + adKind);
            case AdMob_Interstitial:
                return new FacebookInterstitialAdapter();
            case FB_Interstitial:
                return new AdMobInterstitial();
        }
    }
}
