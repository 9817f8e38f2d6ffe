/*
 * Collects diagnostics for a failed export and hands them to a mail app through a share intent.
 * sendReport writes a device-info file and, through buildClipLog, a clip log into the cache
 * folder, then adds the project file from external storage. Each of these is attached only if it
 * exists and can be read. buildClipLog walks two timeline tracks and, for media files, calls
 * probeFormats to list the container and each track's format. The header, detail and footer passed
 * to the constructor form the message body, one per line.
 */
package app.produce;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.torletro.media.CLMediaFormat;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.diagnostics.DeviceInfoReport;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import app.produce.profile.ProduceProfile;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.codec.MediaTrackReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Build and send error report for investigating the exception of export project.
 */
public class ErrorReportSender {
    /**
     * Tag for the warning logged when probeFormats fails.
     */
    public static final String logTag = "c.d.k.h.a";

    /**
     * Source of the clips listed by buildClipLog; when it is null, no clip log is written.
     */
    public final TimelineEditor timeline;
    public final String projectName;
    /**
     * Written as the first line of the clip log; when it is null, no clip log is written.
     */
    public final ProduceProfile profile;
    public final String header;
    public final String detail;
    public final String footer;

    public ErrorReportSender(TimelineEditor timeline, String projectName, ProduceProfile profile, String header, String detail, String footer) {
        this.timeline = timeline;
        this.projectName = projectName;
        this.profile = profile;
        this.header = header;
        this.detail = detail;
        this.footer = footer;
    }

    /**
     * Attachments are added to uriList in a fixed order: device info, clip log, project file. A
     * missing file is skipped and the send still goes ahead.
     */
    public void sendReport(Activity activity) {
        final File reportFolder = FileUtils.getCacheDirectory(activity.getApplicationContext());
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        // device info report
        File brandFile = DeviceInfoReport.writeAllInfo(reportFolder);
        if (brandFile != null && brandFile.exists() && brandFile.canRead()) {
            uriList.add(Uri.fromFile(brandFile));
        }

        // clip info
        File clipInfoFile = buildClipLog(reportFolder);
        if (clipInfoFile != null && clipInfoFile.exists() && clipInfoFile.canRead()) {
            uriList.add(Uri.fromFile(clipInfoFile));
        }

        // project file
        File parent = new File(Environment.getExternalStorageDirectory(), "PowerDirector" + File.separator + "projects");
        // The project file is looked up under PowerDirector/projects on external storage, using
        // projectName as the file name unchanged.
        File projectFile = new File(parent, projectName);
        if (projectFile.exists() && projectFile.canRead()) {
            uriList.add(Uri.fromFile(projectFile));
        }

        // ACTION_SEND_MULTIPLE is used because EXTRA_STREAM carries a list of Uris, and that list
        // may be empty if no file qualified.
        Intent sendMobj = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendMobj.setType("text/plain");
        sendMobj.putExtra(Intent.EXTRA_EMAIL, new String[]{"support-inbox@vendor.example"});
        sendMobj.putExtra(Intent.EXTRA_SUBJECT, "[PowerDirector Mobile][Android][Produce] error report");
        sendMobj.putExtra(Intent.EXTRA_TEXT, header + "\n" + detail + "\n" + footer);
        sendMobj.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

        // Prefer a mail app when one is installed.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendMobj, 0);
        // Each candidate activity is printed to standard output. The first one whose package
        // contains "mail" or "android.gm" is pinned with setPackage, and the loop stops there.
        for (ResolveInfo ri : resInfo) {
            System.out.println("================= activity package:" + ri.activityInfo.packageName);
            System.out.println("================= activity name:" + ri.activityInfo.name);
            if (ri.activityInfo.packageName.contains("mail") || ri.activityInfo.packageName.contains("android.gm")) {
                sendMobj.setPackage(ri.activityInfo.packageName);
                break;
            }
        }
        // The chooser is shown in either case. With a pinned package it offers only that app;
        // otherwise it offers every handler of the intent.
        activity.startActivity(Intent.createChooser(sendMobj, App.getResString(R.string.email_error_report_via)));
    }

    /**
     * Returns the log file it wrote, or null when the folder, timeline or profile is missing.
     * sendReport checks that the file exists before attaching it.
     */
    public final File buildClipLog(File reportFolder) {
        if (reportFolder == null || timeline == null || profile == null) {
            return null;
        }

        List<String> lines = new ArrayList<String>();
        lines.add("Output Profile: " + profile.toString());
        // Only two tracks are listed, in this order: the index from getFirstIndex, then the id
        // from getAudioId(0). Each gets its own section header.
        Integer[] trackIds = {TimelineEditor.getFirstIndex(), TimelineEditor.getAudioId(0)};

        for (int trackId : trackIds) {
            lines.add("====== Track[" + trackId + "] ======");
            ArrayList<String> localLines = new ArrayList<String>();
            int clipCount = timeline.getEffectCount(trackId);

            for (int i = 0; i < clipCount; i++) {
                TrackClip effect = timeline.getEffect(trackId, i);
                // Null or invalid entries are skipped, so the clip index printed later can have
                // gaps.
                if (effect == null || !effect.isValid()) {
                    continue;
                }

                // The begin time is in microseconds and is divided by 1000 before formatting; for
                // example, 2,500,000 us becomes 2500 ms.
                String timeCode = StringUtils.formatTime(effect.getBeginUs() / 1000L);
                MediaClip clip = effect.getTimelineClip();
                // localLines is reused for every clip. Clearing it here stops the previous clip's
                // detail lines from being written again.
                localLines.clear();
                String path = null;

                // The branches are tried in order, so a clip that passes more than one check is
                // logged by the first match. This branch logs the clip's own size and MIME type,
                // then the size that BitmapFactory reads from the file.
                if (MediaTypeChecks.hasVideoFlag(clip)) {
                    Clip c = (Clip) clip;
                    localLines.add("  > clip: " + c.getWidth() + "x" + c.getHeight() + ", " + c.getMimeType());
                    path = c.getPath();

                    if (path != null) {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile fills outWidth, outHeight
                            // and outMimeType without decoding pixels. If it cannot decode the
                            // file, the width and height are set to -1.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opts);
                            localLines.add("  > opts: " + opts.outWidth + "x" + opts.outHeight + ", " + opts.outMimeType);
                        } catch (Exception ex) {
                            // A failure is written into the log as a line instead of stopping the
                            // report.
                            localLines.add("  ! Exception: " + ex.getLocalizedMessage());
                        }
                    }
                } else if (MediaTypeChecks.hasPip(clip)) {
                    Clip c = (Clip) clip;

                    // Color clips write their line straight into lines and no path is read for
                    // them. The continue below therefore also skips the file-not-found check.
                    if (c.getCanvas() != null) {
                        lines.add(i + "[" + timeCode + "] " + "Color clip: " + c.getCanvas().backgroundColor);
                    } else {
                        lines.add(i + "[" + timeCode + "] " + "Color clip: N/A");
                    }

                    continue;
                } else if (MediaTypeChecks.isClipVideo(clip)) {
                    // Video and music clips list their file's tracks through probeFormats, which
                    // adds nothing when the file is missing.
                    path = ((Clip)clip).getPath();
                    localLines.addAll(probeFormats(path));
                } else if (MediaTypeChecks.isMusic(clip)) {
                    path = ((AudioClip) clip).getPath();
                    localLines.addAll(probeFormats(path));
                } else {
                    // Any other clip type is logged through its toString and skips the path check.
                    lines.add(i + "[" + timeCode + "] " + "Unrecognized timeline clip: " + clip);
                    continue;
                }

                // A null or missing path adds a note after any detail lines. For a missing video
                // or music file, this note is the only detail line.
                if (path == null || !new File(path).exists()) {
                    localLines.add("  ! File not found");
                }

                // Each clip's heading is its index, start time and path, followed by its detail
                // lines; for example, index 3 with path p gives "3[<time>] p".
                lines.add(i + "[" + timeCode + "] " + path);
                lines.addAll(localLines);
            }
        }

        // The file name includes the current time in milliseconds, so each report writes a new
        // file.
        File logFile = new File(reportFolder, "ClipInfo_" + System.currentTimeMillis() + ".log");
        FileUtils.writeLines(logFile, false, lines.toArray(new String[lines.size()]));
        return logFile;
    }

    /**
     * Returns one line for the container and one line per track. The list is empty when the path
     * is null or the file does not exist.
     */
    public final ArrayList<String> probeFormats(String path) {
        ArrayList<String> lines = new ArrayList<String>();

        if (path != null && new File(path).exists()) {
            try {
                MediaTrackReader reader = new MediaTrackReader(path);
                lines.add("  * container: " + reader.getContainerName());
                MediaFormat[] formats = reader.getTrackFormats(path);

                for (int i = 0; i < formats.length; i++) {
                    MediaFormat format = formats[i];
                    // Missing keys fall back to "N/A" for the MIME type and 0 for duration, width,
                    // height, sample rate and channel count, so a partial format still produces a
                    // line.
                    String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : "N/A";
                    long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

                    // CLMediaFormat decides whether a track is video or audio; any other track is
                    // listed by its MIME type only.
                    if (CLMediaFormat.isVideo(format)) {
                        int width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
                        int height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
                        lines.add("  > track[" + i + "] Video: " + width + "x" + height + ", " + mime + ", " + durationUs + "us");
                    } else if (CLMediaFormat.isAudio(format)) {
                        int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
                        int channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
                        lines.add("  > track[" + i + "] Audio: " + sampleRate + "Hz, " + channelCount + " channel, " + durationUs + "us");
                    } else {
                        lines.add("  > track[" + i + "] Unrecognized media format MIME: " + mime);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the track loop. Lines already added are kept, and the error
                // message is appended after them.
                Log.w(logTag, "Cannot get AV format", e);
                lines.add("  ! Exception: " + e.getLocalizedMessage());
            }
        }

        return lines;
    }
}
