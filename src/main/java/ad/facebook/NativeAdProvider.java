/*
 * Ad source configured by type and channel that reports whether it is ready and loads an ad
 * through a callback.
 */
package ad.facebook;

import app.config.ConfigSource;
import app.editor.BaseActivity;

public interface NativeAdProvider extends AdController {
    void configureAd(BaseActivity activity, String type, boolean reached, String channelId, ConfigSource config);
    boolean isReady();
    void loadAd(AdController.LoadCallback callback);
}
