/*
 * Mails a crash report about the PiP video detection task through the Mailer builder. sendReport
 * writes a device-info file into the cache folder and attaches it. It then sets the sender,
 * recipient, CC, subject and body, and registers a ReportCallback to receive the send result.
 */
package app.produce;

import android.content.Context;

import java.io.File;

import app.diagnostics.DeviceInfoReport;
import app.diagnostics.FileUtils;
import app.support.mail.Mailer;

/**
 * Send crash report by mail.
 */
public class CrashReportSender {
    public static final String logTag = ErrorReportSender.class.getName();
    /**
     * Built when the object is created, by passing an encoded literal through decodeChars.
     */
    public String recipient = new String(decodeChars("wkeb312:183:"));
    public final String detail;

    public CrashReportSender(String detail) {
        this.detail = detail;
    }
    public void sendReport(Context ctx) {
        final File reportFolder = FileUtils.getCacheDirectory(ctx.getApplicationContext());

        // device info report
        File brandFile = DeviceInfoReport.writeAllInfo(reportFolder);
        Mailer.Builder builder = Mailer.create(ctx);
        builder.setFrom("sender@mail.example");
        builder.setTo(recipient);
        builder.setMimeType("text/plain");
        builder.setCc("support-inbox@vendor.example");
        builder.setSubject("[PowerDirector Mobile][Android][PiPVideoDetectionTask] error report");
        builder.setAttachments(new String[]{brandFile.getAbsolutePath()});
        // The body has three lines: a fixed reason line, a fixed description line, and then the
        // detail given to the constructor.
        builder.setBody("Reason: PiPVideoDetectionTask ERROR" + "\n" + "Detail: During the PiPVideoDetectionTask, the app was crashed." + "\n" + detail);
        builder.setCallback(new ReportCallback(this));
        builder.send();
    }

    // Shifts every character down by one.
    public final char[] decodeChars(String chars) {
        char[] decoded = new char[chars.length()];
        for(int i = 0; i < chars.length(); ++i){
            // Each char code is lowered by one and the output has the same length as the input;
            // for example "bc" becomes "ab".
            int now = chars.charAt(i);
            now = now - 1;
            decoded[i] = (char)now;
        }
        return decoded;
    }
}
