/*
 * Makes the confirm activity's progress holder visible as soon as the dialog this listener is
 * attached to appears.
 */
package app.gdpr;

import android.content.DialogInterface;
import android.view.View;

import com.torletro.clgdpr.GDPRConfirmActivity;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public final GDPRConfirmActivity activity;

    public DialogShowListener(GDPRConfirmActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onShow(DialogInterface dialog){
        activity.progressHolder.setVisibility(View.VISIBLE);
    }
}
