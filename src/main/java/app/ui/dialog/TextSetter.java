package app.ui.dialog;

import android.widget.TextView;

/**
 * Implementation of the {@link Runnable} interface. Sets the given text on the view with the given id, looked up in the
 * owner's view. Meant to be posted to the UI thread.
 */
public class TextSetter implements Runnable
{
    public final PriceMapCallback owner;

    public final String text;
    public final int viewId;

    public TextSetter(PriceMapCallback owner, int viewId, String text)
    {
        this.owner = owner;
        this.viewId = viewId;
        this.text = text;
    }

    @Override
    public void run()
    {
        // The view is looked up in the owner's root view when this runs, so the id must exist in
        // that hierarchy.
        TextView textView = owner.view.findViewById(viewId);
        textView.setText(text);
    }
}
