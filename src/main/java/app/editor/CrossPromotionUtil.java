/*
 * Keeps a comma-separated cross-promotion priority list in the settings store, seeded from
 * tag-container values. getPromotionList runs init before splitting the stored string, and
 * setPromotionList joins a list back into it.
 */
package app.editor;

import java.util.ArrayList;
import java.util.StringTokenizer;

import app.tagmanager.TagContainerManager;
import app.util.SettingsStore;

public class CrossPromotionUtil {

    /**
     * Once true, init returns at once without reading the tag container or settings.
     */
    public static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            String oldVersion = SettingsStore.getAdsProduceInstitialVersion();
            String taiVersion = TagContainerManager.getString("ADs_ProduceInstitial_Version");
            String newCrossPrioity = TagContainerManager.getString("ADs_ProduceInstitial_CrossPromotionPriority");

            // Versions are compared as integers, so "10" beats "9". A non-numeric version makes
            // Integer.valueOf throw NumberFormatException.
            boolean newer = oldVersion == null || oldVersion.isEmpty() || Integer.valueOf(taiVersion) > Integer.valueOf(oldVersion);

            if (newer) {
                SettingsStore.setAdsProduceInstitialVersion(taiVersion);
                SettingsStore.setAdsProduceInstitialCrossPromotionPriority(newCrossPrioity);
            }

            // Refills a stored priority that is empty even when the tag version was not newer.
            if ("".equals(SettingsStore.getAdsProduceInstitialCrossPromotionPriority())) {
                SettingsStore.setAdsProduceInstitialCrossPromotionPriority(newCrossPrioity);
            }

            initialized = true;
        }
    }

    public static ArrayList<String> getPromotionList() {
        init();

        ArrayList<String> items = new ArrayList<>();

        String adsProduceInstitialCrossPromotionPriority = SettingsStore.getAdsProduceInstitialCrossPromotionPriority();

        StringTokenizer tokenizer = new StringTokenizer(adsProduceInstitialCrossPromotionPriority, ",");

        while (tokenizer.hasMoreElements()) {
            items.add(String.valueOf(tokenizer.nextElement()));
        }

        return items;
    }

    public static void setPromotionList(ArrayList<String> items) {
        String priority = "";

        // Drains the caller's list while joining: ["a", "b"] becomes "a,b", and the list is left
        // empty.
        while (items.size() > 0) {
            priority += items.remove(0);

            if (items.size() > 0) {
                priority += ",";
            }
        }

        SettingsStore.setAdsProduceInstitialCrossPromotionPriority(priority);
    }
}
