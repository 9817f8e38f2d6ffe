/*
 * Builds a mail step by step and sends it on a new thread named "Mailer". The outcome goes to an
 * optional callback. The thread reads the builder's fields when it runs, and looks up the sender
 * password by resource name. It attaches each file, calls the SMTP sender, then reports success,
 * or reports any exception from those steps as an error.
 */
package app.support.mail;

import android.content.Context;

import mail.smtp.GmailSender;

/**
 * Sends a report mail over SMTP (GmailSender) on a background thread. The sender's password is
 * the string resource MAIL_SENDER_PASSWORD; without it the callback hears an error.
 */
public class Mailer {
    /**
     * Both methods run on the mail thread, not the caller's. An exception anywhere in the run,
     * including the missing-password case, is passed to onError.
     */
    public interface Callback {
        void onError(Exception e);

        void onSuccess();
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String from;
        private String to;
        private String cc;
        /**
         * With these defaults, parts that are never set go out as plain text with an empty
         * subject, an empty body and no attachments.
         */
        private String mimeType = "text/plain";
        private String subject = "";
        private String body = "";
        private String[] attachments = new String[0];
        private Callback callback;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setFrom(String from) { this.from = from; return this; }

        public Builder setTo(String to) { this.to = to; return this; }

        public Builder setCc(String cc) { this.cc = cc; return this; }

        public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }

        public Builder setSubject(String subject) { this.subject = subject; return this; }

        public Builder setBody(String body) { this.body = body; return this; }

        /**
         * Each entry is passed to the sender as a file path, one addAttachment call per entry, in
         * array order. A null array makes the loop in send throw, and that reaches onError.
         */
        public Builder setAttachments(String[] attachments) { this.attachments = attachments; return this; }

        public Builder setCallback(Callback callback) { this.callback = callback; return this; }

        /**
         * Returns at once. Because the callback runs off the main thread, any view update it makes
         * has to be posted to that thread.
         */
        public void send() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getIdentifier resolves the name at run time and returns 0 when the app
                        // defines no such string, which the next check turns into an error.
                        int id = context.getResources().getIdentifier("MAIL_SENDER_PASSWORD", "string", context.getPackageName());
                        if (id == 0) {
                            throw new IllegalStateException("No mail sender account");
                        }
                        GmailSender sender = new GmailSender(from, context.getString(id), true);
                        for (String file : attachments) {
                            sender.addAttachment(file);
                        }
                        sender.send(subject, body, from, null, to, cc, null, mimeType);
                        // Success is reported only after sender.send has returned without
                        // throwing.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                }
            }, "Mailer").start();
        }
    }
}
