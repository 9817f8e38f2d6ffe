/*
 * Registry listener that only holds a reference to the FAQ send activity; it declares no methods
 * of its own.
 */
package app.feedback.post;

import app.listeners.ListenerRegistry;

import com.torletro.powerdirector.feedback.FAQSendFeedbackActivity;

public class FaqSendCallback implements ListenerRegistry.Listener {
    public FaqSendCallback(FAQSendFeedbackActivity activity) {
        this.activity = activity;
    }

    public final FAQSendFeedbackActivity activity;
}
