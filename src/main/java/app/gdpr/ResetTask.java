/*
 * A timer task that logs a TouchCounter's tap count and sets it back to zero, so taps made before
 * it fires are forgotten.
 */
package app.gdpr;

import android.util.Log;

import java.util.TimerTask;

public class ResetTask extends TimerTask{
    public final TouchCounter touchCounter;

    public ResetTask(TouchCounter touchCounter)
    {
        this.touchCounter = touchCounter;
    }

    @Override
    public void run() {
        Log.d("[GDPRConfirmActivity]", "reset at times: " + TouchCounter.getCount(touchCounter));

        TouchCounter.setCount(touchCounter,0);
    }
}
