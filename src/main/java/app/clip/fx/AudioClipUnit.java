/*
 * Drives the audio track of the timeline: it builds AudioClip units from library items, binds each
 * clip view's title and waveform strip, and logs analytics for trims and moves. Binding registers
 * the clip's title TextView in waveformViews under the clip's file path. It then submits a
 * waveform retrieval and stores the returned future as a tag on the thumbnail host, and
 * ThumbnailLoadListener and the tasks it posts later read that same tag and map. Unbinding, which
 * recycle delegates to, removes the title from the map and cancels the stored future.
 */
package app.clip.fx;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.iap.FlurryAnalytics;
import app.editor.items.AudioUnit;
import app.editor.items.LibraryUnit;
import app.editor.items.SoundClipUnit;
import app.editor.items.VideoItem;
import app.editor.preview2.EditorPanel;
import app.timeline.command.CommandGroup;
import app.ui.dialog.ZoomController;
import app.waveform.WaveFormLoader;
import app.waveform.WaveFormRequest;
import app.timeline.AudioClip;
import app.timeline.MediaClip;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;
import com.torletro.powerdirector.widget.TLClipView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class AudioClipUnit extends TimelineTrack {
    /**
     * Maps a file path to the title TextViews bound to it; bindAudioView adds to it,
     * unbindAudioView removes from it, and ClearWaveformErrorTask nulls a path's entry.
     */
    public Map<String, List<TextView>> waveformViews;
    public static final String LOG_TAG = "U";

    /**
     * Registers the track as "audio" with the audio trim icon, takes the panel's text-view map,
     * and drops the layout's placeholder item view if one is present.
     */
    public AudioClipUnit(EditorActivity activity, EditorPanel timeline, int timelineIndex, ZoomController scaler, View layer) {
        super(activity, timeline, "audio", timelineIndex, scaler, layer, R.drawable.icon_btn_trim_audio);
        waveformViews = timeline.getTextViewMap();

        // Remove the placeholder item view from the track layout
        View dummyItemView = contentLayout.findViewById(R.id.track_dummy_item_view);
        if (dummyItemView != null) {
            contentLayout.removeView(dummyItemView);
        }
    }

    /**
     * Static access for the posted runnables, which reach the map through a
     * ThumbnailLoadListener's owner.
     */
    public static Map<String, List<TextView>> getWaveformViews(AudioClipUnit unit) {
        return unit.waveformViews;
    }

    @Override
    public void bindView(final View view) {
        bindAudioView(view);
    }

    @Override
    public void refreshEffectView(View view) {

    }

    /**
     * True only when the view holds an AudioClip, has a thumbnail host, and that host's stored
     * future has finished; bindAudioView uses it to decide whether an earlier load can be reused.
     */
    public final boolean hasThumbnailTask(View view) {
        AudioClip audio = (AudioClip) getUnit(view);
        if (audio == null) {
            return false;
        }

        LinearLayout thumbnailHost = (LinearLayout) view.findViewById(R.id.item_view_thumbnail_host);
        if (thumbnailHost == null) {
            return false;
        }

        Future<?> task = (Future<?>) thumbnailHost.getTag(R.id.timeline_unit_visualizer_task);
        if (task == null) {
            return false;
        }

        return task.isDone();
    }

    /**
     * Picks a quality, returns early when the host already matches, otherwise sets the title and
     * either submits a waveform request for an existing file or shows the highlight background.
     */
    public final void bindAudioView(View view) {
        final AudioClip audio = (AudioClip) getUnit(view);
        if (audio == null) {
            //No clip in view
            return;
        }
        final TLClipThumbnailHostView thumbnailHost = (TLClipThumbnailHostView) view.findViewById(R.id.item_view_thumbnail_host);
        // The description ends with the file name, or with nothing for an empty path; e.g.
        // dir/a.mp3 gives "[AID]TimeLineAudio_a.mp3".
        thumbnailHost.setContentDescription("[AID]TimeLineAudio_" + (StringUtils.isEmpty(audio.getPath()) ? "" : new File(audio.getPath()).getName()));

        // These two values feed both the host's stored times and the request, so the reuse check
        // below keys on them.
        final long inTimeMs = audio.getDuration();
        final long outTimeMs = audio.getStartTime();

        WaveFormRequest.Quality quality;
        double currentZoomLevel = scaler.getZoomRatio();
        // Ratios above 8.0 give HIGH, 0.5 up to and including 8.0 give NORMAL, and below 0.5 give
        // LOW; e.g. 8.0 gives NORMAL and 0.25 gives LOW.
        if (8.0 < currentZoomLevel) {
            quality = WaveFormRequest.Quality.HIGH;
        } else if (0.5 <= currentZoomLevel) {
            quality = WaveFormRequest.Quality.NORMAL;
        } else {
            quality = WaveFormRequest.Quality.LOW;
        }

        // Reuse needs matching times, matching quality and a finished future; a running or missing
        // future forces a new request even for identical times.
        if (inTimeMs == thumbnailHost.getInTimeUs() && outTimeMs == thumbnailHost.getOutTimeUs()
                && hasThumbnailTask(view) && quality == thumbnailHost.getTag(R.id.timeline_unit_visualizer_quality)) {
            //Same clip view data.
            return;
        }

        // Stored before any request is sent, so these values are kept even when the duplicate
        // check below returns early.
        thumbnailHost.setInTimeUs(inTimeMs);
        thumbnailHost.setOutTimeUs(outTimeMs);
        thumbnailHost.setTag(R.id.timeline_unit_visualizer_quality, quality);

        final TextView text = (TextView) view.findViewById(R.id.item_view_title);
        String clipName = getMediaTitle(audio);
        text.setText(clipName);

        File clipFile = (audio.getPath() == null) ? null : new File(audio.getPath());
        if (clipFile != null && clipFile.exists()) {
            final String key = audio.getPath();
            // One list per path is shared by every view of that file, so a single error can reach
            // all their titles.
            List<TextView> textViews = waveformViews.get(key);
            if (null == textViews) {
                textViews = new ArrayList<TextView>();
            }

            // A title already registered for this path gets no second request; the host keeps its
            // current future tag.
            if (textViews.contains(text)) {
                Log.d(LOG_TAG, "Omit sending waveform request for splitting audio");
                return;
            }

            textViews.add(text);
            waveformViews.put(key, textViews);

            WaveFormRequest request = new WaveFormRequest(
                    audio.getPath(),
                    inTimeMs,
                    outTimeMs,
                    audio.getOriginalDuration(),
                    quality, new ThumbnailLoadListener(this, key, clipName, thumbnailHost));
            Future<Boolean> task = WaveFormLoader.getInstance().submitRetrieval(request);

            // Keeping the future on the host lets hasThumbnailTask test it, the submit tasks
            // replace it, and unbindAudioView cancel it.
            thumbnailHost.setTag(R.id.timeline_unit_visualizer_task, task);
        } else {
            if (thumbnailHost.getBackground() != HIGHLIGHT_DRAWABLE) {
                thumbnailHost.setBackground(HIGHLIGHT_DRAWABLE);
            }
        }
    }

    /**
     * Reverses bindAudioView: removes the title from the path's list, cancels the stored future
     * with interruption and clears the tag, then empties the host's background and child views.
     */
    public final void unbindAudioView(View view) {
        final AudioClip audio = (AudioClip) getUnit(view);
        if (audio == null) {
            //No clip in view
            return;
        }
        final LinearLayout thumbnailHost = (LinearLayout) view.findViewById(R.id.item_view_thumbnail_host);
        if (thumbnailHost == null) return;

        final TextView text = (TextView) view.findViewById(R.id.item_view_title);
        String key = audio.getPath();
        List<TextView> textViews = waveformViews.get(key);

        if (textViews != null && textViews.contains(text)) {
            textViews.remove(text);
            waveformViews.put(key, textViews);
        }

        Future<?> task = (Future<?>) thumbnailHost.getTag(R.id.timeline_unit_visualizer_task);
        if (task != null) {
            task.cancel(true);
            thumbnailHost.setTag(R.id.timeline_unit_visualizer_task, null);
        }

        thumbnailHost.setBackground(null);
        thumbnailHost.removeAllViews();
    }

    @Override
    public void recycle(View itemView) {
        unbindAudioView(itemView);
    }

    /**
     * Sets the media title only for MediaItem units, but for every unit stretches the title to
     * full height with zero top and bottom margins; the layout params must be RelativeLayout
     * params.
     */
    @Override
    public void bindTitleText(MediaClip unit, TextView text) {
        if (unit instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) unit;
            text.setText(getMediaTitle(mediaItem));
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        text.setLayoutParams(layoutParams);
    }

    /**
     * Builds an AudioClip spanning inTimeUs to outTimeUs and copies path, mime type and original
     * duration from AudioUnit, SoundClipUnit or VideoItem; any other library type leaves those
     * fields unset.
     */
    @Override
    public MediaClip createUnit(LibraryUnit unit, long inTimeUs, long outTimeUs) {
        AudioClip audio = new AudioClip(null);
        audio.setInTimeUs(inTimeUs);
        audio.setOutTimeUs(outTimeUs);

        if (unit instanceof AudioUnit) {
            AudioUnit audioUnit = (AudioUnit) unit;
            audio.setFilePath(audioUnit.getThumbnailName());
            audio.setMimeType(audioUnit.getSubtitle());
            audio.setOriginalDuration(audioUnit.getDuration());
        } else if (unit instanceof SoundClipUnit) {
            SoundClipUnit soundClipUnit = (SoundClipUnit) unit;
            audio.setFilePath(soundClipUnit.getClipFile().getPath());
            audio.setMimeType(soundClipUnit.getClipName());
            audio.setOriginalDuration(soundClipUnit.getDuration());
        } else if (unit instanceof VideoItem){
            VideoItem videoClipUnit = (VideoItem) unit;
            audio.setFilePath(videoClipUnit.getThumbnailName());
            audio.setMimeType(videoClipUnit.getSubtitle());
            audio.setOriginalDuration(videoClipUnit.getDuration());
        }

        return audio;
    }

    @Override
    public TrimState createState() {
        return new LockedTrackState(this);
    }

    /**
     * True only for a non-null view tagged with a TrackClip whose timeline clip passes isMusic;
     * any missing link gives false.
     */
    @Override
    public boolean isTrackUnit(View view) {
        if (view == null) return false;

        TrackClip trackClip = (TrackClip)view.getTag(R.id.timeline_unit);
        if(trackClip == null) return false;

        MediaClip clip = trackClip.getTimelineClip();
        if(clip == null) return false;

        return MediaTypeChecks.isMusic(clip);
    }

    @Override
    public void onViewRemoved(View itemView) {
        itemView.setBackgroundResource(R.drawable.icon_material_item_audio_border);
    }

    /**
     * Logs a trim event only for ACTION_TRIM on a TLClipView; other actions and views are ignored.
     */
    @Override
    public void onUnitChanged(CommandGroup cmd, Action act, View view) {
        if (view instanceof TLClipView) {
            switch (act) {
                case ACTION_TRIM: {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("media_type", "music");
                    FlurryAnalytics.logEventWithParams("edit_trim_media", params);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Logs a reorder event for ACTION_MOVE whatever the view.
     */
    @Override
    public void onUnitInserted(CommandGroup cmd, Action act, View view, int index) {
        switch (act) {
            case ACTION_MOVE: {
                Map<String, String> params = new HashMap<String, String>();
                params.put("media_type", "music");
                FlurryAnalytics.logEventWithParams("edit_timeline_change_order", params);
                break;
            }
            default:
                break;
        }
    }
    /** Adds a library item (a recorded voice) as a unit from startTime to endTime and returns its view. */
    public View updateFadeDuration(LibraryUnit item, long startTime, long endTime) {
        TrackClip unit = new TrackClip();
        // The clip's own times run from zero to the take's length, while the TrackClip holds the
        // absolute span; e.g. start 5,000,000 and end 8,000,000 give a 0 to 3,000,000 clip placed
        // at 5,000,000.
        unit.setTimelineClip(createUnit(item, 0L, endTime - startTime));
        unit.setBeginUs(startTime);
        unit.setEndUs(endTime);
        TLClipView view = createClipView(this);
        view.setTag(R.id.timeline_unit, unit);
        int index = 0;
        // Stops at the first child that has no time range or starts at or after startTime, or at
        // the end of the layout.
        while (index < contentLayout.getChildCount() && getTimeRange(contentLayout.getChildAt(index)) != null
                && getTimeRange(contentLayout.getChildAt(index))[0] < startTime) {
            index++;
        }
        CommandGroup group = new CommandGroup();
        group.add(new UnselectCommand(this));
        // A take that begins after the track's units keeps its place behind a blank, as a drop there does.
        long gapUs = startTime - (index > 0 ? getTimeRange(contentLayout.getChildAt(index - 1))[1] : 0L);
        // The gap runs from the previous child's end (element 1 of its range), or from zero at
        // index 0. For example, a previous end of 4,000,000 and a start of 5,000,000 give a
        // 1,000,000 blank, while an overlap gives no blank.
        if (gapUs > 0) {
            // Post-increment: the blank takes the found slot and the new view goes right after it.
            addBlankCommand(this, group, Action.ACTION_ADD, gapUs, index++);
        }
        group.add(new AddViewCommand(this, index, view));
        // Unselect, the optional blank and the add are committed in one group.
        commit(group);
        return view;
    }
}
