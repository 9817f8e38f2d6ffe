/*
 * Implements ConfigSource by passing each call to static TagContainerManager methods, using its
 * last refresh time as the version and its loaded state as readiness.
 */
package app.config;

import app.tagmanager.TagContainerManager;

public class ConfigSourceAdapter implements ConfigSource {
    @Override
    public long getVersion() {
        return TagContainerManager.getLastRefreshTime();
    }

    @Override
    public boolean getBoolean(String key) {
        return TagContainerManager.getBoolean(key);
    }

    @Override
    public int getInt(String key) {
        return TagContainerManager.getInt(key);
    }

    @Override
    public String getString(String key) {
        return TagContainerManager.getString(key);
    }

    @Override
    public boolean isInitialized() {
        return TagContainerManager.isLoaded();
    }
}
