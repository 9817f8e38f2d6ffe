/*
 * Gives one entry point to the three promotion managers and defines the set of promotable apps.
 * The notice and cross managers come back as shared singletons, while the project manager is
 * refreshed on each request, which can reset its stored show count. PromotionApp ties each app
 * code, used in remote lists and preference keys, to an icon, a title and package names, and
 * reports whether any of those packages is installed.
 */
package app.promotion;

import app.diagnostics.StringUtils;
import app.iap.AppIntents;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * 取得封裝 APP 之間推件的方式，外界可透過此類別方式取得所欲推件的方式
 * 主要分三種，
 * 一種是 Notice that notifies user to use our other product.
 * 一種是 Ads that shows install dialog.
 * 一種是 Ads in project list page.
 */
public class PromotionFacade {
    public static NoticePromotionManager getNoticePromotion() {
        return NoticePromotionManager.getInstance();
    }

    public static CrossPromotionManager getCrossPromotion() {
        return CrossPromotionManager.getInstance();
    }

    public static ProjectPromotionManager getProjectPromotion() {
        // Each call reruns the version and enabled checks in refreshInstance before returning the
        // shared instance.
        return ProjectPromotionManager.refreshInstance();
    }

    public enum PromotionApp {
        PHOTO_DIRECTOR("PHD", R.drawable.phd_icon, R.string.text_cross_promotion_photodirector,
                "com.torletro.photodirector",
                "com.torletro.photodirector.bundle"
        ),
        POWER_MEDIA_PLAYER("PMP", R.drawable.pmp_icon, R.string.text_cross_promotion_pmp,
                "com.torletro.powerdvd.PMA140804_01",
                "com.torletro.powerdvd.PDA111031_01",
                "com.torletro.powerdvd.PDA111031_02"
        ),
        ACTION_DIRECTOR("ACD", R.drawable.acd_icon, R.string.text_cross_promotion_acd,
                "com.torletro.actiondirector"
        ),

        YOUCAM_PERFECT("YCP", R.drawable.ycp_icon, R.string.text_cross_promotion_ycp,
                "com.torletro.youperfect"
        ),
        YOUCAM_MAKEUP("YMK", R.drawable.ymk_icon, R.string.text_cross_promotion_ymk,
                "com.torletro.youcammakeup"
        ),
        YOUCAM_NAILS("YCN", R.drawable.ycn_icon, R.string.text_cross_promotion_ycn,
                "com.perfectcorp.ycn"
        ),
        YOUCAM_FUN("YCF", R.drawable.ycf_icon, R.string.text_cross_promotion_ycf,
                "com.perfectcorp.ycf"
        ),

        U("U", R.drawable.u_icon, R.string.text_cross_promotion_u,
                "com.torletro.U"
        ),
        U_SCANNER("U_SCANNER", R.drawable.u_scanner_icon, R.string.text_cross_promotion_u_scanner,
                "com.torletro.yousnap"
        );

        /**
         * Short identifier matched by fromCode and built into stored preference keys, so changing
         * it leaves earlier saved state unread.
         */
        public final String code;
        /**
         * Each constant lists at least one package; the first is the store listing target, and any
         * of them counts as installed.
         */
        public final String[] packages;
        public final int iconResId;
        public final int titleResId;

        PromotionApp(String code, int iconResId, int titleResId, String... packages) {
            this.code = code;
            this.packages = packages;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }

        public static PromotionApp fromCode(String appCode) {
            if (!StringUtils.isEmpty(appCode)) {
                for (PromotionApp app : values()) {
                    // Matching ignores case, so "ycp" and "YCP" both give YOUCAM_PERFECT; an
                    // unknown code falls through to null.
                    if (app.code.equalsIgnoreCase(appCode)) {
                        return app;
                    }
                }
            }
            return null;
        }

        public String getMarketUrl() {
            // The referrer value is percent-encoded so its own equals signs and ampersands stay
            // inside the single referrer parameter.
            return "market://details?id=" + packages[0] + "&referrer=utm_source%3Dcl_app_cross%26utm_campaign%3DPDRM";
        }

        public boolean isInstalled() {
            boolean isInstalled = false;
            for (String aPackage : packages) {
                // The OR checks every package, so POWER_MEDIA_PLAYER counts as installed if any
                // one of its three packages is present.
                isInstalled |= AppIntents.isAppInstalled(aPackage);
            }
            return isInstalled;
        }
    }
}
