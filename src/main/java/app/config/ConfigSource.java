/*
 * Read-only settings lookup by key, with a version and readiness flag.
 */
package app.config;

public interface ConfigSource {
    long getVersion();
    boolean getBoolean(String key);
    int getInt(String key);
    String getString(String key);
    boolean isInitialized();
}
