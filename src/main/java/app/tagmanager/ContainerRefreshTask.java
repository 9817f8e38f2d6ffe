/*
 * Runs on AsyncTask's shared executor. It publishes the loaded holder through setHolder and then
 * asks it to refresh, so getters read this holder from then on.
 */
package app.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Task executed in the background that refreshes GTM data.
 */
public class ContainerRefreshTask implements Runnable
{
    public final ContainerHolder containerHolder;

    public ContainerRefreshTask(ContainerHolder containerHolder)
    {
        this.containerHolder = containerHolder;
    }

    @Override
    public void run()
    {
        TagContainerManager.setHolder(containerHolder);
        TagContainerManager.getHolder().refresh();
    }
}
