/*
 * Holds a project's tracks and turns them into render and audio lists, using one track layout for
 * the whole process. Slot 0 is the main video track (type 1), then pipCount overlay tracks (type
 * 2), then audioCount audio tracks (type 4), plus one extra slot at pipCount + audioCount + 1. The
 * static init call fixes that layout and its id lists, so it must run before any editor is built;
 * create does this. Loading parses JSON into trackList, then rebuildTracks fills empty slots,
 * moves clips onto tracks of the right type and counts large video clips. Render calls pass each
 * track through builder to make a Movie, and toJson removes the extra slot before writing.
 */
package app.timeline;

import android.text.TextUtils;

import app.audio.AudioFx;
import app.diagnostics.IoUtils;
import app.effect.serial.EffectSerializer;
import app.effect.serial.TrackDeserializer;
import app.media.Group;
import app.media.Layer;
import app.media.MediaStream;
import app.media.Movie;
import app.media.TimedEffect;
import glfx.param.Effect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TimelineEditor {
    /**
     * Makes the Group for a track from a per-kind factory; both the render list and the audio list
     * are built through it.
     */
    public final EffectListFactory builder;
    /**
     * The project being edited; initTracks sets it and loadFromFile replaces it, so a reference
     * held elsewhere can point at an old project.
     */
    public Project trackList;
    /**
     * Pixel size handed to every overlay factory in buildRenderList; setViewSize sets both, and
     * they stay 0 until it is called.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Counters for large video Clip items and large MediaClip2 items, as judged by isLargeVideo;
     * atomic, so updates from several threads are not lost.
     */
    public AtomicInteger videoEffectCount = new AtomicInteger(0);
    public AtomicInteger imageEffectCount = new AtomicInteger(0);

    /**
     * Track indices of the overlay tracks, ascending from 1 to pipCount; static, so every editor
     * in the process shares them.
     */
    public static final ArrayList<Integer> pipIds = new ArrayList<>();

    /**
     * Track indices of the audio tracks, which follow the overlay ones: pipCount + 1 to pipCount +
     * audioCount.
     */
    public static final ArrayList<Integer> audioIds = new ArrayList<>();
    public static int pipCount;
    public static int audioCount;

    /**
     * Set by the first init call; later init calls return at once and keep the first layout.
     */
    public static boolean initialized;

    /**
     * After the first call, init ignores its arguments, so every editor uses the counts that were
     * given first.
     */
    public static TimelineEditor create(int pipCount, int audioCount) {
        TimelineEditor.init(pipCount, audioCount);
        return new TimelineEditor();
    }

    /**
     * The one extra slot just past the audio tracks. With 2 overlay and 3 audio tracks it is 2 + 3
     * + 1 = 6, while the audio tracks sit at 3, 4 and 5.
     */
    public static int getLastTrackIndex() {
        return pipCount + audioCount + 1;
    }

    /**
     * Example: init(2, 3) gives pipIds [1, 2] and audioIds [3, 4, 5]. Synchronized on the class,
     * so two first calls cannot both build the lists.
     */
    public static synchronized void init(int pipCount, int audioCount) {
        if (TimelineEditor.initialized) {
            return;
        }
        app.timeline.TimelineEditor.pipCount = pipCount;
        app.timeline.TimelineEditor.audioCount = audioCount;
        pipIds.clear();
        for (int i = 0; i < app.timeline.TimelineEditor.pipCount; i += 1) {
            pipIds.add(i + 1);
        }
        audioIds.clear();
        for (int i = 0; i < app.timeline.TimelineEditor.audioCount; i += 1) {
            audioIds.add(pipCount + i + 1);
        }
        app.timeline.TimelineEditor.initialized = true;

    }

    /**
     * Compares against the first and last id only, which works because init builds the ids as one
     * ascending run. Gives false before init and when no overlay tracks are configured.
     */
    public static boolean isPipIndex(int index) {
        if (pipIds.isEmpty()) {
            return false;
        }
        return index >= pipIds.get(0) && index <= pipIds.get(pipIds.size() - 1);
    }

    public static boolean isAudioIndex(int index) {
        // no audio case
        if (audioIds.isEmpty()) {
            return false;
        }
        return index >= audioIds.get(0) && index <= audioIds.get(audioIds.size() - 1);
    }

    public static int getAudioCount() {
        return audioCount;
    }

    public static int getPipCount() {
        return pipCount;
    }

    public static int getFirstIndex() {
        return 0;
    }

    /**
     * Maps a zero-based overlay position to its track index and gives -1 past the end instead of
     * throwing. This lets buildRenderList ask for positions 0 to 8 whatever pipCount is; it then
     * passes -1 to trackList.getTrack.
     */
    public static int getPipId(int index) {
        try {
            return pipIds.get(index);
        } catch (IndexOutOfBoundsException ae) {
            return -1;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static int getAudioId(int index) {
        try {
            return audioIds.get(index);
        } catch (IndexOutOfBoundsException ae) {
            return -1;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Relies on init having run, since initTracks reads the static counts.
     */
    public TimelineEditor() {
        builder = new EffectListFactory();
        initTracks();
    }

    /**
     * Builds an empty layout in the order the id lists expect: one type 1 track, a type 2 track
     * per overlay slot and a type 4 track per audio slot. The extra slot at getLastTrackIndex is
     * not created here; ensureMainTrack adds it. Always returns 0.
     */
    public final int initTracks() {
        trackList = new Project(getPipCount() + 1 + getAudioCount());
        trackList.addTrack(1);
        for (int i = 0; i < getPipCount(); i++) {
            trackList.addTrack(2);
        }
        for (int i = 0; i < getAudioCount(); i++) {
            trackList.addTrack(4);
        }
        return 0;
    }

    /**
     * Any failure in opening, parsing or rebuilding is caught and gives false, and the reader is
     * closed in every case. If parsing succeeds but rebuildTracks throws, trackList already holds
     * the parsed project.
     */
    public boolean loadFromFile(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // TrackDeserializer is registered for Track, so it builds each track in the JSON
            // instead of Gson's default reflection.
            trackList = new GsonBuilder()
                    .registerTypeAdapter(Track.class, new TrackDeserializer())
                    .create()
                    .fromJson(reader, Project.class);
            // Must follow parsing, since the saved layout may differ from the current counts and
            // the counters need the loaded clips.
            rebuildTracks();
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return true;
    }

    /**
     * Order matters: empty slots are filled, tracks are moved to match the layout, and only then
     * are clips counted, so counts come from tracks at their final indices. Only track 0 and the
     * overlay tracks are counted; audio tracks are skipped. The counters are added to here, not
     * reset.
     */
    public final void rebuildTracks() {
        ensureTracks();
        reorganizeTracks();
        updateCounts(trackList.getTrack(getFirstIndex()));
        for (int i = 0; i < getPipCount(); i++) {
            updateCounts(trackList.getTrack(getPipId(i)));
        }
    }

    /**
     * Puts a new type 2 track at index 3 and a new type 4 track at index 4 when those slots are
     * empty, before reorganizeTracks reads the list.
     */
    public final void ensureTracks() {
        if (trackList.getTrack(3) == null) {
            trackList.setTrack(3, new Track(2));
        }
        if (trackList.getTrack(4) == null) {
            trackList.setTrack(4, new Track(4));
        }
    }

    /**
     * Adds each valid clip to the counters; null entries and invalid ones, such as the fillers
     * addClips marks invalid, are skipped.
     */
    public final void updateCounts(Track track) {
        if (track == null) {
            return;
        }

        if (track.getClipCount() < 1) {
            return;
        }
        for (int i = 0; i < track.getClipCount(); i++) {
            TrackClip effect = track.getClip(i);
            if (effect != null && effect.isValid()) {
                incrementCount(effect.getTimelineClip());
            }
        }
    }

    /**
     * These project settings lock the editor instance, so they wait while toJson or a render build
     * is running.
     */
    public synchronized boolean isFirstTimeAddParticle() {
        return trackList.isFirstTimeAddParticle();
    }

    public synchronized void setFirstTimeAddParticle(boolean firstTimeAddParticle) {
        trackList.setFirstTimeAddParticle(firstTimeAddParticle);
    }

    public synchronized String setProjectName(String name) {
        return trackList.setProjectName(name);
    }

    public synchronized float getWaterMarkBottomMargin() {
        return trackList.getWaterMarkBottomMargin();
    }

    public synchronized float getWaterMarkRightMargin() {
        return trackList.getWaterMarkRightMargin();
    }

    public synchronized void setWaterMarkBottomMargin(float margin) {
        trackList.setWaterMarkBottomMargin(margin);
    }

    public synchronized void setWaterMarkRightMargin(float margin) {
        trackList.setWaterMarkRightMargin(margin);
    }

    /**
     * The extra slot is removed first so it is never written. The Effect adapter controls how
     * effects are written, and serializeSpecialFloatingPointValues lets NaN and infinite floats be
     * written where Gson would otherwise throw.
     */
    public synchronized String toJson() {
        trimTracks();
        EffectSerializer serializer = new EffectSerializer();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Effect.class, serializer)
                .serializeSpecialFloatingPointValues()
                .create();
        return gson.toJson(trackList);
    }

    /**
     * Removes only the track at getLastTrackIndex, and only when the list reaches past it. With 2
     * overlay and 3 audio tracks, a 7-track list drops index 6 and a 6-track list is left as it
     * is.
     */
    public void trimTracks() {
        if (trackList.getTrackCount() > getLastTrackIndex()) {
            trackList.removeTrack(getLastTrackIndex());
        }
    }

    public synchronized long getCurrentTime() {
        return trackList.getCountSave();
    }

    public synchronized long getVersion() {
        return trackList.nextSaveCount();
    }

    public void setVersion(long version) {
        this.trackList.setVersion(version);
    }

    /**
     * A missing track is ignored here, and getTrackVolume reads it as volume 0.
     */
    public void setTrackVolume(int trackIndex, float volume) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return;
        }
        track.setGain(volume);
    }

    public float getTrackVolume(int trackIndex) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return 0;
        }
        return track.getVolume();
    }


    /**
     * Full render: every track goes into buildRenderList, and the audio list uses each track's own
     * volume.
     */
    public synchronized Movie getRenderInfo() {
        MediaStream renderList = buildFullRenderList();
        MediaStream itemList = buildClipList(false);
        return new Movie(renderList, itemList);
    }

    /**
     * The scope picks which overlay track has its overlay flag off and which audio list goes with
     * it; see buildRenderListFor.
     */
    public synchronized Movie getRenderInfo(RenderScope scope) {
        MediaStream renderList = buildRenderList(scope);
        MediaStream itemList = buildRenderListFor(scope);
        return new Movie(renderList, itemList);
    }

    public final MediaStream buildFullRenderList() {
        return buildRenderList(RenderScope.ALL);
    }

    /**
     * Builds one Group per track in a fixed order: main video, then overlay positions 0 to 8, then
     * the extra slot. Tracks for which createEffectList returns null are left out. Returns null,
     * not an empty stream, when no Group was made.
     */
    public final MediaStream buildRenderList(RenderScope scope) {
        final ArrayList<Group> renderGroups = new ArrayList<>();

        Group group = builder.createEffectList(trackList.getTrack(getFirstIndex()),
                builder.createVideoFactory());
        if (group != null) {
            renderGroups.add(group);
        }

        // A VIDEO_WITHOUT_PIPn scope turns the flag off only for overlay position n - 1. Example:
        // VIDEO_WITHOUT_PIP1_EFFECT makes it false here for getPipId(0) and true for every later
        // position; ALL and VIDEO leave every flag on.
        boolean isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP1_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(0)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP2_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(1)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP3_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(2)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP4_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(3)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP5_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(4)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP6_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(5)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP7_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(6)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP8_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(7)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        isOverlayEnabled = scope != RenderScope.VIDEO_WITHOUT_PIP9_EFFECT;
        group = builder.createEffectList(trackList.getTrack(getPipId(8)), builder.createPipFactory(viewWidth, viewHeight, isOverlayEnabled));
        if (group != null) {
            renderGroups.add(group);
        }

        // The extra slot always has its overlay flag on, whatever the scope.
        group = builder.createEffectList(trackList.getTrack(getLastTrackIndex()), builder.createPipFactory(viewWidth, viewHeight, true));
        if (group != null) {
            renderGroups.add(group);
        }

        return renderGroups.size() > 0 ? new MediaStream(renderGroups) : null;
    }

    /**
     * Sets the layer's effect list to a new list holding one effect that spans from 0 to the
     * track's end. That effect carries the track volume, or volume 0 when renderImage is set. Does
     * nothing when the group or its layer is null.
     */
    public final void applyVolume(Track track, Group group, boolean renderImage) {
        Layer renderItem = null;
        if (group != null) {
            renderItem = group.getLayer();
        }
        if (renderItem != null) {
            List<TimedEffect> effectList = new ArrayList<>();
            TimedEffect layerEffect = new TimedEffect();
            layerEffect.setStartTime(0);
            layerEffect.setEndTime(track.getEndTimeUs());
            AudioFx audioParams = new AudioFx(renderImage ? 0 : track.getVolume(), -1, 0, -1, 0);
            layerEffect.setGlfxEffect(audioParams);
            effectList.add(layerEffect);
            renderItem.setEffects(effectList);
        }
    }

    public int getVideoEffectCount() {
        return videoEffectCount.intValue();
    }

    public int getImageEffectCount() {
        return imageEffectCount.intValue();
    }

    /**
     * Must stay paired with decrementCount so the counters return to their starting values. A Clip
     * goes to the video counter and any other large clip (a MediaClip2) goes to the image
     * counter.
     */
    public final void incrementCount(MediaClip clip) {
        // Clips that fail isLargeVideo leave both counters unchanged.
        if (isLargeVideo(clip)) {
            if (clip instanceof Clip) {
                videoEffectCount.incrementAndGet();
            } else {
                imageEffectCount.incrementAndGet();
            }
        }
    }

    /**
     * Must receive a clip that was counted, so each counter falls by the amount it rose.
     */
    public final void decrementCount(MediaClip clip) {
        if (isLargeVideo(clip)) {
            if (clip instanceof Clip) {
                videoEffectCount.decrementAndGet();
            } else {
                imageEffectCount.decrementAndGet();
            }
        }
    }

    /**
     * The clip kinds that belong on overlay tracks; classifyTrack, needsReorganize and
     * reorganizeTracks sort clips with it.
     */
    public final boolean isOverlayEffect(MediaClip clip) {
        return clip instanceof MediaClip2 || clip instanceof TextClip || clip instanceof ParticleClip;
    }

    /**
     * Returns true at the first overlay-kind clip and skips null entries. needsReorganize uses it
     * to reject an audio track that holds overlay clips.
     */
    public final boolean hasOverlayEffect(Track track) {
        for (int i = 0; i < track.getClipCount(); i++) {
            TrackClip effect = track.getClip(i);
            if (effect != null) {
                MediaClip clip = effect.getTimelineClip();
                if (clip != null && isOverlayEffect(clip)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first AudioClip; needsReorganize uses it to reject an overlay track that
     * holds audio.
     */
    public final boolean hasAudioClip(Track track) {
        for (int i = 0; i < track.getClipCount(); i++) {
            TrackClip effect = track.getClip(i);
            if (effect != null) {
                MediaClip clip = effect.getTimelineClip();
                if (clip != null && clip instanceof AudioClip) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only VIDEO MediaItems count. A Clip counts when its pixel count is above 1920*1088 =
     * 2,088,960, so 1920x1080 (2,073,600) does not count but 2560x1440 (3,686,400) does. A
     * MediaClip2 counts at any positive size.
     */
    public static boolean isLargeVideo(MediaClip clip) {
        if (!(clip instanceof MediaItem)) {
            return false;
        }
        MediaItem source = (MediaItem) clip;
        if (source.getType() != MediaItem.MediaType.VIDEO) {
            return false;
        }
        int pixelCount = source.getWidth() * source.getHeight();
        boolean isEffectClip = clip instanceof Clip && pixelCount > 1920 * 1088;
        boolean isPipClip = clip instanceof MediaClip2 && pixelCount > 0;
        return isEffectClip || isPipClip;
    }

    /**
     * Result of classifyTrack: which of overlay clips and audio clips a track holds.
     */
    public enum TrackContent {
        NO_EXIST,
        PIP_EXIST_ONLY,
        AUDIO_EXIST_ONLY,
        PIP_AUDIO_BOTH_EXIST,
    }

    // true when the tracks do not match the configured video, pip and audio layout
    public final boolean needsReorganize(Project project, int expectedPipCount, int expectedAudioCount) {
        // The count comes from the project argument while the per-slot checks read trackList;
        // reorganizeTracks passes trackList, so both are the same there. With 2 overlay and 1
        // audio track the layout must be [type 1, type 2, type 2, type 4], so a list that still
        // has the extra slot fails the count check.
        if (project.getTrackCount() != expectedPipCount + 1 + expectedAudioCount) {
            return true;
        }
        Track videoTrack = trackList.getTrack(0);
        if (videoTrack == null || videoTrack.getType() != 1) {
            return true;
        }
        for (int i = 1; i <= expectedPipCount; i++) {
            Track track = trackList.getTrack(i);
            if (track == null || track.getType() != 2 || hasAudioClip(track)) {
                return true;
            }
        }
        for (int i = 0; i < expectedAudioCount; i++) {
            Track track = trackList.getTrack(expectedPipCount + 1 + i);
            if (track == null || track.getType() != 4 || hasOverlayEffect(track)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each track is read once. The first type 1 track becomes the main track; later type 1 tracks
     * and tracks of any other type are not kept. Overlay tracks without audio and audio tracks
     * without overlay clips are kept as they are, up to the configured counts. A one-kind track of
     * the wrong type is copied into a new track of the right type, and a mixed track is split in
     * two. The list is then cleared and refilled slot by slot, kept tracks first.
     */
    public final void reorganizeTracks() {
        int expectedPipCount = getPipCount();
        int expectedAudioCount = getAudioCount();
        if (!needsReorganize(trackList, expectedPipCount, expectedAudioCount)) {
            // The version is set on both paths, so a loaded project ends with the same version
            // whether or not it was reorganized.
            trackList.setVersion(20180703);
            return;
        }

        ArrayList<Track> videoPipTracks = new ArrayList<>();
        ArrayList<Track> videoAudioTracks = new ArrayList<>();
        ArrayList<Track> out1AudioTracks = new ArrayList<>();
        ArrayList<Track> out1PipTracks = new ArrayList<>();

        Track videoTrack = null;
        for (int i = 0; i < trackList.getTrackCount(); i++) {
            Track track = trackList.getTrack(i);
            if (track == null) {
                continue;
            }

            if (track.getType() == 1 && videoTrack == null) {
                videoTrack = track;
            } else if (track.getType() == 2) {
                TrackContent content = classifyTrack(track);
                // Empty tracks count as overlay tracks here; any beyond expectedPipCount are not
                // kept.
                if (content == TrackContent.NO_EXIST || content == TrackContent.PIP_EXIST_ONLY) {
                    if (videoPipTracks.size() < expectedPipCount) {
                        videoPipTracks.add(track);
                    }
                } else if (content == TrackContent.AUDIO_EXIST_ONLY) {
                    // Audio-only track of the overlay type: its clips, at the same positions,
                    // together with its gain and valid flag, move to a new type 4 track.
                    Track audioTrack = new Track(4);
                    audioTrack.setGain(track.getVolume());
                    audioTrack.setValid(track.isValid());
                    for (int clipIndex = 0; clipIndex < track.getClipCount(); clipIndex++) {
                        audioTrack.insertClip(track.getClip(clipIndex), clipIndex);
                    }
                    out1AudioTracks.add(audioTrack);
                } else {
                    // Mixed track: overlay clips and audio clips go into separate lists in track
                    // order. Clips of other kinds and null entries are dropped, and addClips fills
                    // the gaps that each kind leaves.
                    ArrayList<TrackClip> pipClips = new ArrayList<>();
                    ArrayList<TrackClip> speakerClips = new ArrayList<>();
                    for (int clipIndex = 0; clipIndex < track.getClipCount(); clipIndex++) {
                        TrackClip trackClip = track.getClip(clipIndex);
                        if (trackClip == null) {
                            continue;
                        }
                        MediaClip clip = trackClip.getTimelineClip();
                        if (clip == null) {
                            continue;
                        }
                        if (isOverlayEffect(clip)) {
                            pipClips.add(trackClip);
                        } else if (clip instanceof AudioClip) {
                            speakerClips.add(trackClip);
                        }
                    }

                    Track overlayTrack = new Track(2);
                    overlayTrack.setGain( track.getVolume());
                    overlayTrack.setValid(track.isValid());
                    addClips(overlayTrack, pipClips);
                    out1PipTracks.add(overlayTrack);

                    Track audioTrack = new Track(4);
                    audioTrack.setGain(track.getVolume());
                    audioTrack.setValid(track.isValid());
                    addClips(audioTrack, speakerClips);
                    out1AudioTracks.add(audioTrack);
                }
            } else if (track.getType() == 4) {
                TrackContent content = classifyTrack(track);
                if (content == TrackContent.NO_EXIST || content == TrackContent.AUDIO_EXIST_ONLY) {
                    if (videoAudioTracks.size() < expectedAudioCount) {
                        videoAudioTracks.add(track);
                    }
                } else if (content == TrackContent.PIP_EXIST_ONLY) {
                    // Overlay-only track of the audio type, copied into a new type 2 track the
                    // same way as the audio-only case above.
                    Track overlayTrack = new Track(2);
                    overlayTrack.setGain(track.getVolume());
                    overlayTrack.setValid(track.isValid());
                    for (int clipIndex = 0; clipIndex < track.getClipCount(); clipIndex++) {
                        overlayTrack.insertClip(track.getClip(clipIndex), clipIndex);
                    }
                    out1PipTracks.add(overlayTrack);
                } else {
                    ArrayList<TrackClip> pipClips = new ArrayList<>();
                    ArrayList<TrackClip> speakerClips = new ArrayList<>();
                    for (int clipIndex = 0; clipIndex < track.getClipCount(); clipIndex++) {
                        TrackClip trackClip = track.getClip(clipIndex);
                        if (trackClip == null) {
                            continue;
                        }
                        MediaClip clip = trackClip.getTimelineClip();
                        if (clip == null) {
                            continue;
                        }
                        if (isOverlayEffect(clip)) {
                            pipClips.add(trackClip);
                        } else if (clip instanceof AudioClip) {
                            speakerClips.add(trackClip);
                        }
                    }

                    Track overlayTrack = new Track(2);
                    overlayTrack.setGain(track.getVolume());
                    overlayTrack.setValid(track.isValid());
                    addClips(overlayTrack, pipClips);
                    out1PipTracks.add(overlayTrack);

                    Track audioTrack = new Track(4);
                    audioTrack.setGain(track.getVolume());
                    audioTrack.setValid(track.isValid());
                    addClips(audioTrack, speakerClips);
                    out1AudioTracks.add(audioTrack);
                }
            }
        }

        // Clears the list fully so slot indices start again from 0.
        while (trackList.getTrackCount() > 0) {
            trackList.removeTrack(0);
        }

        // Slot 0 always exists; it stays a new empty type 1 track when no video track was found.
        trackList.addTrack(1);
        if (videoTrack != null) {
            trackList.setTrack(0, videoTrack);
        }

        // Example with 2 overlay slots: kept tracks [A] and converted tracks [B, C] give slot 1 =
        // A and slot 2 = B, and C is not placed. When neither list has a track left, the empty
        // type 2 track from addTrack stays in the slot.
        for (int index = 0; index < expectedPipCount; index++) {
            trackList.addTrack(2);
            if (index < videoPipTracks.size()) {
                trackList.setTrack(index + 1, videoPipTracks.get(index));
            } else {
                int overlayIndex = index - videoPipTracks.size();
                if (overlayIndex < out1PipTracks.size()) {
                    trackList.setTrack(index + 1, out1PipTracks.get(overlayIndex));
                }
            }
        }

        // Audio slots sit at expectedPipCount + 1 + index and are filled the same way, kept tracks
        // before converted ones.
        for (int index = 0; index < expectedAudioCount; index++) {
            trackList.addTrack(4);
            if (index < videoAudioTracks.size()) {
                trackList.setTrack(expectedPipCount + 1 + index, videoAudioTracks.get(index));
            } else {
                int audioIndex = index - videoAudioTracks.size();
                if (audioIndex < out1AudioTracks.size()) {
                    trackList.setTrack(expectedPipCount + 1 + index, out1AudioTracks.get(audioIndex));
                }
            }
        }

        trackList.setVersion(20180703);
    }

    /**
     * Inserts the clips in list order and puts an invalid filler clip into each gap before a clip.
     * Example: clips at 2 s to 5 s and 5 s to 8 s give a filler from 0 to 2 s, then both clips,
     * with no filler between them because the first ends where the second begins. Each gap is
     * measured from the end of the previous list entry, so the list must be in time order.
     */
    public final void addClips(Track track, ArrayList<TrackClip> clips) {
        int position = 0;
        for (int i = 0; i < clips.size(); i++) {
            long gapStart = i == 0 ? 0L : clips.get(i - 1).getEndUs();
            TrackClip clip = clips.get(i);
            long clipStart = clip.getBeginUs();
            // insert a filler clip covering the span before this clip
            if (gapStart != clipStart) {
                TrackClip gap = new TrackClip();
                gap.setBeginUs(gapStart);
                gap.setEndUs(clipStart);
                gap.setValid(false);
                track.insertClip(gap, position);
                position++;
            }
            track.insertClip(clip, position);
            position++;
        }
    }

    /**
     * Scans every clip. A track with both kinds is PIP_AUDIO_BOTH_EXIST, and a track with neither,
     * an empty one included, is NO_EXIST.
     */
    public final TrackContent classifyTrack(Track track) {
        boolean hasAudio = false;
        boolean hasOverlay = false;

        for (int i = 0; i < track.getClipCount(); i++) {
            TrackClip trackClip = track.getClip(i);
            if (trackClip == null) {
                continue;
            }
            MediaClip clip = trackClip.getTimelineClip();
            if (clip == null) {
                continue;
            }

            if (clip instanceof AudioClip) {
                hasAudio = true;
            } else if (isOverlayEffect(clip)) {
                hasOverlay = true;
            }
        }

        if (hasOverlay) {
            if (hasAudio) {
                return TrackContent.PIP_AUDIO_BOTH_EXIST;
            }
            return TrackContent.PIP_EXIST_ONLY;
        }
        if (hasAudio) {
            return TrackContent.AUDIO_EXIST_ONLY;
        }
        return TrackContent.NO_EXIST;
    }

    /**
     * Adds a type 255 track when the extra slot at getLastTrackIndex is empty.
     */
    public void ensureMainTrack() {
        if (trackList.getTrack(getLastTrackIndex()) == null) {
            trackList.addTrack(255);
        }
    }

    /**
     * True when any non-null track holds at least one entry, filler entries included; false when
     * trackList is null.
     */
    public synchronized boolean hasClips() {
        if (trackList != null) {
            for (int i = 0; i < trackList.getTrackCount(); i++) {
                Track track = trackList.getTrack(i);
                if (track == null) {
                    continue;
                }
                if (track.getClipCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the value as the project's aspect ratio, and getSelectionIndex reads it back.
     */
    public synchronized void setSelectionIndex(int aspect) {
        trackList.setAspectRatio(aspect);
    }

    public synchronized int getSelectionIndex() {
        return trackList.getAspectRatio();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public synchronized String getProjectName() {
        return trackList.getProjectName();
    }

    /**
     * Gives a path only for a valid entry whose clip is a MediaItem, and null otherwise.
     */
    public static String getFilePath(TrackClip effect) {
        if (effect != null && effect.isValid()) {
            MediaClip clip = effect.getTimelineClip();
            if (!(clip instanceof MediaItem)) {
                return null;
            }
            return ((MediaItem) clip).getPath();
        }
        return null;
    }

    /**
     * Checks each distinct path once across all tracks and returns those that are not existing
     * regular files, sorted; null and empty paths are skipped. Example: the same missing path on
     * two tracks is listed once.
     */
    public ArrayList<String> getMissingFiles() {
        HashSet<String> seenPaths = new HashSet<>();
        ArrayList<String> missingFiles = new ArrayList<>();

        int trackCount = trackList.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            Track track = trackList.getTrack(i);
            if (track != null) {
                int clipCount = track.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    TrackClip effect = track.getClip(j);

                    String path = getFilePath(effect);
                    if (path == null || TextUtils.isEmpty(path)) {
                        continue;
                    }

                    if (seenPaths.contains(path)) {
                        continue;
                    }

                    File file = new File(path);
                    if (!file.isFile() || !file.exists()) {
                        missingFiles.add(path);
                    }

                    seenPaths.add(path);
                }
            }
        }
        Collections.sort(missingFiles);
        return missingFiles;
    }

    /**
     * Removes the entry from the track and lowers the counters only when a removal took place.
     * Returns false when the track is missing or does not hold the entry.
     */
    public synchronized boolean addEffectToTrack(int trackIndex, TrackClip effect) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return false;
        }

        boolean isRemove = track.removeClip(effect);
        if (isRemove) {
            decrementCount(effect.getTimelineClip());
        }
        return isRemove;
    }

    public synchronized int getEffectCount(int trackIndex) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return 0;
        }
        return track.getClipCount();
    }

    /**
     * Reports whether the track already holds the entry, without changing the track.
     */
    public synchronized boolean appendEffect(int trackIndex, TrackClip effect) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return false;
        }
        return track.containsClip(effect);
    }

    public synchronized TrackClip getEffect(int trackIndex, int effectIndex) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return null;
        }

        return track.getClip(effectIndex);
    }

    /**
     * A negative index appends at the end. Counters rise on every insert, which keeps them
     * balanced with the decrement in addEffectToTrack.
     */
    public synchronized void insertEffect(int trackIndex, int index, TrackClip effect) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return;
        }
        track.insertClip(effect, index < 0 ? track.getClipCount() : index);
        incrementCount(effect.getTimelineClip());
    }

    /**
     * Sets the in transition. Only clips that pass MediaTypeChecks.isVideoClip are cast to Clip;
     * other clips are left unchanged.
     */
    public static void setEffectListener(TrackClip effect, Transition inTransition) {
        MediaClip clip = effect.getTimelineClip();
        if (!MediaTypeChecks.isVideoClip(clip)) {
            return;
        }
        ((Clip) clip).setInTransition(inTransition);
    }

    /**
     * Same check as setEffectListener, but sets the out transition.
     */
    public static void addEffectListener(TrackClip effect, Transition outTransition) {
        MediaClip clip = effect.getTimelineClip();
        if (!MediaTypeChecks.isVideoClip(clip)) {
            return;
        }
        ((Clip) clip).setOutTransition(outTransition);
    }

    /**
     * Clears every effect on the clip and then adds the one style, so the clip ends up with
     * exactly this style.
     */
    public static void applyStyle(TrackClip effect, EffectWrapper style) {
        MediaClip clip = effect.getTimelineClip();
        if (!MediaTypeChecks.isVideoClip(clip)) {
            return;
        }
        ((Clip) clip).clearEffects();
        ((Clip) clip).addEffect(style);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * True only for index 0, the main video track.
     */
    public static boolean isZeroIndex(int index) {
        return index == TimelineEditor.getFirstIndex();
    }

    /**
     * Maps each Clip on the main track to its entry position, and positions also count null
     * entries and other clip kinds. Returns null when there is no main track.
     */
    public HashMap<Clip, Integer> mapEffectIndices() {
        Track videoTrack = trackList.getTrack(getFirstIndex());
        if (videoTrack == null) {
            return null;
        }
        HashMap<Clip, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            TrackClip trackClip = videoTrack.getClip(i);
            if (trackClip == null) {
                continue;
            }

            MediaClip clip = trackClip.getTimelineClip();
            if (clip != null && clip instanceof Clip) {
                indexMap.put((Clip) clip, i);
            }
        }
        return indexMap;
    }

    /**
     * Largest end time over the non-null tracks, or Long.MIN_VALUE when there are none, so check
     * for that value before using the result as a length.
     */
    public synchronized long getLatestEndTime() {
        long endTime = Long.MIN_VALUE;
        for (int i = 0; i < trackList.getTrackCount(); i++) {
            Track track = trackList.getTrack(i);
            if (track == null) {
                continue;
            }
            endTime = Math.max(endTime, track.getEndTimeUs());
        }
        return endTime;
    }

    /**
     * Returns the project version set by setVersion or reorganizeTracks.
     */
    public long getLength() {
        return trackList.getVersion();
    }

    /**
     * Scope for getRenderInfo: VIDEO_WITHOUT_PIPn switches off the overlay flag for overlay
     * position n and gives an empty audio list.
     */
    public enum RenderScope {
        ALL,
        VIDEO,
        VIDEO_WITHOUT_PIP1_EFFECT,
        VIDEO_WITHOUT_PIP2_EFFECT,
        VIDEO_WITHOUT_PIP3_EFFECT,
        VIDEO_WITHOUT_PIP4_EFFECT,
        VIDEO_WITHOUT_PIP5_EFFECT,
        VIDEO_WITHOUT_PIP6_EFFECT,
        VIDEO_WITHOUT_PIP7_EFFECT,
        VIDEO_WITHOUT_PIP8_EFFECT,
        VIDEO_WITHOUT_PIP9_EFFECT,
    }

    public enum PipResolution {
        PIP_NONE(0),
        PIP_FHD(1),
        PIP_4K(2),
        MAIN_UHD_PIP_FHD(3),
        ;
        public final int value;

        PipResolution(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Builds an audio Group for track 0, each overlay track and each audio track, in that order;
     * the extra slot is not included. Example: 2 overlay and 1 audio track give keys [0, 1, 2, 3].
     * Missing tracks and null Groups are skipped, so the stream can be empty but is never null.
     */
    public final MediaStream buildClipList(boolean renderImage) {
        int[] keys = new int[1 + getPipCount() + getAudioCount()];
        keys[0] = getFirstIndex();
        int index = 1;

        for (int i = 0; i < getPipCount(); i++) {
            keys[index++] = getPipId(i);
        }

        for (int i = 0; i < getAudioCount(); i++) {
            keys[index++] = getAudioId(i);
        }

        ArrayList<Group> result = new ArrayList<>(keys.length);
        for (int key : keys) {
            Group effect = buildClip(key, renderImage);
            if (effect != null) {
                result.add(effect);
            }
        }

        return new MediaStream(result);
    }

    /**
     * Only the main track gets createAudioFactory(true), and every other track gets false.
     * applyVolume then puts the volume effect on the Group's layer.
     */
    public final Group buildClip(int trackIndex, boolean renderImage) {
        Track track = trackList.getTrack(trackIndex);
        if (track == null) {
            return null;
        }

        Group group = builder.createEffectList(track, builder.createAudioFactory(getFirstIndex() == trackIndex));

        applyVolume(track, group, renderImage);

        return group;
    }

    /**
     * VIDEO keeps every track's audio Group but at volume 0. The overlay-excluding scopes give an
     * empty stream, and ALL uses the track volumes.
     */
    public final MediaStream buildRenderListFor(RenderScope scope) {
        MediaStream mediaStream = null;

        switch (scope) {
            case VIDEO:
                mediaStream = buildClipList(true);
                break;

            case VIDEO_WITHOUT_PIP1_EFFECT:
            case VIDEO_WITHOUT_PIP2_EFFECT:
            case VIDEO_WITHOUT_PIP3_EFFECT:
            case VIDEO_WITHOUT_PIP4_EFFECT:
            case VIDEO_WITHOUT_PIP5_EFFECT:
            case VIDEO_WITHOUT_PIP6_EFFECT:
            case VIDEO_WITHOUT_PIP7_EFFECT:
            case VIDEO_WITHOUT_PIP8_EFFECT:
            case VIDEO_WITHOUT_PIP9_EFFECT:
                mediaStream = new MediaStream();
                break;

            default:
                mediaStream = buildClipList(false);
                break;
        }

        return mediaStream;
    }
}
