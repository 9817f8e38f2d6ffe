/*
 * Contract for an ad source that a queue can manage. It covers configuration, a cache-first
 * preload and a fresh load that each take a retry count, release of content no longer shown, and a
 * consecutive-failure count the queue can use to reorder its sources.
 */
package ad.facebook;

import app.config.ConfigSource;
import app.editor.BaseActivity;

import java.util.Queue;

public interface ManagedAd extends AdController{
    void setAllowCachedShow(boolean allowCachedShow);
    void preloadAd(LoadCallback callback, int maxRetryTimes);
    void loadNewAd(LoadCallback callback, int maxRetryTimes);
    void configure(BaseActivity activity, String adUnitId, boolean useLessRequestMode, ConfigSource config, boolean useCustomConfig);
    void setLoadedListener(ResultCallback callback);
    void destroyDeprecatedContent(NativeAdHolder nativeAdHolder);
    void setUseLessRequestMode(boolean useLessRequestMode);
    void setQueue(Queue<ManagedAd> queue, int maxAllowContinueFailCount);
    void retryLoad();
    int getContinueFailCount();
    boolean isUseLessRequestMode();
    void setPreRenderImage(boolean preRenderImage);
}
