package mail.smtp;

import android.text.TextUtils;

import g.a.h_2;
import g.b.L;
import g.b.P;
import g.b.b.f_2;
import g.b.b.i_2;
import g.b.b.j_2;
import g.b.b.k_2;
import g.b.m;
import g.b.n;
import g.b.r;
import g.b.t;
import g.b.x;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Properties;

/**
 * One instance keeps one shared multipart; attachments added with addAttachment go out with the
 * next send.
 */
public class GmailSender extends g.b.c_2 {
    public String password;
    public final String smtpHost = "smtp.gmail.com";
    public String username;
    public L mailer;
    public t content;

    static {
        // Runs once at class load, so the provider is registered before any instance connects.
        Security.addProvider(new HarmonyJsseProvider());
    }

    /**
     * The ssl flag only picks the factory for mailer; both get the same properties and this
     * object, whose getPasswordAuthentication returns the stored credentials.
     */
    public GmailSender(final String username, final String password, final boolean ssl) {
        this.username = username;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", smtpHost);
        props.put("mail.smtp.auth", "true");
        // Port 465 uses TLS from the first byte, so the socket factory port must match and
        // fallback stays off to forbid a plain socket retry.
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // Closing does not wait for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        mailer = ssl ? L.a(props, this) : L.b(props, this);
        content = new k_2();
    }

    /**
     * Synchronized because a call may append a part to the shared content field.
     */
    public synchronized void send(String subject, String body, String senderEmail, String senderName,
                                  String toEmail, String ccEmail, String bccEmail, String contentType)
        throws r, UnsupportedEncodingException {
        j_2 message = new j_2(mailer);
        if (TextUtils.isEmpty(senderName))
            message.setFrom(new f_2(senderEmail));
        else
            message.setFrom(new f_2(senderEmail, senderName));
        message.setSubject(subject);
        // Bytes use the platform default charset, so body must not be null; a null contentType is
        // reported as application/octet-stream.
        message.setDataHandler(new g.a.f_2(new ByteArrayDataSource(body.getBytes(), contentType)));
        if (content.b() > 0 || "text/html".equalsIgnoreCase(contentType)) {
            i_2 messageBodyPart = new i_2();
            messageBodyPart.setText(body);
            content.a(messageBodyPart);
            message.setContent(content);
            if ("text/html".equalsIgnoreCase(contentType)) {
                messageBodyPart.setHeader("Content-Type", contentType);
                message.saveChanges();
            }
        } else {
            message.setText(body);
        }

        // Null or empty skips this recipient field; the same rule holds for cc and bcc.
        if (!TextUtils.isEmpty(toEmail)) {
            // Only a comma after the first character marks a list; a leading comma goes through as
            // one address.
            if (toEmail.indexOf(',') > 0)
                message.setRecipients(n.a_2.a, f_2.parse(toEmail));
            else
                message.setRecipient(n.a_2.a, new f_2(toEmail));
        }

        if (!TextUtils.isEmpty(ccEmail)) {
            if (ccEmail.indexOf(',') > 0)
                message.setRecipients(n.a_2.b, f_2.parse(ccEmail));
            else
                message.setRecipient(n.a_2.b, new f_2(ccEmail));
        }

        if (!TextUtils.isEmpty(bccEmail)) {
            if (bccEmail.indexOf(',') > 0)
                message.setRecipients(n.a_2.c, f_2.parse(bccEmail));
            else
                message.setRecipient(n.a_2.c, new f_2(bccEmail));
        }

        P.send(message);
    }

    @Override
    public x getPasswordAuthentication() {
        return new x(username, password);
    }

    public void addAttachment(String filename) throws m {
        i_2 messageBodyPart = new i_2();
        h_2 source = new g.a.j_2(filename);
        messageBodyPart.setDataHandler(new g.a.f_2(source));
        messageBodyPart.setFileName(source.getName());
        content.a(messageBodyPart);
    }

    public class ByteArrayDataSource implements h_2 {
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
    }
}
