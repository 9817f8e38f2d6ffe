// Stand-in for Google Tag Manager: there is no server here, so a container always comes from the default
// container resource the code names, a JSON object of values by key.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class TagManager {
    private static TagManager instance;

    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The result arrives on the main thread: the default container, or a failure when it can't be read. */
    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        ContainerHolder holder;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject values = new JSONObject(bytes.toString("UTF-8"));
            holder = new ContainerHolder(Status.RESULT_SUCCESS, new Container(values));
        } catch (Exception e) {
            holder = new ContainerHolder(new Status(CommonStatusCodes.ERROR, e.toString()), null);
        }
        return PendingResults.immediatePendingResult(holder);
    }
}
