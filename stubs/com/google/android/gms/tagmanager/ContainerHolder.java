// Stand-in for Google Tag Manager's ContainerHolder: the result of a container load.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result, Releasable {
    private final Status status;
    private Container container;

    ContainerHolder(Status status, Container container) {
        this.status = status;
        this.container = container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** Null once released, or when the load failed. */
    public Container getContainer() {
        return container;
    }

    /** There is no server to fetch a fresher container from, so the held one stays. */
    public void refresh() {
    }

    @Override
    public void release() {
        container = null;
    }
}
