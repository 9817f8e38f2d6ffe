package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public class DrawableLoadTask extends AsyncTask<Void, Void, Drawable>
{
    public final AsyncDrawable loader;

    public DrawableLoadTask(AsyncDrawable paramAsyncDrawable)
    {
        loader = paramAsyncDrawable;
    }

    /**
     * Runs on a background thread. The pending task is cleared as soon as work starts.
     */
    public Drawable doInBackground(Void... paramVarArgs)
    {
        AsyncDrawable.setPendingTask(loader, (Runnable) null);
        return loader.getLoadedDrawable();
    }

    public void onPostExecute(Drawable paramDrawable)
    {
        // Runs on the UI thread. The drawable may be null if loading failed.
        AsyncDrawable.deliverDrawable(loader, paramDrawable);
    }
}
