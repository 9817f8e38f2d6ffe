/*
 * onCreate reads the feedback config, text, email and image uris from the launching intent and
 * shows them. A send starts from the top bar's right button. onRightBtnClick builds a
 * FeedbackRequest, shows the progress dialog and calls NetworkFeedback.send, whose chain ends in
 * ResultCallback. ResultCallback closes the progress, then either finishes the page with RESULT_OK
 * or shows a failure dialog. progressDialog holds the shown progress and is exposed through static
 * accessors.
 */
package com.torletro.powerdirector.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.feedback.post.CloseProgressTask;
import app.feedback.post.FeedbackActivity;
import app.feedback.post.ManagedTask;
import app.feedback.post.PostImageWidget;
import app.feedback.post.ShowProgressTask;
import core.base.editor.feedback.FeedbackSender;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

/**
 * Shows the feedback form read-only (text, email, images) and posts it from the top bar's right
 * button behind a progress dialog. Once the server answers OK the page finishes with RESULT_OK.
 */
public class PreviewFeedbackActivity extends FeedbackActivity {
    public Dialog progressDialog = null;
    public NetworkFeedback.FeedbackConfig feedbackConfig;
    public String description;
    public String email;

    public static Dialog getProgressDialog(PreviewFeedbackActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(PreviewFeedbackActivity activity, Dialog dialog) {
        activity.progressDialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_feedback);
        // A missing extra leaves feedbackConfig null, and then the send button returns without
        // doing anything.
        feedbackConfig = (NetworkFeedback.FeedbackConfig) getIntent().getSerializableExtra("FeedbackConfig");
        description = getIntent().getStringExtra(FeedbackSender.EXTRA_DESCRIPTION);
        email = getIntent().getStringExtra(FeedbackSender.EXTRA_EMAIL);

        setTopBarTitle(R.string.send_feedback);
        // The right button is the back arrow turned round (flag bit 0): forward, i.e. send.
        getTopBarFragment().applyButtonFlags(-469762048 | 1,
                R.drawable.bc_image_selector_top_bar_btn_back, R.drawable.bc_image_selector_top_bar_btn_back);

        ((TextView) findViewById(R.id.preview_feedback_text)).setText(description);
        ((TextView) findViewById(R.id.preview_feedback_email)).setText(email);
        ArrayList<Uri> images = getIntent().getParcelableArrayListExtra(FeedbackSender.EXTRA_IMAGES);
        ViewGroup imagePanel = (ViewGroup) findViewById(R.id.preview_feedback_image_panel);
        // With no image list no widgets are added. Otherwise each uri gets its own widget, whose
        // view is added to the panel before its image is set.
        if (images != null) {
            for (Uri image : images) {
                PostImageWidget widget = new PostImageWidget(this, true);
                imagePanel.addView(widget.onCreateView(LayoutInflater.from(this), imagePanel, null));
                widget.setImage(image, false);
            }
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        if (feedbackConfig == null)
            return;
        NetworkFeedback.FeedbackRequest request = new NetworkFeedback.FeedbackRequest(feedbackConfig);
        request.description = description;
        request.contactEmail = email;
        // The project name comes from the config's projectId, not from the intent.
        request.projectName = feedbackConfig.projectId;

        // The progress is shown before the send starts, so ResultCallback closes it whichever way
        // the answer goes.
        runOnUiThread(new ShowProgressTask(this, null, R.string.bc_feedback_sending, null, null));
        // chainCallback attaches ResultCallback to the result chain that send returns.
        NetworkFeedback.send(feedbackConfig.endpointUrl, request, this)
                .chainCallback(new ResultCallback(this));
    }

    /** Ends the chain: closes the progress, then leaves on OK or tells of the failure. */
    public static class ResultCallback extends ManagedTask.CallbackTask<NetworkFeedback.FeedbackResult> {
        public final PreviewFeedbackActivity activity;

        public ResultCallback(PreviewFeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void setErrorCode(int errorCode) {
            // The error code is recorded by super first. The null result then sends control down
            // the failure path of onResult.
            super.setErrorCode(errorCode);
            onResult(null);
        }

        @Override
        public void onResult(NetworkFeedback.FeedbackResult result) {
            // Closing first means the progress is gone in both branches.
            new CloseProgressTask(activity).run();
            // Only a non-null result whose status equals STATUS_OK counts as sent. Any other
            // status, or the null that setErrorCode passes, shows the failure dialog and leaves
            // the page open.
            if (result != null && NetworkFeedback.FeedbackResult.STATUS_OK.equals(result.status)) {
                App.showShortToast(App.getStringRes(R.string.bc_feedback_sent));
                // RESULT_OK tells the launching activity that the feedback went out.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                activity.showDialog(App.getStringRes(R.string.bc_feedback_send_failed),
                        App.getStringRes(R.string.app_name));
            }
        }
    }
}
