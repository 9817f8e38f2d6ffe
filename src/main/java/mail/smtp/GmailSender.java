/*
 * Sends mail through Gmail's SMTP server using the stored username and password. Each instance
 * holds a JavaMail session that asks this object for credentials, plus a pending multipart that
 * addAttachment fills. send builds one message from a subject, a body and comma-separated
 * recipient lists, adds the pending parts and delivers it with Transport.send. Attachments must be
 * added before the send they belong to, because send replaces the pending multipart afterwards.
 * The static initializer registers HarmonyJsseProvider as a security provider when the class
 * loads.
 */
package mail.smtp;

import android.text.TextUtils;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Properties;

public class GmailSender extends Authenticator {
    public String password;
    public final String smtpHost = "smtp.gmail.com";
    public String username;
    public Session mailer;
    /**
     * Parts queued by addAttachment for the next send; after using them, send swaps in an empty
     * multipart.
     */
    public Multipart content;

    static {
        Security.addProvider(new HarmonyJsseProvider());
    }

    /**
     * Each instance gets its own mailer session with these properties and this object, whose
     * getPasswordAuthentication returns the stored credentials.
     */
    public GmailSender(final String username, final String password, final boolean ssl) {
        this.username = username;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", smtpHost);
        props.put("mail.smtp.auth", "true");
        // Port 465 with an SSL socket factory opens an implicit TLS connection, and fallback false
        // forbids retrying over a plain socket.
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // quitwait false lets the transport close without waiting for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        // Passing this as the authenticator makes the session call getPasswordAuthentication when
        // smtp.auth requires a login.
        mailer = Session.getInstance(props, this);
        content = new MimeMultipart();
    }

    public synchronized void send(String subject, String body, String senderEmail, String senderName,
                                  String toEmail, String ccEmail, String bccEmail, String contentType)
        throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = new MimeMessage(mailer);
        // An empty sender name gives a bare address. Otherwise the two-argument form adds a
        // display name, and it can throw UnsupportedEncodingException.
        if (TextUtils.isEmpty(senderName))
            message.setFrom(new InternetAddress(senderEmail));
        else
            message.setFrom(new InternetAddress(senderEmail, senderName));
        message.setSubject(subject);
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(body.getBytes(), contentType)));
        // A multipart is used whenever attachments are pending or the body is HTML; a plain-text
        // body with no attachments is sent as simple text.
        if (content.getCount() > 0 || "text/html".equalsIgnoreCase(contentType)) {
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            // The body part is added after any attachments, so it comes last in the multipart.
            content.addBodyPart(messageBodyPart);
            message.setContent(content);
            content = new MimeMultipart();
            if ("text/html".equalsIgnoreCase(contentType)) {
                // This header overrides the text/plain type that setText gave the part, and
                // saveChanges updates the message headers to match.
                messageBodyPart.setHeader("Content-Type", contentType);
                message.saveChanges();
            }
        } else {
            message.setText(body);
        }

        if (!TextUtils.isEmpty(toEmail)) {
            // A comma after the first character means several addresses, so two addresses joined
            // by a comma are parsed into a list; a single address uses the one-recipient form.
            if (toEmail.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
        }

        if (!TextUtils.isEmpty(ccEmail)) {
            if (ccEmail.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccEmail));
            else
                message.setRecipient(Message.RecipientType.CC, new InternetAddress(ccEmail));
        }

        if (!TextUtils.isEmpty(bccEmail)) {
            if (bccEmail.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccEmail));
            else
                message.setRecipient(Message.RecipientType.BCC, new InternetAddress(bccEmail));
        }

        // Transport.send opens the connection, logs in through this object and throws
        // MessagingException on failure.
        Transport.send(message);
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

    public void addAttachment(String filename) throws MessagingException {
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(filename);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(source.getName());
        content.addBodyPart(messageBodyPart);
    }

    /**
     * Serves the body bytes to the DataHandler; getContentType falls back to
     * application/octet-stream when no type was given.
     */
    public class ByteArrayDataSource implements DataSource {
        public byte[] data;
        public String contentType;

        public ByteArrayDataSource(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        @Override
        public String getContentType() {
            if (contentType == null)
                return "application/octet-stream";
            else
                return contentType;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        // The body is only read when the message is written out.
        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("ByteArrayDataSource is read-only");
        }
    }
}
