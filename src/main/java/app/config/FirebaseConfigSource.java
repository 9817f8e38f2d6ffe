/*
 * Implements ConfigSource over the Firebase Remote Config getters in RemoteConfigHelper, taking
 * the long "version" key as the version and reporting ready unconditionally.
 */
package app.config;

public class FirebaseConfigSource implements ConfigSource {
    @Override
    public long getVersion() {
        return RemoteConfigHelper.getVersion();
    }

    @Override
    public boolean getBoolean(String key) {
        return RemoteConfigHelper.getBoolean2(key);
    }

    @Override
    public int getInt(String key) {
        // The long value is narrowed by cast, so values outside int range keep only their low 32
        // bits.
        return (int) RemoteConfigHelper.getLong2(key);
    }

    @Override
    public String getString(String key) {
        return RemoteConfigHelper.getString2(key);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}
