/*
 * Defines the interstitial ad contract: init binds it to an activity and ad unit, show displays
 * it, and nested callbacks report load outcome, show availability, open and close, or a generic
 * result.
 */
package ad.facebook;

import app.config.ConfigSource;
import app.editor.BaseActivity;

public interface AdController {
    void destroy();
    
    void init(BaseActivity activity, String adUnitId, boolean initAsync, ConfigSource configSource);
    void pause();

    void resume();

    void setShowCallback(ShowCallback showCallback);

    void show();

    interface LoadCallback {
        void onFailed();
        void onLoaded();
    }

    interface ShowCallback {
        void onUnavailable();
        void onClosed();
        void onOpened();
    }

    interface ResultCallback {
        void onResult(Object result);
    }
}
