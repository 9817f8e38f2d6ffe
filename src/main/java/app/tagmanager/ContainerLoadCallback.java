package app.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Callback to act on a {@link ContainerHolder} result.
 */
public class ContainerLoadCallback implements ResultCallback<ContainerHolder>
{
    @Override
    public void onResult(ContainerHolder containerHolder)
    {
        // Both branches hand a result to any pending whenLoaded callback, then mark loading
        // finished; on failure that callback gets null, so it must handle a missing holder.
        if (!containerHolder.getStatus().isSuccess())
        {
            Log.e("GTMContainerManager", "GTM failure loading container");

            // Fetch missed results
            if (TagContainerManager.getCallback() != null)
                TagContainerManager.getCallback().onResult(null);

            // Mark end of load process
            TagContainerManager.setLoadFinished(true);
        }
        else
        {
            TagContainerManager.scheduleRefresh(containerHolder);

            // Fetch missed results
            if (TagContainerManager.getCallback() != null)
                TagContainerManager.getCallback().onResult(containerHolder);

            // Mark end of load process
            TagContainerManager.setLoadFinished(true);
        }
    }
}
