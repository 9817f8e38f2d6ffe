package core.base.editor.feedback;

import app.feedback.post.ManagedTask;

import com.torletro.powerdirector.feedback.NetworkFeedback;

/** Reads the feedback server's reply into a FeedbackResult (null for an unreadable reply). */
public class FeedbackResultTask extends ManagedTask<String, Void, NetworkFeedback.FeedbackResult> {
    @Override
    public NetworkFeedback.FeedbackResult compute(String reply) {
        return BaseResponse.parse(reply, NetworkFeedback.FeedbackResult.class);
    }
}
