/*
 * Loads a drawable by calling a Callable that is reachable only through a weak reference, as the
 * loading step of an AsyncDrawable that shows a placeholder until then.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class CallableDrawableTask extends AsyncDrawable
{
    public final WeakReference callableRef;

    public CallableDrawableTask(Drawable placeholder, WeakReference callableRef)
    {
        super(placeholder);
        this.callableRef = callableRef;
    }

    @Override
    public Drawable getLoadedDrawable()
    {
        try {
            // A reference that has already been cleared gives a null drawable instead of an error.
            Callable callable = (Callable) callableRef.get();
            Drawable drawable = null;
            if (callable != null) {
                drawable = (Drawable) callable.call();
            }
            return drawable;
        } catch (Throwable t) {
            Log.e("AsyncDrawable", "", t);
        }
        return null;
    }
}
