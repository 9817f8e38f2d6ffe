/*
 * Timer task holding an activity and three views. On each timer tick it posts TimerUiUpdater to
 * the main thread, since TimerTask runs on the timer's own thread and views must be changed on the
 * UI thread.
 */
package app.editor;

import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {
    public final BaseActivity owner;
    public final View container;
    public final View indicator;
    public final TextView label;

    public ProgressTimerTask(BaseActivity owner, View container, View indicator, TextView label) {
        this.owner = owner;
        this.container = container;
        this.indicator = indicator;
        this.label = label;
    }

    @Override
    public void run() {
        App.runOnMainThread(new TimerUiUpdater(this));
    }
}
