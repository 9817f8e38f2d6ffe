/*
 * Routes each posted StatsEvent into AdStats' static records by its first non-empty field: adId,
 * then contentId, then osArch. It then forwards the same event to AdStats' optional listener. An
 * event with all three empty updates nothing and is not forwarded.
 */
package app.stats.log;

import app.diagnostics.StringUtils;

public class LogListener implements AdStats.Listener {
    @Override
    public void onEvent(Object event) {
        // Any object that is not a StatsEvent fails this cast with ClassCastException.
        AdStats.StatsEvent ev = (AdStats.StatsEvent) event;

        if (!StringUtils.isEmpty(ev.adId)) {
            // Handle Ads
            String adId = ev.adId;
            AdStats.AdCounter stats = null;

            if (AdStats.adStatsMap.containsKey(adId)) {
                stats = AdStats.adStatsMap.get(adId);
                // The limited flag is overwritten on every event for this ad.
                stats.limitReached = ev.limited;
            } else {
                stats = new AdStats.AdCounter();
                stats.adId = ev.adId;
                stats.limitReached = ev.limited;
                AdStats.adStatsMap.put(adId, stats);
            }

            stats.count(ev.type);

            if (AdStats.getListener() != null) {
                AdStats.getListener().onEvent(event);
            }
        } else if (!StringUtils.isEmpty(ev.contentId)) {
            // Handle Content Info
            AdStats.ContentStats stats;

            // All content are integrated in one record
            if (AdStats.adStatsMap.containsKey("CONTENT_INFO_OSD")) {
                // This cast needs the entry to be a ContentStats, so no ad event may carry
                // "CONTENT_INFO_OSD" as its adId.
                stats = (AdStats.ContentStats) AdStats.adStatsMap.get("CONTENT_INFO_OSD");
            } else {
                stats = new AdStats.ContentStats();
                AdStats.adStatsMap.put("CONTENT_INFO_OSD", stats);
            }

            stats.count(ev.type, ev.contentId);

            if (AdStats.getListener() != null) {
                AdStats.getListener().onEvent(event);
            }
        } else if (!StringUtils.isEmpty(ev.osArch)) {
            // The event type is passed on, and recordOsArch ignores every type except
            // OS_ARCH_DETECTION.
            AdStats.osArchStats.recordOsArch(ev.type, ev.osArch);

            if (AdStats.getListener() != null) {
                AdStats.getListener().onEvent(event);
            }
        }
    }
}
