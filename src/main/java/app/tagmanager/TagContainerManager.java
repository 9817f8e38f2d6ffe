/*
 * Holds one Tag Manager container in static state for the whole process. load requests the
 * container with a raw default and a 2-second limit. ContainerLoadCallback schedules
 * ContainerRefreshTask, which sets holder; it then hands the result to any callback stored by
 * whenLoaded and sets loadFinished. The typed getters read from the current container and fall
 * back to false, 0 or null until one exists, so they can be called at any time.
 */
package app.tagmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.torletro.powerdirector.DRA140414_02.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public class TagContainerManager
{
    /**
     * Only one pending callback is kept; a second whenLoaded call made before loading ends
     * replaces the first.
     */
    public static volatile ResultCallback<ContainerHolder> callback;
    public static volatile ContainerHolder holder;
    /**
     * Set once loading ends, whether it succeeded, failed or threw, so callers can stop waiting
     * even when no container exists.
     */
    public static volatile boolean loadFinished;

    public static Container getContainer()
    {
        return holder == null ? null : holder.getContainer();
    }

    public static ResultCallback<ContainerHolder> getCallback()
    {
        return callback;
    }

    public static ContainerHolder getHolder()
    {
        return holder;
    }

    public static long getLastRefreshTime()
    {
        final Container container = getContainer();

        // Returns 0 while no container is loaded.
        return container != null ? container.getLastRefreshTime() : 0;
    }

    public static boolean isLoaded()
    {
        return holder != null && holder.getContainer() != null;
    }

    public static boolean isLoadFinished()
    {
        return loadFinished;
    }

    public static boolean getBoolean(final String key)
    {
        final Container container = getContainer();

        // Returns false while no container is loaded, and otherwise the container's value for the
        // key.
        return container != null && container.getBoolean(key);
    }

    public static double getDouble(final String key)
    {
        final Container container = getContainer();

        return container != null ? container.getDouble(key) : 0d;
    }

    public static float getFloat(final String key)
    {
        return (float) getDouble(key);
    }

    public static int getInt(final String key)
    {
        // Narrows the long by truncation, so 4,294,967,297 becomes 1.
        return (int) getLong(key);
    }

    public static long getLong(final String key)
    {
        final Container container = getContainer();

        return container != null ? container.getLong(key) : 0;
    }

    public static String getString(final String key)
    {
        final Container container = getContainer();

        return container != null ? container.getString(key) : null;
    }

    public static void whenLoaded(final ResultCallback<ContainerHolder> callback)
    {
        // With a holder present, the callback runs at once on the caller's thread. Otherwise it is
        // stored and invoked later by ContainerLoadCallback, or by load's exception path with
        // null.
        if (holder != null)
            callback.onResult(holder);
        else
            TagContainerManager.callback = callback;
    }

    /**
     * Load the GTM container.
     * <p>
     * Uses {@link TagManager} and waits at most 2 seconds for a result.
     * </p>
     *
     * @param context Context
     * @see TagManager
     */
    public static void load(final Context context)
    {
        try
        {
            final TagManager tm = TagManager.getInstance(context);
            final PendingResult<ContainerHolder> pendingResult = tm
                    .loadContainerPreferFresh("GTM-XXXXXX", R.raw.gtm_default_container);

            // A result that does not arrive within 2 seconds reaches ContainerLoadCallback as an
            // unsuccessful status, which takes the failure branch.
            pendingResult.setResultCallback(new ContainerLoadCallback(), 2, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            // An exception while requesting the container is handled like a failed load: no
            // holder, callback gets null, and loading is marked finished.
            holder = null;

            if (callback != null)
                callback.onResult(null);

            loadFinished = true;
        }
    }

    public static void clearCallback()
    {
        callback = null;
    }

    public static void scheduleRefresh(ContainerHolder containerHolder)
    {
        // ContainerLoadCallback invokes the stored callback right after this returns, so that
        // callback can run before the background task has set holder.
        AsyncTask.execute(new ContainerRefreshTask(containerHolder));
    }

    public static ContainerHolder setHolder(ContainerHolder containerHolder)
    {
        holder = containerHolder;

        return holder;
    }

    public static boolean setLoadFinished(boolean loadFinished)
    {
        TagContainerManager.loadFinished = loadFinished;

        return TagContainerManager.loadFinished;
    }
}
