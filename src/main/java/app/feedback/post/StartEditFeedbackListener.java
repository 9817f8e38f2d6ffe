/*
 * Opens the edit feedback screen from the FAQ activity, handing over the project info under a
 * fixed extra key and starting it for a result.
 */
package app.feedback.post;

import android.content.Intent;
import android.view.View;

import app.project.ui.ClipInfo;

import com.torletro.powerdirector.feedback.EditFeedbackActivity;
import com.torletro.powerdirector.feedback.FAQSendFeedbackActivity;

public class StartEditFeedbackListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, EditFeedbackActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", projectInfo);
        // When the editor finishes, the activity's onActivityResult receives 48159 as the request
        // code, which tells this launch apart from others.
        activity.startActivityForResult(intent, 48159);
    }

    public StartEditFeedbackListener(FAQSendFeedbackActivity activity, ClipInfo projectInfo) {
        this.activity = activity;
        this.projectInfo = projectInfo;
    }

    public final FAQSendFeedbackActivity activity;
    public final ClipInfo projectInfo;
}
