/*
 * Receives a list of clip entries and, unless the list is null, empty or made only of hidden
 * entries, hands a reversed copy to the cloud project screen for upload; otherwise it shows a
 * not-found toast.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

import app.diagnostics.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudProjectListTask extends AsyncCallback<List<ClipInfo>, Void> {

    public final CloudProjectActivity activity;

    public CloudProjectListTask(CloudProjectActivity cloudProjectActivity) {
        this.activity = cloudProjectActivity;
    }

    @Override
    public void onComplete(List<ClipInfo> result) {
        // Counts the hidden entries; when this equals the list size, nothing visible is left.
        int projectCount = 0;
        if (result != null && result.size() > 0) {
            for (ClipInfo clipInfo : result) {
                if (clipInfo.isHidden()) {
                    projectCount++;
                }
            }
        }
        if (result == null || result.size() <= 0 || result.size() == projectCount) {
            App.showShortToast(R.string.google_drive_project_not_found);
            return;
        }
        // The list is copied before reversing, so the caller's list keeps its order; e.g. [a, b,
        // c] is uploaded as [c, b, a].
        List arrayList = new ArrayList(result);
        Collections.reverse(arrayList);
        CloudProjectActivity.uploadProjects(this.activity, arrayList);
    }

    @Override
    public void onError(Void param) {
    }
}
