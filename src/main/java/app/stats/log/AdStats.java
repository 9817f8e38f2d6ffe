/*
 * Collects ad, content-download and CPU-architecture events into static in-memory records for
 * on-screen display. post wraps an event in an EventTask for App.runOnMainThread, and that task
 * hands it to defaultListener, a LogListener. LogListener updates adStatsMap, contentStatsMap or
 * osArchStats and then forwards the event to the optional listener. All of this state is static
 * and shared, so every poster feeds the same counters.
 */
package app.stats.log;

import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.torletro.powerdirector.App;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdStats {
    public static final String TAG = "d";

    /**
     * Optional secondary receiver that LogListener calls after its counters are updated. While it
     * is null, nothing is forwarded.
     */
    public static Listener listener;
    /**
     * The receiver EventTask always invokes, whatever setListener has installed.
     */
    public static Listener defaultListener = new LogListener();

    public static String getTag() {
        return TAG;
    }

    public static Listener getListener() {
        return listener;
    }

    public static Listener getDefaultListener() {
        return defaultListener;
    }

    public static class StatsEvent {
        public enum EventType {
            AD_REQUEST,
            AD_FILL,
            AD_ERROR,
            AD_CLICK,
            UPDATE_OSD,
            CONTENT_CLICK_DOWNLOAD,
            CONTENT_DOWNLOADED,
            CONTENT_START_DOWNLOAD,
            OS_ARCH_DETECTION
        }

        /**
         * LogListener picks the branch from the first non-empty field, checked in the order adId,
         * contentId, osArch.
         */
        public EventType type;
        public String adId;
        /**
         * Copied into AdCounter.limitReached on every ad event, so the latest value wins.
         */
        public boolean limited;
        public String contentId;
        public String osArch;
    }

    public interface Listener {
        public void onEvent(Object event);
    }

    /**
     * The event is not processed on the caller's stack; it is wrapped in an EventTask and given to
     * App.runOnMainThread.
     */
    public static void post(final StatsEvent event) {
        App.runOnMainThread(new EventTask(event));
    }

    public static class AdCounter {
        public String adId;
        public int requests;
        public int fills;
        public int errors;
        public int clicks;
        public boolean limitReached;

        public TextView textView;

        /**
         * Only the four AD_ types change a counter; content and os-arch types leave it as is.
         */
        public void count(final AdStats.StatsEvent.EventType type) {
            switch (type) {
                case AD_REQUEST:
                    requests++;
                    break;
                case AD_CLICK:
                    clicks++;
                    break;
                case AD_FILL:
                    fills++;
                    break;
                case AD_ERROR:
                    errors++;
                    break;
            }
        }

        /**
         * Does nothing until a TextView is attached. The ARGB color 0x64000000 is black at alpha
         * 100/255. Example text: "id\nRequest: 3  Fill: 2  Error: 1  Click: 0 limit3000: false".
         */
        public void display() {
            if (textView != null) {
                String statsText = String.format("%s\nRequest: %d  Fill: %d  Error: %d  Click: %d limit3000: %s",
                        adId, requests, fills, errors, clicks, limitReached ? "true":"false");
                textView.setText(statsText);
                textView.setBackgroundColor(0x64000000);
            }
        }
    }

    public static class ContentRecord {
        public String contentId;
        public int clicks;            // user clicks download button
        public int starts;            // download is started successfully
        public int downloads;         // download is finished

        public ContentRecord(final String contentId) {
            this.contentId = contentId;
            this.clicks = 0;
            this.starts = 0;
            this.downloads = 0;
        }

        public void incrementClicks() {
            clicks++;
        }

        public void incrementStarts() {
            starts++;
        }

        public void incrementDownloads() {
            downloads++;
        }

        /**
         * Appends one timestamped line per call to content_log.txt under the external-storage
         * PowerDirector folder. An IOException is only logged, and the line is still returned when
         * the threshold is met.
         */
        public String writeLog() {
            String backupContent = null;

            String log = (
                    DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()) + " " +
                    "ID:" + contentId + ", " +
                    "click:" + clicks + ", " +
                    "start:" + starts + ", " +
                    "downloaded:" + downloads + " " +
                    "[content info]"
            );
            try (FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory() + "/PowerDirector/content_log.txt", true);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(log);
                bw.newLine();
            } catch (IOException e) {
                Log.e(AdStats.getTag(), e.toString());
            }

            // Only record valid download records
            if (downloads >= 2) {
                // First CONTENT_DOWNLOADED gives downloads 1 and returns null, while the second
                // gives 2 and returns the line, as does every later call.
                backupContent = log;
            }

            return backupContent;
        }
    }

    public static class ContentStats extends AdCounter {
        public ArrayList<String> lines = new ArrayList<>();

        /**
         * Records live in the static contentStatsMap, not in this instance, and are created on the
         * first event for a contentId. writeLog runs for every type, so each call adds a file
         * line.
         */
        public void count(final AdStats.StatsEvent.EventType type, final String contentId) {
            ContentRecord record;

            if (contentStatsMap.containsKey(contentId)) {
                record = contentStatsMap.get(contentId);
            } else {
                record = new ContentRecord(contentId);
                contentStatsMap.put(contentId, record);
            }

            switch (type) {
                case CONTENT_CLICK_DOWNLOAD:
                    record.incrementClicks();
                    break;
                case CONTENT_DOWNLOADED:
                    record.incrementDownloads();
                    break;
                case CONTENT_START_DOWNLOAD:
                    record.incrementStarts();
                    break;
            }

            String backupLine = record.writeLog();
            if (backupLine != null) {
                // Inserting at index 0 keeps the newest line first.
                lines.add(0, backupLine);
            }

            // Keep the latest 6 records
            while (lines.size() > 6) {
                // Removing from the tail drops the oldest lines first.
                lines.remove(lines.size()-1);
            }
        }

        /**
         * Joins the kept lines newest first with newlines and shows them in red.
         */
        public void display() {
            if (textView != null && lines != null) {
                String text = "";
                for (int i=0; i<lines.size(); ++i) {
                    if (i !=  0) {
                        text += "\n";
                    }

                    text += lines.get(i);
                }

                textView.setText(text);
                textView.setTextColor(Color.RED);
            }
        }

        // Ad counters are not used for content records
        @Override
        public void count(final AdStats.StatsEvent.EventType type) {
        }
    }

    /***
     * Records os.arch reported by OS_ARCH_DETECTION events
     */
    public static class OsArchStats extends AdCounter {
        public String osArch = null;

        /**
         * Only OS_ARCH_DETECTION with a non-empty value replaces the stored arch. Null or empty
         * input keeps the previous value.
         */
        public void recordOsArch(final AdStats.StatsEvent.EventType type, final String osArch) {
            switch (type) {
                case OS_ARCH_DETECTION:
                    if (osArch != null && !osArch.isEmpty()) {
                        this.osArch = osArch;
                    }
                    break;
            }
        }

        public void display() {
            // Shows nothing until an arch has been recorded.
            if (osArch != null && !osArch.isEmpty()) {
                textView.setText("os.arch: " + osArch);
            }
        }

        // Ad counters are not used for os.arch records
        @Override
        public void count(final AdStats.StatsEvent.EventType type) {
        }
    }

    /**
     * Single shared instance written by LogListener's os-arch branch.
     */
    public static OsArchStats osArchStats = new OsArchStats();

    /**
     * Insertion-ordered and keyed by adId. It also holds one ContentStats under
     * "CONTENT_INFO_OSD".
     */
    public static Map<String, AdCounter> adStatsMap = new LinkedHashMap<>();
    public static Map<String, ContentRecord> contentStatsMap = new LinkedHashMap<>();

    public static void setListener(Listener l) {
        listener = l;
    }
}
