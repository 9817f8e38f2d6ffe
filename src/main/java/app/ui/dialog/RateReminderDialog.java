/*
 * Decides whether to ask the user to rate the app and builds that dialog. The decision is driven
 * by a two-line file on external storage, where the first line is an open counter and the second
 * is the time of the last ask in milliseconds.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.os.Environment;

import app.diagnostics.FileUtils;
import app.iap.ProductionPrefs;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.List;

public class RateReminderDialog extends ConfirmDialog {
    public static final File RATE_DATE_FILE = new File(Environment.getExternalStorageDirectory(),
            "PowerDirector" + File.separator + ".rateDate.info");

    public static void saveRateData(String[] data) {
        writeRateData(data);
    }

    public static void writeRateData(String[] data) {
        FileUtils.writeLines(RATE_DATE_FILE, false, data);
    }

    public static File getRateDateFile() {
        return RATE_DATE_FILE;
    }

    public static boolean shouldShowRateReminder() {
        // A tag-container value of "false" turns the reminder off entirely.
        if ("false".equals(TagContainerManager.getString("isEnableRemindRating"))) {
            return false;
        }

        final long remindInterval_1st = 14 * 24 * 60 * 60 * 1000L; //14 days
        final long failDate = new ProductionPrefs().getLatestProduceFailDate();
        final long now = System.currentTimeMillis();
        // Within 14 days (1,209,600,000 ms) of the latest failed production, the reminder is never
        // shown.
        if(now - failDate < remindInterval_1st) return false;

        // The first check only creates the file with the counter at 1 and the ask time at 0.
        if(!RATE_DATE_FILE.exists()) {
            saveRateData(new String[] {"1", "0"});
            return false;
        }
        List<String> rateDate = FileUtils.readLines(RATE_DATE_FILE);
        long appOpenTimes = 0;
        long lastAskDate = 0;
        try {
            // The stored counter is read and incremented. A short or non-numeric file is deleted
            // and both values stay 0, so the code below rewrites it as "0","0".
            appOpenTimes = Long.parseLong(rateDate.get(0)) + 1;
            lastAskDate = Long.parseLong(rateDate.get(1));
        } catch (IndexOutOfBoundsException e) {
            RATE_DATE_FILE.delete();
        } catch (NumberFormatException e) {
            RATE_DATE_FILE.delete();
        }
        final int appOpenMinTimes = 3;
        // Example: with "1","0" stored, the count becomes 2, is saved, and the result is false. On
        // the next call it reaches 3 and is not written back, and because the ask time 0 is more
        // than 90 days (7,776,000,000 ms) ago, the result is true.
        if (appOpenTimes < appOpenMinTimes) {
            saveRateData(new String[] {appOpenTimes + "", "0"});
            return false;
        }

        final long remindInterval_2nd = 3 * 30 * 24 * 60 * 60 * 1000L; //90 days
        return (now - lastAskDate >= remindInterval_2nd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setTitle(getString(R.string.remind_rating_title));
        setContent(getString(R.string.remind_rating_des));
        // "Rate us" is wired to RateLaterClickListener and "done that" to
        // RateDismissClickListener, and there is no third button.
        setButtonTextRes(R.string.rate_us, R.string.done_that, null, null);
        setButtons(new RateLaterClickListener(RateReminderDialog.this),
                new RateDismissClickListener(RateReminderDialog.this),
                null, null);
    }
}
