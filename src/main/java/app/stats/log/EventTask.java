/*
 * Runnable carrying one StatsEvent, which it passes to AdStats' default listener when run.
 */
package app.stats.log;

public class EventTask implements Runnable {
    public final AdStats.StatsEvent event;

    public EventTask(AdStats.StatsEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        AdStats.getDefaultListener().onEvent(event);
    }
}
