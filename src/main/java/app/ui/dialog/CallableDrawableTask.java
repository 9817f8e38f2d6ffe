package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Loads the drawable from a weakly held Callable.
 */
public class CallableDrawableTask extends AsyncDrawable
{
    public final WeakReference callableRef;

    public CallableDrawableTask(Drawable paramDrawable, WeakReference paramWeakReference)
    {
        super(paramDrawable);
        callableRef = paramWeakReference;
    }

    @Override
    public Drawable getLoadedDrawable()
    {
        try {
            // If the Callable has been garbage-collected, null is returned. Anything it throws is
            // logged, and null is returned.
            Callable localCallable = (Callable) callableRef.get();
            Drawable localObject = null;
            if (localCallable != null) {
                localObject = (Drawable) localCallable.call();
            }
            return localObject;
        } catch (Throwable localThrowable) {
            Log.e("AsyncDrawable", "", localThrowable);
        }
        return null;
    }
}
