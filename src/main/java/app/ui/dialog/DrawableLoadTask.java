/*
 * Background task that loads an AsyncDrawable's content off the UI thread and hands the result
 * back to it in onPostExecute.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public class DrawableLoadTask extends AsyncTask<Void, Void, Drawable>
{
    public final AsyncDrawable loader;

    public DrawableLoadTask(AsyncDrawable loader)
    {
        this.loader = loader;
    }

    public Drawable doInBackground(Void... params)
    {
        // Clears the pending task that SerialExecutor recorded, then loads.
        AsyncDrawable.setPendingTask(loader, null);
        return loader.getLoadedDrawable();
    }

    public void onPostExecute(Drawable drawable)
    {
        AsyncDrawable.deliverDrawable(loader, drawable);
    }
}
