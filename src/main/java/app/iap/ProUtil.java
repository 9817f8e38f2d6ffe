/*
 * Decides what the current user may use by combining AccountState subscription flags with
 * IapManager purchase state, and holds watermark layout specs. isPremium is the coarse gate.
 * canUseProFeatures checks it first, then needs either a verified subscription or an enabled IAP
 * upgrade that is unlocked or backed by an active subscription. isPro, canUseProOnDevice and
 * isProfileAllowed all build on canUseProFeatures. The WaterMarkSpec instances are built once at
 * class initialisation and turn a fixed logo size into ratios of their canvas.
 */
package app.iap;

import android.content.Context;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.account.AccountState;
import app.config.RemoteConfigHelper;
import app.diagnostics.Size;
import app.produce.profile.ProduceProfile;
import app.tagmanager.TagContainerManager;

public class ProUtil {

    public static boolean isPremium() {
        return AccountState.isSubscribed() || IapManager.isIapUpgradeEnabled();
    }

    /**
     * Reads the "alpha" value from TagContainerManager on every call; nothing is cached here.
     */
    public static float getAlphaConfig() {
        return TagContainerManager.getFloat("alpha");
    }

    public static boolean isPro() {
        return canUseProFeatures();
    }

    /**
     * Example: a subscribed but unverified account passes isPremium but fails the second check, so
     * it succeeds only through the IAP branch.
     */
    public static boolean canUseProFeatures() {
        if (!isPremium()) {
            return false;
        }

        if (AccountState.isSubscribed() && AccountState.isVerified()) {
            return true;
        }

        return IapManager.isIapUpgradeEnabled() &&
               (IapManager.isUpgradeUnlocked() || IapManager.getInstance().hasActiveSubscription());
    }

    /**
     * Requires DeviceCapabilityManager.isPipAvailable() as well as pro access.
     */
    public static boolean canUseProOnDevice() {
        return DeviceCapabilityManager.isPipAvailable() && canUseProFeatures();
    }

    public static boolean isProfileAllowed(ProduceProfile profile) {
        // shouldNlock marks the profiles that need pro access. 2160p always needs it, and 1080p
        // needs it unless the remote config string is exactly "true". Every other profile is
        // allowed for everyone.
        boolean shouldNlock = (profile.getId() == R.id.produce_profile_2160p) ||
                (profile.getId() == R.id.produce_profile_1080p &&
                        !"true".equals(RemoteConfigHelper.getString2("is_unlock_FHD_output")));
        return canUseProFeatures() || !shouldNlock;
    }

    public static class WaterMarkSpec {
        public static final WaterMarkSpec LANDSCAPE_A;
        public static final WaterMarkSpec LANDSCAPE_B;

        public static final WaterMarkSpec PORTRAIT_A;
        public static final WaterMarkSpec PORTRAIT_B;

        public static final WaterMarkSpec SQUARE_A;
        public static final WaterMarkSpec SQUARE_B;

        public final Size canvasSize;
        /**
         * Gap in canvas pixels between the logo and the bottom edge; getLogoTopRatio applies it,
         * getLogoLeftRatio does not.
         */
        public final int margin = 24;

        public final boolean square;
        public final boolean portrait;
        public final String imageName;
        public final int imageResId;
        public final Size imageSize;
        /**
         * Fixed logo box used by all the ratio getters, independent of the imageSize read from the
         * resource.
         */
        public final Size logoSize = new Size(388, 76);

        static {
            // Read once at class initialisation, so later remote config changes do not reach the
            // six specs. Each A/B pair is built with identical arguments.
            String imageName = RemoteConfigHelper.getString2("water_mark_img");
            if (imageName == null || imageName.isEmpty()) {
                imageName = "ic_water_mark_hd";
            }
            LANDSCAPE_A = new WaterMarkSpec(imageName, false, false);
            LANDSCAPE_B = new WaterMarkSpec(imageName, false, false);

            PORTRAIT_A = new WaterMarkSpec(imageName, false, true);
            PORTRAIT_B = new WaterMarkSpec(imageName, false, true);

            SQUARE_A = new WaterMarkSpec(imageName, true, false);
            SQUARE_B = new WaterMarkSpec(imageName, true, false);
        }

        public WaterMarkSpec(String imageName, boolean square, boolean portrait) {
            this.square = square;
            this.portrait = portrait;
            // square takes precedence over portrait when both flags are set.
            if (this.square) {
                this.canvasSize = new Size(720, 720);
            } else if (this.portrait) {
                this.canvasSize = new Size(720, 1280);
            } else {
                this.canvasSize = new Size(1280, 720);
            }

            this.imageName = imageName;
            // Resolves the drawable by name in the app package; getIdentifier returns 0 when no
            // such drawable exists.
            this.imageResId = getResourceId(imageName);
            this.imageSize = getImageSize(this.imageResId);
        }


        public static int getResourceId(String name) {
            final Context context = App.getAppContext();
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        public float getLogoTopRatio() {
            // Landscape example: half the logo height is 76 * 0.5 = 38, so the ratio is (720 - 38
            // - 24) / 720 = 658/720 ≈ 0.914. Adding the other 38 px reaches 696, which is 24 px
            // above the bottom edge.
            return (canvasSize.height - logoSize.height * 0.5F - margin) / canvasSize.height;
        }

        public float getLogoWidthRatio() {
            // 388/1280 ≈ 0.303 on landscape, and 388/720 ≈ 0.539 on square and portrait.
            return logoSize.width * 1.0F / canvasSize.width;
        }

        public float getLogoHeightRatio() {
            return logoSize.height * 1.0F / canvasSize.height;
        }

        public static Size getImageSize(int resId) {
            return BitmapUtil.getResourceSize(resId);
        }

        public float getLogoLeftRatio() {
            // Landscape: (1280 - 194) / 1280 ≈ 0.848. Adding half the logo width reaches exactly
            // the right edge, since no margin is applied here.
            return (canvasSize.width - logoSize.width * 0.5F) / canvasSize.width;
        }
    }
}
