package feature.badge;

import app.diagnostics.PreferenceStore;

/**
 * Module that tracks whether a new feature has been viewed before by the user.
 */
public class NewFeatureTracker extends PreferenceStore {

    /**
     * Returns if the given feature is new or if it has been updated since the last time
     * {@code markSeen} was called for the feature.
     * @param feature feature to be checked
     * @return true if feature is new or updated, false otherwise
     */
    public boolean isUnseen(Feature feature) {
        // Only highlighted features can be unseen, so entries such as TRIM always return false
        // here. For example, COLOR (version 4) counts as unseen while the value read under
        // KEY_SEEN_COLOR_VERSION is 3 or lower.
        return feature.highlighted && getInt(feature.versionKey, feature.version - 1) < feature.version;
    }

    /**
     * Records that the user has been exposed to the given feature so that it is no longer
     * considered new or updated.
     * @param feature feature to be marked as seen.
     */
    public void markSeen(Feature feature) {
        // Stores the current version, so isUnseen stays false until the enum version is raised,
        // e.g. COLOR from 4 to 5.
        putInt2(feature.versionKey, feature.version);
    }

    /**
     * Raising a feature's version makes it unseen again for users who marked an older one. seenKey
     * is not read in this class.
     */
    public enum Feature {
        TRIM            (false, 1, "SEEN_NEW_IN_TRIM", "KEY_SEEN_TRIM_VERSION"),
        KEN_BURNS       (false, 0, "SEEN_NEW_IN_KEN_BURNS", "KEY_SEEN_KEN_BURNS_VERSION"),
        ACTION          (false, 0, "SEEN_NEW_IN_ACTION", "KEY_SEEN_ACTION_VERSION"),
        COLOR           (true, 4, "SEEN_NEW_IN_COLOR", "KEY_SEEN_COLOR_VERSION"),
        TITLE           (false, 1, "SEEN_NEW_IN_TITLE", "KEY_SEEN_TITLE_VERSION"),
        AUDIO           (false, 0, "SEEN_NEW_IN_AUDIO", "KEY_SEEN_AUDIO_VERSION"),
        TRANSITIONS     (true, 1, "SEEN_NEW_IN_TRANSITIONS", "KEY_SEEN_TRANSITIONS_VERSION"),
        /**
         * NOTHING is not highlighted, so isUnseen returns false for it before its empty key is
         * read.
         */
        NOTHING         (false, -1, "", "");

        Feature(boolean isHighlighted, int featureVersion, String key, String keyVersion) {
            seenKey = key;
            versionKey = keyVersion;
            highlighted = isHighlighted;
            version = featureVersion;
        }

        public int version;
        public final boolean highlighted;
        public String seenKey;
        public String versionKey;
    }
}
