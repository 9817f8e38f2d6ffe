/*
 * Defines the data passed to a feedback upload and the call that starts it. FeedbackConfig is
 * Serializable so it can travel as an intent extra, and FeedbackRequest copies the fields it needs
 * from a config and reads attachment file info. send links the upload into a chain of tasks and
 * returns the final result task to the caller.
 */
package com.torletro.powerdirector.feedback;

import android.app.Activity;

import core.base.editor.feedback.BaseResponse;
import core.base.editor.feedback.FeedbackResultTask;
import app.feedback.post.FileInfoReader;
import app.feedback.post.ManagedTask;
import core.base.editor.feedback.SendFeedbackTask;
import core.base.editor.feedback.TaskFactory;
import app.marker.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

public class NetworkFeedback {
    
    public static class FeedbackRequest {
        public String productName;
        public String productVersion;
        public String osInfo;
        public String deviceInfo;
        public String appVersion;
        public String buildInfo;
        
        public String contactName;
        public String contactEmail;

        public String description;

        public String projectName;
        public String extraInfo;
        public String appLocale;
        public String logPath;
        public String deviceModel;
        public String osVersion;
        public String subject;
        
        public ArrayList<FileInfoReader.FileInfo> attachments;

        /**
         * A null config leaves every field null. Fields this constructor does not copy, such as
         * description and subject, stay null until set elsewhere.
         */
        public FeedbackRequest(FeedbackConfig config) {
            if (config == null)
                return;

            this.productName = config.productName;
            this.productVersion = config.productVersion;

            // osInfo takes the config's deviceInfo value; deviceInfo on the request itself is not
            // set here.
            this.osInfo = config.deviceInfo;
            this.contactName = config.contactName;
            this.contactEmail = config.contactEmail;
            this.appLocale = config.appLocale;

            // Only created when paths exist, so attachments is null when no paths are given. It
            // gets one FileInfo per path, in path order.
            if (config.attachmentPaths != null) {
                this.attachments = new ArrayList<>();
                for (String path : config.attachmentPaths) {
                    FileInfoReader.FileInfo fileInfo = FileInfoReader.readFileInfo(path, null);
                    this.attachments.add(fileInfo);
                }
            }
        }
    }

    public static class FeedbackConfig implements Serializable {
        public static final long serialVersionUID = 1L;

        public String endpointUrl;
        public String productName;
        public String productVersion;
        public String deviceInfo;
        public String contactName;
        public String contactEmail;
        public String appLocale;
        public String projectId;
        public ArrayList<String> attachmentPaths;
    }

    /**
     * status holds the server's status text, which can be compared with STATUS_OK or STATUS_ERROR.
     */
    public static class FeedbackResult extends BaseResponse {
        public static final String STATUS_OK = "OK";
        public static final String STATUS_ERROR = "Error";
        
        @JsonField
        public String status;
    }

    /**
     * Builds the chain: an executor task from TaskFactory, then SendFeedbackTask, then a task
     * bound to the activity, then FeedbackResultTask. Reusing task drops the reference to the
     * first link, so the returned FeedbackResultTask is the caller's only handle on the chain.
     */
    public static ManagedTask<?, ?, FeedbackResult> send(String endpointUrl, FeedbackRequest request, Activity activity) {
        ManagedTask task = TaskFactory.create(TaskFactory.DEFAULT_EXECUTOR);
        SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(endpointUrl, request);
        task.chainNext(sendFeedbackTask);

        task = TaskFactory.forActivity(activity);
        sendFeedbackTask.chainNext(task);

        FeedbackResultTask feedbackResultTask = new FeedbackResultTask();
        task.chainNext(feedbackResultTask);

        return feedbackResultTask;
    }
}
