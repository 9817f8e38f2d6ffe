/*
 * Receives the Mailer result for a CrashReportSender. A failure prints its stack trace and a
 * success writes a debug log line.
 */
package app.produce;

import android.util.Log;

import app.support.mail.Mailer;

public class ReportCallback implements Mailer.Callback
{
    public final CrashReportSender reporter;
    public ReportCallback(CrashReportSender reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onSuccess() {
        Log.d("Send Error Report", "success");
    }
}
