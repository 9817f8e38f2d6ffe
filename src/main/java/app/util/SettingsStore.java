/*
 * Reads and writes app settings in the private SharedPreferences file "PDR_ANDROID_SETTING", one
 * fixed key per setting. The generic getters and setters at the top do all store access. Getters
 * return the caller's default when the key or context is null, and setters skip a null key or
 * context without writing. Writes go through apply, so the in-memory value changes at once and the
 * disk write follows later. The named accessors below wrap these with fixed keys and defaults, and
 * many take the application instance from App rather than a Context. A few getters write a value
 * when their key is absent, so a read can change stored state.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ActionPreferences;
import app.produce.profile.ProduceFiles;

import com.torletro.powerdirector.App;

import java.util.UUID;

public abstract class SettingsStore{
    /**
     * Tells a stored key apart from a default: true only when some value is saved under k, and
     * false for a null key or context.
     */
    public static boolean hasKey(String k, final Context context) {
        if(k == null || context == null)
            return false;
        // getSharedPreferences returns the same shared instance for a given name, so each call
        // here sees the writes made by the others.
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        return settings.contains(k);
    }

    /**
     * A value of another type stored under k makes SharedPreferences throw ClassCastException
     * instead of returning def.
     */
    public static boolean getBoolean3(String k, boolean def, final Context context) {
        if(k == null || context == null)
            return def;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        return settings.getBoolean(k,def);
    }

    public static int getInt2(String k, int def, final Context context) {
        if(k == null || context == null)
            return def;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        return settings.getInt(k,def);
    }

    public static String getString3(String k, String def, final Context context) {
        // A null def returns at once without reading the store; otherwise def is returned only
        // when k is absent.
        if(k == null || def == null || context == null)
            return def;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        return settings.getString(k,def);
    }

    /**
     * def is unboxed for getLong, so with a non-null key and context it must not be null.
     */
    public static Long getLong3(String k,Long def, final Context context) {
        if(k == null || context == null)
            return def;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        return settings.getLong(k, def);
    }

    /**
     * In these three wrappers, missing keys read as false, 0 and "".
     */
    public static boolean getBooleanOrFalse(String key, final Context context) {
        boolean booleanDefault = false;
        return getBoolean3(key, booleanDefault, context);
    }

    public static int getIntOrZero(String key, final Context context) {
        int intDefault = 0;
        return getInt2(key, intDefault, context);
    }

    public static String getStringOrEmpty(String key, final Context context) {
        String stringDefault = "";
        return getString3(key, stringDefault, context);
    }

    public static void setBoolean(String k, Boolean v, final Context context) {
        // A null value, key or context writes nothing and leaves any earlier value in place.
        if(k == null || v == null || context == null)
            return;
        final SharedPreferences settings =
            context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        settings.edit().putBoolean(k, v).apply();
    }

    /**
     * Zero is stored like any other value, so hasKey turns true afterward.
     */
    public static void setInt(String k, int v, final Context context) {
        if(k == null || context == null)
            return;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        settings.edit().putInt(k, v).apply();
    }

    public static void setString(String k, String v, final Context context) {
        if(k == null || v == null || context == null)
            return;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
        settings.edit().putString(k, v).apply();
    }

    public static void setLong(String k, Long v, final Context context) {
        // v is unboxed for putLong, so a null value with a valid key and context throws.
        if(k == null || context == null)
            return;
        final SharedPreferences settings =
                context.getSharedPreferences("PDR_ANDROID_SETTING",Context.MODE_PRIVATE);
        settings.edit().putLong(k, v).apply();
    }

    /**
     * Reads true until something is written, so the gift status starts enabled.
     */
    public static boolean getFullVersionGiftStatus(final Context context) {
        return getBoolean3("KEY_ENABLE_UPDATE_FULL_VERSION_GIFT_STATUS",true,context);
    }

    public static void setFullVersionGiftStatus(final Context context, boolean bool) {
        setBoolean("KEY_ENABLE_UPDATE_FULL_VERSION_GIFT_STATUS",bool, context);
    }

    /**
     * Shares the full-version gift key, so the countdown switch and the gift status are one stored
     * value.
     */
    public static boolean isGiftCountDownEnabled(final Context context) {
        return getFullVersionGiftStatus(context);
    }

    public static void setGiftCountDownEnabled(final Context context, boolean bool) {
        setFullVersionGiftStatus(context, bool);
    }

    /**
     * Reads the V2 countdown start time, which is 0 when never set.
     */
    public static long getGiftStartTime(final Context context) {
        return getFullVersionGiftCountDownStartTimeV2(context);
    }

    /**
     * Backed by the default-image-effect key, so the first call also stores b when that key is
     * absent.
     */
    public static boolean isAutoPanZoomEnabled(final Context context, boolean b) {
        return getDefaultImageEffect(context, b);
    }

    /**
     * Alias of getTransitionDurationMs: same key, with defaultMs used only while the key is unset.
     */
    public static long getTransitionDuration(final Context context, long defaultMs) {
        return getTransitionDurationMs(context, defaultMs);
    }

    /**
     * Snap and continue-playing settings read the caller's default until they are first written.
     */
    public static void setSnapEnabled(final Context context, boolean bool){
        setBoolean("KEY_SETTING_IS_ENABLE_SNAP",bool, context);
    }

    public static boolean getSnapEnabled(final Context context, boolean bool){
        return getBoolean3("KEY_SETTING_IS_ENABLE_SNAP",bool,context);
    }

    public static void setShowPremiumContent(final Context context, boolean bool){
        setBoolean("KEY_SETTING_SHOW_PREMIUM_CONTENT",bool, context);
    }

    public static boolean getShowPremiumContent(final Context context, boolean b){
        // context must not be null here, because it is used before the helpers' null checks. When
        // the key is absent, true is stored first and then read back, so a fresh install sees
        // premium content as shown.
        if(!context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE).contains("KEY_SETTING_SHOW_PREMIUM_CONTENT"))
            setShowPremiumContent(context, true);
        return getBoolean3("KEY_SETTING_SHOW_PREMIUM_CONTENT",b,context);
    }


    public static void setShowNotification(final Context context, boolean bool){
        setBoolean("KEY_SETTING_SHOW_NOTIFICATION", bool, context);
    }

    //check notification setting
    public static boolean getShowNotification(final Context context, boolean b){
        return getBoolean3("KEY_SETTING_SHOW_NOTIFICATION",b,context);
    }

    public static void setContinuePlayingAfterSeeking(final Context context, boolean bool){
        setBoolean("KEY_SETTING_CONTINUE_PLAYING_AFTER_SEEKING",bool,context);
    }

    public static  boolean getContinuePlayingAfterSeeking(final Context context, boolean b){
        return getBoolean3("KEY_SETTING_CONTINUE_PLAYING_AFTER_SEEKING",b,context);
    }

    public static void setDefaultImageEffect(final Context context, boolean bool){
        setBoolean("KEY_SETTING_DEFAULT_IMAGE_EFFECT",bool,context);
    }

    public static boolean getDefaultImageEffect(final Context context, boolean b){
        // The first read stores b, so later calls return it whatever default they pass: a first
        // call with true makes a later call with false return true.
        if(!context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE).contains("KEY_SETTING_DEFAULT_IMAGE_EFFECT")) {
            setDefaultImageEffect(context, b);
        }
        return getBoolean3("KEY_SETTING_DEFAULT_IMAGE_EFFECT", b, context);
    }

    //Duration related
    public static void setImageDurationMs(final Context context, long millisecond){
        setLong("KEY_SETTING_IMAGE_DURATION",millisecond,context);
    }

    /**
     * Values are milliseconds; defaultMs comes back only while the key is absent.
     */
    public static long getImageDurationMs(final Context context, long defaultMs){
        return getLong3("KEY_SETTING_IMAGE_DURATION",defaultMs,context);
    }

    /**
     * Transition and title durations follow the same millisecond convention as image duration,
     * each under its own key.
     */
    public static void setTransitionDurationMs(final Context context, long millisecond){
        setLong("KEY_SETTING_TRANSITION_DURATION", millisecond, context);
    }

    public static long getTransitionDurationMs(final Context context, long defaultMs) {
        return getLong3("KEY_SETTING_TRANSITION_DURATION", defaultMs, context);
    }

    public static void setTitleDurationMs(final Context context, long millisecond){
        setLong("KEY_SETTING_TITLE_DURATION",millisecond,context);
    }

    public static long getTitleDurationMs(final Context context, long defaultMs){
        return getLong3("KEY_SETTING_TITLE_DURATION",defaultMs,context);
    }

    /**
     * Each visited-id list is kept as one string whose format is left to callers; the getters
     * return "" when unset.
     */
    public static void setVisitedTitleIds(final Context context, String ids){
        setString("VisitedTitleIds", ids, context);
    }

    public static String getVisitedTitleIds(final Context context){
        return getString3("VisitedTitleIds","",context);
    }

    public static void setVisitedStickerIds(final Context context, String ids){
        setString("VisitedStickerIds",ids,context);
    }

    public static String getVisitedStickerIds(final Context context){
        return getString3("VisitedStickerIds","",context);
    }

    public static void setVisitedStickerFolderIds(final Context context, String ids){
        setString("VisitedStickerFolderIds",ids,context);
    }

    public static String getVisitedStickerFolderIds(final Context context){
        return getString3("VisitedStickerFolderIds","",context);
    }

    public static void setVisitedEffectIds(final Context context, String ids){
        setString("VisitedEffectIds",ids,context);
    }

    public static String getVisitedEffectIds(final Context context){
        return getString3("VisitedEffectIds","",context);
    }

    public static void setVisitedTransitionIds(final Context context, String ids){
        setString("VisitedTransitionIds",ids,context);
    }

    public static String getVisitedTransitionIds(final Context context){
        return getString3("VisitedTransitionIds","",context);
    }

    /**
     * These trial flags use the App instance as context and default to false. Each dated key is
     * separate, so setting one does not change the others.
     */
    public static void setFreeTrialBefore(boolean bool){
        setBoolean("KEY_FREE_TRIAL_BEFORE", bool, App.getInstance());
    }

    public static boolean isFreeTrialBefore(){
        return getBoolean3("KEY_FREE_TRIAL_BEFORE", false, App.getInstance());
    }

    public static void setFreeTrialBefore201902(boolean bool){
        setBoolean("KEY_FREE_TRIAL_BEFORE_201902", bool, App.getInstance());
    }
    
    public static boolean isFreeTrialBefore201902(){
        return getBoolean3("KEY_FREE_TRIAL_BEFORE_201902", false, App.getInstance());
    }

    public static void setFreeTrialBefore201812(boolean bool){
        setBoolean("KEY_FREE_TRIAL_BEFORE_201812", bool, App.getInstance());
    }

    public static boolean isFreeTrialBefore201812(){
        return getBoolean3("KEY_FREE_TRIAL_BEFORE_201812", false, App.getInstance());
    }

    public static void setFreeTrialBefore201902Install(boolean bool){
        setBoolean("KEY_FREE_TRIAL_BEFORE_201902_INSTALL", bool, App.getInstance());
    }

    public static boolean isFreeTrialBefore201902Install(){
        return getBoolean3("KEY_FREE_TRIAL_BEFORE_201902_INSTALL", false, App.getInstance());
    }

    public static void setFreeTrialBefore201907(boolean bool){
        setBoolean("KEY_FREE_TRIAL_BEFORE_201907", bool, App.getInstance());
    }

    public static boolean isFreeTrialBefore201907(){
        return getBoolean3("KEY_FREE_TRIAL_BEFORE_201907", false, App.getInstance());
    }


    /**
     * The history is one string; a null history is not written.
     */
    public static void setRemovedProducedVideoPathHistory(String history){
        setString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", history, App.getInstance());
    }

    /**
     * Returns "" until a history has been stored.
     */
    public static String getRemovedProducedVideoPathHistory(){
        return getString3("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", "", App.getInstance());
    }

    public static void setSecondaryStorageUriHistory(String path){
        setString("KEY_SECONDARY_STORAGE_URI_HISTORY", path, App.getInstance());
    }

    public static String getSecondaryStorageUriHistory(){
        // When unset, returns the absolute path of the secondary external storage directory. That
        // path is computed on every call, even when a value is stored.
        return getString3("KEY_SECONDARY_STORAGE_URI_HISTORY", ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory().getAbsolutePath(), App.getInstance());
    }

    public static void setRedDotPresetTimeMs(final Context context, long timeMs) {
        setLong("EnableRedDotPresetTimeMs", timeMs, context);
    }

    /**
     * The red-dot times for presets, stickers and sounds read 0 until set.
     */
    public static long getRedDotPresetTimeMs(final Context context) {
        return getLong3("EnableRedDotPresetTimeMs", 0L, context);
    }

    public static void setRedDotStickerTimeMs(final Context context, long timeMs) {
        setLong("EnableRedDotStickerTimeMs", timeMs, context);
    }

    public static long getRedDotStickerTimeMs(final Context context) {
        return getLong3("EnableRedDotStickerTimeMs", 0L, context);
    }

    public static void setRedDotSoundTimeMs(final Context context, long timeMs) {
        setLong("EnableRedDotSoundTimeMs", timeMs, context);
    }

    public static long getRedDotSoundTimeMs(final Context context) {
        return getLong3("EnableRedDotSoundTimeMs", 0L, context);
    }

    /**
     * The count reads 0 before the first write.
     */
    public static void setCountCloudColorPreset(final Context context, int count) {
        setInt("CountCloudColorPreset", count, context);
    }

    public static int getCountCloudColorPreset(final Context context) {
        return getInt2("CountCloudColorPreset", 0, context);
    }

    /**
     * The new-content flags read true until written, so content counts as new before any clear.
     */
    public static boolean getCloudColorPresetNew(final Context context) {
        return getBoolean3("HasNewCloudColorPreset", true, context);
    }

    /**
     * setCloudSticker writes this same "HasNewCLoudSticker" key.
     */
    public static boolean getCloudStickerNew(Context context) {
        return getBoolean3("HasNewCLoudSticker", true, context);
    }

    /**
     * Only clearing the flag touches ActionPreferences, which resets its colour-preset flag and
     * refreshes its preset date. Setting true changes this preference alone.
     */
    public static void setCloudColorPresetNew(final Context context, boolean b) {
        setBoolean("HasNewCloudColorPreset", b, context);
        if (!b) {
            ActionPreferences store = new ActionPreferences();
            store.presetNew.set(false);
            store.refreshPresetDate();
        }
    }

    public static boolean getCloudStickerFolderNew(Context context) {
        return getBoolean3("HasNewCLoudStickerFolder", true, context);
    }

    /**
     * Unlike the folder and colour-preset setters, this one changes only the preference, whatever
     * b is.
     */
    public static void setCloudSticker(final Context context, boolean b) {
        setBoolean("HasNewCLoudSticker", b, context);
    }

    /**
     * As with colour presets, only a false value also resets ActionPreferences' sticker-folder flag
     * and date.
     */
    public static void setCloudStickerFolderNew(final Context context, boolean b) {
        setBoolean("HasNewCLoudStickerFolder", b, context);
        if (!b) {
            ActionPreferences store = new ActionPreferences();
            store.stickerNew.set(false);
            store.refreshStickerDate();
        }
    }

    /**
     * Reports whether the flag was ever written, which getCloudColorPresetNew cannot show because
     * it defaults to true.
     */
    public static boolean hasCloudColorPresetFlag(final Context context) {
        return hasKey("HasNewCloudColorPreset", context);
    }

    public static boolean hasCloudStickerFolderFlag(final Context context) {
        return hasKey("HasNewCLoudStickerFolder", context);
    }

    /**
     * The ad panel settings are stored as strings and read back as "" when unset.
     */
    public static void setEmptyListShowNativeAd(final Context context, String s) {
        setString("EMPTY_LIST_SHOW_NATIVE_AD", s, context);
    }

    public static String getEmptyListShowNativeAd(final Context context) {
        return getStringOrEmpty("EMPTY_LIST_SHOW_NATIVE_AD", context);
    }

    public static void setProduceNativeAdPanel(final Context context, String s) {
        setString("PRODUCE_PANEL_SHOW_NATIVE_AD", s, context);
    }

    public static String getProduceNativeAdPanel(final Context context) {
        return getStringOrEmpty("PRODUCE_PANEL_SHOW_NATIVE_AD", context);
    }

    /**
     * Stores the last message id; the getter returns the caller's default until then.
     */
    public static void setMessageNId(final Context context, long lastNid) {
        setLong("MessageNId", lastNid, context);
    }

    public static long getMessageNId(final Context context, long defaultId) {
        return getLong3("MessageNId", defaultId, context);
    }

    public static void setAboutLatestVersion(final Context context, String version) {
        // A null version leaves the stored one unchanged.
        if (version == null) {
            return;
        }

        setString("ABOUT_LATEST_VERSION", version, context);
    }

    /**
     * The token is saved for the App instance. A null token is not written, and the getter returns
     * "" until one is.
     */
    public static void setFcmToken(final String token) {
        setString("KEY_FCM_TOKEN", token, App.getInstance());
    }

    public static String getFcmToken() {
        return getStringOrEmpty("KEY_FCM_TOKEN", App.getInstance());
    }

    public static void setFirstTimeSendInitUno(final boolean bool) {
        setBoolean("KEY_FIRST_TIME_SEND_INIT_UNO", bool, App.getInstance());
    }

    /**
     * Reads true until set, so a check made before any write reports a first-time send.
     */
    public static boolean getFirstTimeSendInitUno() {
        return getBoolean3("KEY_FIRST_TIME_SEND_INIT_UNO", true, App.getInstance());
    }

    public static void setLastDailyInitUnoTime(final long time) {
        setLong("KEY_LAST_DAILY_INIT_UNO_TIME", time, App.getInstance());
    }

    /**
     * Reads 0 when no daily send time has been stored.
     */
    public static long getLastDailyInitUnoTime() {
        return getLong3("KEY_LAST_DAILY_INIT_UNO_TIME", 0L, App.getInstance());
    }

    /**
     * The interstitial ad version and cross-promotion priority are plain strings, read back as ""
     * when unset.
     */
    public static void setAdsProduceInstitialVersion(final String version) {
        setString("KEY_ADS_PRODUCE_INSTITIAL_VERSION", version, App.getInstance());
    }

    public static String getAdsProduceInstitialVersion() {
        return getStringOrEmpty("KEY_ADS_PRODUCE_INSTITIAL_VERSION", App.getInstance());
    }

    public static void setAdsProduceInstitialCrossPromotionPriority(final String version) {
        setString("KEY_ADS_PRODUCE_INSTITIAL_CROSS_PROMOTION_PRIORITY", version, App.getInstance());
    }

    public static String getAdsProduceInstitialCrossPromotionPriority() {
        return getStringOrEmpty("KEY_ADS_PRODUCE_INSTITIAL_CROSS_PROMOTION_PRIORITY", App.getInstance());
    }

    /**
     * Subscription type, plan and purchase token are stored as strings; a null argument is skipped
     * and leaves the earlier value.
     */
    public static void setSubscriptionType(final String type) {
        setString("KEY_SUBSCRIPTION_TYPE", type, App.getInstance());
    }

    public static String getSubscriptionType() {
        return getString3("KEY_SUBSCRIPTION_TYPE", null, App.getInstance());
    }

    public static void setSubscriptionPlan(final String plan) {
        setString("KEY_SUBSCRIPTION_PLAN", plan, App.getInstance());
    }

    public static String getSubscriptionPlan() {
        return getString3("KEY_SUBSCRIPTION_PLAN", null, App.getInstance());
    }

    public static void setPurchaseToken(final String token) {
        setString("KEY_PURCHASE_TOKEN", token, App.getInstance());
    }

    public static String getPurchaseToken() {
        return getString3("KEY_PURCHASE_TOKEN", null, App.getInstance());
    }

    /**
     * The latest SKU reads "" until one is stored.
     */
    public static void setLatestSubscribeSku(final String sku) {
        setString("KEY_LATEST_SUBSCRIBE_SKU", sku, App.getInstance());
    }

    public static String getLatestSubscribeSku() {
        return getString3("KEY_LATEST_SUBSCRIBE_SKU", "", App.getInstance());
    }

    /**
     * Uses the "RewardedContentSkuStringList" key, separate from the "RewardedContentSkuList" key
     * below; getRewardedContentSkuStringList reads only this one.
     */
    public static void setRewardedContentSkuStringList(final Context context, String skuString) {
        setString("RewardedContentSkuStringList", skuString, context);
    }

    /** The server's list of rewarded-content SKUs; kept apart from the SKUs the user has unlocked. */
    public static void setRewardedContentSkuList(final Context context, String skuList) {
        setString("RewardedContentSkuList", skuList, context);
    }

    /**
     * Following getString3, a null defaultValue returns null without reading the store.
     */
    public static String getRewardedContentSkuStringList(final Context context, String defaultValue) {
        return getString3("RewardedContentSkuStringList", defaultValue, context);
    }

    /**
     * Start time of the gift countdown under the V2 key, 0 when never set.
     */
    public static long getFullVersionGiftCountDownStartTimeV2(final Context context) {
        return getLong3("KEY_FULL_VERSION_GIFT_COUNT_DOWN_START_TIME_V2", 0L, context);
    }

    public static void setFullVersionGiftCountDownStartTimeV2(final Context context, long l) {
        setLong("KEY_FULL_VERSION_GIFT_COUNT_DOWN_START_TIME_V2", l, context);
    }

    /**
     * May create and store the id, as getOrCreateInstallationId does.
     */
    public static String getInstallationId(final Context context) {
        return getOrCreateInstallationId(context);
    }

    public static String getOrCreateInstallationId(final Context context) {
        // The first call generates a random UUID string, stores it and returns that value
        // directly; later calls return the stored id. context must not be null, because it is used
        // here before any null check.
        if (!context.getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE).contains("InstallationId")) {
            String installationId = UUID.randomUUID().toString();
            // apply updates the in-memory map at once, so the next call already finds the key and
            // returns this same id.
            setString("InstallationId", installationId, context);
            return installationId;
        }
        return getStringOrEmpty("InstallationId", context);
    }

}
