/*
 * Timer task whose run, on the timer's thread, only hands a new AdRefreshRunnable for its panel to
 * App.runOnMainThread, so the ad refresh itself is done there.
 */
package ad.projectlist;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class AdRefreshTimerTask2 extends TimerTask
{

    public final EmptyProjectAdPanel controller;

    public AdRefreshTimerTask2(EmptyProjectAdPanel controller)
    {
        this.controller = controller;
    }

    @Override
    public void run()
    {
        App.runOnMainThread(new AdRefreshRunnable(this));
    }
}
