package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * A Runnable that seeks the activity of its owning subscriber to a time given as a boxed long.
 */
public class LongValueRunnable implements Runnable {
    public final EditorValueHandler owner;
    public final Object value;

    public LongValueRunnable(EditorValueHandler owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The value must be a Long: any other type throws ClassCastException, and null throws when
        // unboxed.
        EditorActivity.seekToTime(owner.activity, (Long) value);
    }
}
