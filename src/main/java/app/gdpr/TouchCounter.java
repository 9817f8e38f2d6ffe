/*
 * A touch listener that counts finger lifts on a view of the confirm activity and opens the debug
 * dialog once the count reaches ten. The first lift of a series schedules a ResetTask two seconds
 * ahead, and that task zeroes count through the static accessors. The count and timer fields are
 * therefore shared with the task.
 */
package app.gdpr;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.clgdpr.GDPRConfirmActivity;

import java.util.Timer;

// Ten taps before the reset timer started by the first tap fires switch the server.
public class TouchCounter implements View.OnTouchListener  {
    public final GDPRConfirmActivity activity;
    public int count;
    public Timer timer;

    public TouchCounter(GDPRConfirmActivity activity)
    {
        this.activity = activity;
        count = 0;
        timer = null;
    }

    public static int getCount(TouchCounter touchCounter) {

        return  touchCounter.count;

    }

    public static int setCount(TouchCounter touchCounter, int count) {
        touchCounter.count = count;
        return count;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_UP) {
            ++count;
            Log.d("[GDPRConfirmActivity]", "touch up: " + count);

            // Only the first lift starts the window. Any leftover timer is cancelled first, so
            // only one reset is pending at a time.
            if (count == 1)
            {
                if (timer != null) {
                    timer.cancel();
                }
                // Passing true makes the timer thread a daemon, so it does not keep the process
                // alive.
                timer  = new Timer(true);
                timer.schedule(new ResetTask(this) , 2000L);
            }

            else if (count >= 10)
            {
                // Cancelling drops the pending reset, and count is zeroed here instead.
                timer.cancel();
                count = 0;
                Log.d("[GDPRConfirmActivity]", "switch server");
                activity.showDebugDialog();
            }
        }
        // Returning true consumes every touch event, so the view's own touch handling does not
        // receive them.
        return true;
    }
}
