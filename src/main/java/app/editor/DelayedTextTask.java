/*
 * A TimerTask that fires on the Timer's thread and hands its stored values to a PreviewTextUpdater
 * on the main thread, where views may be touched. When visible is true the countdown text is
 * shown; otherwise text is shown as given.
 */
package app.editor;

import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class DelayedTextTask extends TimerTask {
    public final BaseActivity owner;
    public final View view;
    public final boolean visible;
    public final TextView textView;
    public final String text;

    public DelayedTextTask(BaseActivity owner, View view, boolean visible, TextView textView, String text) {
        super();
        this.owner = owner;
        this.view = view;
        this.visible = visible;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        App.runOnMainThread(new PreviewTextUpdater(this));
    }
}
