/*
 * Turns a timeline track of clips into a render Group whose Layer holds two Tracks of Cuts, plus
 * the transitions, masks and blending effects that belong to them. buildEffectList walks the clips
 * in order and asks a ClipFactory for each clip's Cut, its transition, its blending effect and its
 * mask, then deals the resulting cuts alternately onto the two tracks. Three factories do the
 * per-clip work: one for main video and image clips with their color and filter effects, one for
 * picture-in-picture items (titles, particle overlays and composite media), and one for the sound
 * of video and music items. Each factory keeps its own path-keyed Media cache, so clips that share
 * a source file share one Media object within one build. Transition timing comes from
 * getTransitionRange, which centres each transition on a clip boundary.
 */
package app.timeline;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.audio.AudioFx;
import app.converter.stabilize.model.ConverterFiles;
import app.diagnostics.FileUtils;
import app.effects.loader.EffectManager;
import glfx.param.BoolParam;
import glfx.param.Effect;
import glfx.param.GlfxParam;
import glfx.param.SelectionParam;
import app.media.AudioMedia;
import app.media.ColorPattern;
import app.media.ColorPatternMedia;
import app.media.Cut;
import app.media.DrawableMedia;
import app.media.Group;
import app.media.ImageMedia;
import app.media.Layer;
import app.media.Media;
import app.media.MediaTitle;
import app.media.ParticleMedia;
import app.media.PictureInPictureCut;
import app.media.TimedEffect;
import app.media.Track;
import app.media.Transition;
import app.media.VideoMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The factory methods below return new ClipFactory instances, each starting with an empty media
 * cache, so a cache lives only as long as the caller keeps that factory.
 */
@SuppressWarnings("WeakerAccess")
public class EffectListFactory {
    /**
     * getTag returns this tag, and PipCutFactory passes it to Log.e when an item matches none of
     * its types.
     */
    public static final String LOG_TAG = "e";

    public static String getTag() {
        return LOG_TAG;
    }

    // debug logging is disabled, the message is never written
    public static void log(String format, Object... params) {
    }

    /**
     * Entry point that only delegates to the final buildEffectList, so callers get the same result
     * from either method.
     */
    public Group createEffectList(app.timeline.Track trim, ClipFactory factory) {
        return buildEffectList(trim, factory);
    }

    public ClipFactory createVideoFactory() {
        return new VideoClipFactory();
    }

    /**
     * Returns null when trim is null or when no clip yields a cut; otherwise returns a Group with
     * one Layer. Clips are handled strictly in track order because each transition is attached to
     * the last cut of the previous accepted clip.
     */
    public final Group buildEffectList(app.timeline.Track trim, ClipFactory factory) {
        if (trim == null) {
            return null;
        }
        Track trackA = new Track();
        Track trackB = new Track();
        List<Cut> cutsA = new ArrayList<>();
        List<Cut> cutsB = new ArrayList<>();
        List<Transition> transitions = new ArrayList<>();
        List<TimedEffect> blendEffects = new ArrayList<>();
        List<TimedEffect> maskEffects = new ArrayList<>();
        TrackClip previous = null;
        Cut tail = null;
        int clipCount = trim.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            TrackClip current = trim.getClip(i);
            // Invalid clips and clips the factory cannot convert are skipped without touching
            // previous or tail, so the next transition links to the last clip that did produce
            // cuts.
            if (!current.isValid()) {
                continue;
            }
            Cut cut = factory.createClip(current);
            if (cut == null) {
                continue;
            }
            List<Cut> cutList = new ArrayList<>();
            // A composite cut is replaced by its children, which then take part in the alternation
            // and in the transition ranges one by one.
            if (cut.getChildren().isEmpty()) {
                cutList.add(cut);
            } else {
                cutList.addAll(cut.getChildren());
            }
            // distribute the cuts alternately over the two tracks
            for (Cut cutPart : cutList) {
                // The cut goes to track A whenever A holds no more cuts than B. For three single
                // cuts this gives A, B, A, so neighbouring cuts sit on different tracks and a
                // transition can overlap them.
                if (cutsA.size() <= cutsB.size()) {
                    cutsA.add(cutPart);
                } else {
                    cutsB.add(cutPart);
                }
            }
            // For the first accepted clip the transition has no previous clip, so its range holds
            // only the first cut of that clip.
            if (previous == null) {
                appendRange(transitions,
                        factory.getTransition(null, current), null, cutList.get(0));
            } else {
                // Between clips the range is the previous clip's last cut and this clip's last
                // cut; for a clip without children both ends of the range are single cuts.
                appendRange(transitions,
                        factory.getTransition(previous, current),
                        tail, cutList.get(cutList.size() - 1));
            }
            // tail is updated only after the transition call so that the call above still sees the
            // previous clip's last cut.
            tail = cutList.get(cutList.size() - 1);
            TimedEffect blendEffect = factory.createBlending(current);
            if (blendEffect != null) {
                blendEffects.add(blendEffect);
            }
            TimedEffect maskEffect = factory.createMask(current);
            if (maskEffect != null) {
                maskEffects.add(maskEffect);
            }
            previous = current;
        }
        // Closing transition after the last accepted clip, with only tail in its range. When no
        // clip was accepted both arguments are null, and getTransitionRange returns null for that
        // case, so nothing is added.
        appendRange(transitions, factory.getTransition(previous, null), tail, null);

        // Nothing is built when every clip was skipped, and the method falls through to return
        // null.
        if (cutsA.size() != 0 || cutsB.size() != 0) {
            trackA.setCuts(cutsA);
            trackB.setCuts(cutsB);
            Layer layer = new Layer();
            layer.setTrack1(trackA);
            layer.setTrack2(trackB);
            // The transition and mask lists are set on the layer only when non-empty, so an empty
            // list never replaces whatever the Layer holds by default.
            if (transitions.size() > 0) {
                layer.setTransitions(transitions);
            }
            if (maskEffects.size() > 0) {
                layer.setEffects(maskEffects);
            }

            Group group = new Group();
            group.setLayer(layer);
            // Blending effects go on the Group, one level above the masks, which go on the Layer.
            if (blendEffects.size() > 0) {
                group.setEffects(blendEffects);
            }
            return group;
        }
        return null;
    }

    /**
     * Returns false and adds nothing when the transition is null or its effect counts as no
     * transition. Otherwise it stores the zero, one or two given cuts as the transition's range,
     * in previous-then-next order, and returns the result of adding it to fxRanges.
     */
    public final boolean appendRange(List<Transition> fxRanges,
                                     Transition fxTransition,
                                     Cut prevCut, Cut nextCut) {
        if (fxTransition == null || Transition.isNoTransition(fxTransition.getEffect())) {
            return false;
        }
        List<Cut> range = new ArrayList<>();
        if (prevCut != null) {
            range.add(prevCut);
        }
        if (nextCut != null) {
            range.add(nextCut);
        }
        fxTransition.setCuts(range);
        return fxRanges.add(fxTransition);
    }

    /**
     * Per-clip conversion contract used by buildEffectList: createClip may return null to skip a
     * clip, and getTransition, createBlending and createMask may return null when the clip has
     * none.
     */
    abstract static class ClipFactory {
        /**
         * Keyed by media path. A Media is created, given its orientation and stored only on the
         * first miss, so later clips with the same path reuse that first object unchanged.
         */
        public HashMap<String, Media> cache = new HashMap<>();

        public abstract Cut createClip(TrackClip item);

        /**
         * By default no transitions are produced; VideoClipFactory overrides this to use
         * getTransitionRange.
         */
        public Transition getTransition(TrackClip previous, TrackClip next) {
            return null;
        }

        public abstract TimedEffect createBlending(TrackClip current);

        public abstract TimedEffect createMask(TrackClip current);

        /**
         * Returns null when both clips are null or when the relevant clip has no in or out
         * transition. The transition always spans its duration split evenly around a boundary;
         * isAudio only changes which effect is taken, never the times.
         */
        public Transition getTransitionRange(final TrackClip previous,
                                             final TrackClip next,
                                             final boolean isAudio) {
            if (previous == null && next == null) {
                return null;
            }
            Transition timedTransition = null;
            // The clip objects must be Clip, or these casts throw. For audio only the effect
            // comes from the audio transition; the timing always comes from the video in or out
            // transition.
            if (previous == null) {
                // the next is a Clip object, only get in transition.
                Clip nextClip = (Clip) next.getTimelineClip();
                app.timeline.Transition inTransition = nextClip.getInTransition();
                if (inTransition != null) {
                    timedTransition = new Transition();
                    if (isAudio) {
                        timedTransition.setEffect(nextClip.getAudioTransition().effect);
                    } else {
                        timedTransition.setEffect(inTransition.effect);
                    }
                    // Example: next begins at 5000000 us with a 1000000 us in transition, so the
                    // transition runs from 4500000 to 5500000 us.
                    long start = next.getBeginUs();
                    timedTransition.setStartTime(start - inTransition.getDurationUs() / 2);
                    timedTransition.setEndTime(start + inTransition.getDurationUs() / 2);
                }
            } else if (next == null) {
                // the previous is a Clip object, only get out transition
                Clip previousClip = (Clip) previous.getTimelineClip();
                app.timeline.Transition outTransition = previousClip.getOutTransition();
                if (outTransition != null) {
                    timedTransition = new Transition();
                    if (isAudio) {
                        timedTransition.setEffect(previousClip.getAudioTransition().effect);
                    } else {
                        timedTransition.setEffect(outTransition.effect);
                    }
                    // Example: previous ends at 8000000 us with a 2000000 us out transition,
                    // giving 7000000 to 9000000 us.
                    long end = previous.getEndUs();
                    timedTransition.setStartTime(end - outTransition.getDurationUs() / 2);
                    timedTransition.setEndTime(end + outTransition.getDurationUs() / 2);
                }
            } else {
                // get the out transition from previous clip
                Clip previousClip = (Clip) previous.getTimelineClip();
                app.timeline.Transition outTransition = previousClip.getOutTransition();
                if (outTransition != null) {
                    timedTransition = new Transition();
                    if (isAudio) {
                        timedTransition.setEffect(previousClip.getAudioTransition().effect);
                    } else {
                        timedTransition.setEffect(outTransition.effect);
                    }
                    // Between two clips only the previous clip's out transition is used. Start is
                    // taken from the next clip's begin and end from the previous clip's end. With
                    // nextBegin 4000000, previousEnd 5000000 and duration 2000000 the range is
                    // 3000000 to 6000000 us.
                    long nextBegin = next.getBeginUs();
                    long previousEnd = previous.getEndUs();
                    timedTransition.setStartTime(nextBegin - outTransition.getDurationUs() / 2);
                    timedTransition.setEndTime(previousEnd + outTransition.getDurationUs() / 2);
                }
            }
            return timedTransition;
        }

        /**
         * Fills a ColorPatternMedia from canvas settings: the background color becomes the pattern
         * color, and the aspect-ratio width and height are passed on as stroke width and offset as
         * they stand.
         */
        public void addKeyframe(ColorPatternMedia mediaClip, CanvasSettings settings) {
            ColorPattern pattern = new ColorPattern();
            pattern.setColor(settings.getBackgroundColor());
            pattern.setStrokeWidth(settings.getAspectRatioWidth());
            pattern.setOffset(settings.getAspectRatioHeight());
            mediaClip.setColorPattern(pattern);
        }

        /**
         * Only exact values of 90, 180 and 270 map to a rotated orientation; any other value,
         * including 45 or a negative value, leaves ORIENTATION_0, so callers normalise the degree
         * into 0 to 359 first.
         */
        public void setOrientation(Media media, int degree) {
            Media.Orientation orientation = Media.Orientation.ORIENTATION_0;
            if (degree == 90) {
                orientation = Media.Orientation.ORIENTATION_90;
            } else if (degree == 180) {
                orientation = Media.Orientation.ORIENTATION_180;
            } else if (degree == 270) {
                orientation = Media.Orientation.ORIENTATION_270;
            }
            media.setOrientation(orientation);
        }
    }

    /**
     * Factory for the main video track. Each clip becomes one Cut with its own per-clip effect
     * chain, and the clip's in and out transitions are used between clips.
     */
    private static class VideoClipFactory extends ClipFactory {
        @Override
        public Cut createClip(TrackClip item) {
            Clip clip = (Clip) item.getTimelineClip();
            Media media;
            String path = clip.getPath();
            // An enabled clip without a path becomes a solid color pattern built from its canvas,
            // and it bypasses the cache.
            if (clip.isEnabled() && path == null) {
                ColorPatternMedia pattern = new ColorPatternMedia();
                media = pattern;
                addKeyframe(pattern, clip.getCanvas());
            } else {
                // A null or empty path on any other clip yields null, which buildEffectList treats
                // as a skipped clip.
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                media = cache.get(path);
                File file = new File(path);
                String mimeType = clip.getMimeType();
                // The MIME type is detected from the file on every call, even on a cache hit, and
                // written back to the clip when it differs. The isVideo and isPicture checks below
                // therefore see the detected type.
                String detected = FileUtils.resolveMimeType(file, clip.getMimeType(), null);
                if (!detected.equalsIgnoreCase(clip.getMimeType())) {
                    clip.setMimeType(detected);
                }
                if (media == null) {
                    // Type choice happens only on a cache miss: video, then picture, then an
                    // enabled clip as a color pattern. A clip matching none of these stops the
                    // whole build with UnsupportedOperationException.
                    if (clip.isVideo()) {
                        media = new VideoMedia();
                    } else if (clip.isPicture()) {
                        media = new ImageMedia();
                    } else if (clip.isEnabled()) {
                        ColorPatternMedia pattern = new ColorPatternMedia();
                        media = pattern;
                        addKeyframe(pattern, clip.getCanvas());
                    } else {
                        String msg = "Unexpected mime type: " + mimeType + " -> " + clip.getMimeType() + ", path: " + path;
                        throw new UnsupportedOperationException(msg);
                    }
                    // Java's % keeps the sign, so -90 stays -90 and becomes 270 after adding 360,
                    // and 450 becomes 90.
                    int degree = clip.getOrientation() % 360;
                    setOrientation(media, (degree < 0 ? 360 + degree : degree));
                    media.setPath(path);
                    cache.put(path, media);
                }
            }

            // Cut timing comes from the track item for the timeline span and from the clip for the
            // media span, which uses the values of clip.getDuration and clip.getStartTime as
            // given.
            Cut cut = new Cut();
            cut.setMedia(media);
            cut.setTimelineStart(item.getBeginUs());
            cut.setTimelineEnd(item.getEndUs());
            cut.setMediaStart(clip.getDuration());
            cut.setMediaEnd(clip.getStartTime());
            cut.setRotation(Cut.UserRotation.fromDegreeEncoded(item.getUserRotate()));
            applyKeyframes(cut, clip.getRoi());
            appendEffects(cut, item);
            if (clip.isVideo()) {
                // The stabilizer reads a separate stabilized file derived from the media path,
                // together with the clip's stabilization cut level.
                if (clip.hasStabilization()) {
                    File file = new File(media.getPath());
                    file = ConverterFiles.getStabilizedFile(file);
                    cut.initStabilizer(file.toString(), clip.getStabilization().getCutLevel());
                }
                // The speed config's ease-in flag sets the frozen state and its ease-out flag sets
                // the flipped state of the cut.
                if (clip.hasSpeedControl()) {
                    SpeedConfig speed = clip.getSpeedControl();
                    cut.setFrozen(speed.isEaseIn());
                    cut.setFlipped(speed.isEaseOut());
                }
            }

            // The selected state of the cut mirrors the clip's insta-fill flag.
            cut.setSelected(clip.isEnableInstaFill());
            return cut;
        }

        /**
         * A null setting clears the cut's ROI effect. Otherwise the begin and end rectangles are
         * each optional, and a missing one is passed to RoiEffect as null.
         */
        public final void applyKeyframes(Cut cut, RoiSetting settings) {
            if (settings == null) {
                cut.setRoiEffect((Cut.RoiEffect) null);
                return;
            }
            RoiSetting.FloatRect beginRoi = settings.getBeginRoi();
            RoiSetting.FloatRect endRoi = settings.getEndRoi();
            Cut.RoiEffect.Roi left = null, right = null;
            if (beginRoi != null) {
                left = new Cut.RoiEffect.Roi(beginRoi.toRectF());
            }
            if (endRoi != null) {
                right = new Cut.RoiEffect.Roi(endRoi.toRectF());
            }
            cut.setRoiEffect(new Cut.RoiEffect(left, right));
        }

        @Override
        public Transition getTransition(TrackClip previous, TrackClip next) {
            return getTransitionRange(previous, next, false);
        }

        /**
         * Builds the cut's effect list, with every entry spanning the cut's whole timeline range.
         * Entries are always added in this order: color adjustment, tint, color preset, white
         * balance, sharpness, skin smooth, then the clip's own effects. Each present effect is
         * added as a copy.
         */
        public final void appendEffects(Cut cut, TrackClip item) {
            Clip clip = (Clip) item.getTimelineClip();
            EffectWrapper[] effects = clip.getEffects();
            EffectWrapper colorAdjEffect, sharpnessEffect, skinSmoothEffect;
            EffectWrapper whiteBalance, colorPreset, colorMatrix;
            colorAdjEffect = clip.getColorAdj();
            sharpnessEffect = clip.getSharpness();
            skinSmoothEffect = clip.getSkinSmoothEffect();
            // When the clip has no effects and no color adjustment, sharpness or skin smoothing,
            // the cut's effect list is left untouched.
            if ((effects == null || effects.length == 0) && colorAdjEffect == null &&
                    sharpnessEffect == null && skinSmoothEffect == null) {
                return;
            }
            // in case colorAdj is null, then expect all recipes to be null
            colorPreset = colorAdjEffect == null ? null : clip.getColorPreset();
            // When the preset's script file does not exist under the color preset folder, the
            // clip's preset is replaced by the default preset, and that replacement is kept on the
            // clip for later builds.
            if (colorPreset != null && colorPreset.effect != null) {
                Effect colorEffect = colorPreset.effect;
                String path = colorEffect.getScriptLocation();
                if (path != null) {
                    String loc = getColorPresetPath() + File.separator + path;
                    if (!new File(loc).exists()) {
                        clip.setColorPreset(new EffectWrapper(EffectManager.getEffect("private_", "Default")));
                        colorPreset = clip.getColorPreset();
                    }
                }
            }
            // White balance and tint are read only when a color adjustment exists, the same as the
            // preset.
            whiteBalance = colorAdjEffect == null ? null : clip.getWhiteBalance();
            colorMatrix = colorAdjEffect == null ? null : clip.getTint();
            int size = 0;
            size += effects == null ? 0 : effects.length;
            // size is only the initial list capacity. It counts four slots for a present color
            // adjustment, even if some of those entries turn out to be null and are never added.
            size += colorAdjEffect == null ? 0 : 4; // colorAdj, hue, color preset and white balance
            size += sharpnessEffect == null ? 0 : 1;
            List<TimedEffect> fxList = new ArrayList<>(size + (skinSmoothEffect == null ? 0 : 1));
            if (colorAdjEffect != null && colorAdjEffect.effect != null) {
                log("setupEffectList, add ColorAdj %s", colorAdjEffect.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(colorAdjEffect.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            if (colorMatrix != null && colorMatrix.effect != null) {
                log("setupEffectList, add Hue %s", colorMatrix.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(colorMatrix.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            if (colorPreset != null && colorPreset.effect != null) {
                log("setupEffectList, add colorPreset %s", colorPreset.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(colorPreset.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            if (whiteBalance != null && whiteBalance.effect != null) {
                log("setupEffectList, add whiteBalance %s", whiteBalance.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(whiteBalance.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            if (sharpnessEffect != null && sharpnessEffect.effect != null) {
                log("setupEffectList, add sharpness %s", sharpnessEffect.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(sharpnessEffect.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            if (skinSmoothEffect != null && skinSmoothEffect.effect != null) {
                log("setupEffectList, add skinSmooth %s", skinSmoothEffect.effect.getName());
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setVisualEffect(skinSmoothEffect.effect.copy());
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                fxList.add(timedEffect);
            }
            // Every entry of the effects array gets a TimedEffect, even one whose effect is null,
            // so the list length matches the array from here on.
            if (effects != null) {
                for (EffectWrapper next : effects) {
                    log("setupEffectList, add VideoEffect %s", next.effect == null ? null : next.effect.getName());
                    TimedEffect timedEffect = new TimedEffect();
                    // the effect of an entry may be null
                    timedEffect.setVisualEffect(next.effect == null ? null : next.effect.copy());
                    timedEffect.setStartTime(cut.getTimelineStart());
                    timedEffect.setEndTime(cut.getTimelineEnd());
                    fxList.add(timedEffect);
                }
            }
            cut.setEffects(fxList);
        }

        /**
         * Main-track clips carry no blending, so buildEffectList never sets Group effects for this
         * factory.
         */
        @Override
        public TimedEffect createBlending(TrackClip item) {
            return null;
        }

        /**
         * No masks either, so the Layer gets no effects from this factory.
         */
        @Override
        public TimedEffect createMask(TrackClip item) {
            return null;
        }

        /**
         * Builds a color preset folder under the external storage directory. Each call also
         * ensures the folder exists and has a no-media marker file, so a preset check can create
         * both on disk.
         */
        public static String getColorPresetPath() {
            File external = Environment.getExternalStorageDirectory();
            File appFolder = new File(external, "PowerDirector");
            String path = appFolder.getAbsolutePath() +
                    File.separator + "color_preset";
            File file = new File(path);
            FileUtils.ensureDirectory(file);
            FileUtils.createNoMediaFile(file);
            return path;
        }
    }

    /**
     * The output width and height reach the factory as inPoint and outPoint, and are used only as
     * font attributes of titles; videoPip becomes pipMode.
     */
    public ClipFactory createPipFactory(int outW, int outH, boolean videoPip) {
        return new PipCutFactory(outW, outH, videoPip);
    }

    /**
     * The flag is stored as isAudio and is read only in getTransition.
     */
    public ClipFactory createAudioFactory(boolean reverse) {
        return new MediaTrackFactory(reverse);
    }

    /**
     * Picture-in-picture factory that sorts items into titles, particle overlays and composite
     * media. pipMode decides whether real content and effects are used or placeholders are
     * produced.
     */
    private static class PipCutFactory extends ClipFactory {
        public final int inPoint;
        public final int outPoint;
        public final boolean pipMode;

        public PipCutFactory(int inPoint, int outPoint, boolean enabled) {
            this.inPoint = inPoint;
            this.outPoint = outPoint;
            this.pipMode = enabled;
        }

        /**
         * The type checks run in this order, and the first match wins. An item matching none is
         * logged and yields null, so buildEffectList skips it.
         */
        @Override
        public Cut createClip(TrackClip item) {
            MediaClip glfx = item.getTimelineClip();
            if (MediaTypeChecks.isSpecialItem(glfx)) {
                return createEffectClip(item);
            } else if (MediaTypeChecks.isOverlayItem(glfx)) {
                return createPhotoClip(item);
            } else if (MediaTypeChecks.isCompositeItem(glfx)) {
                return createVideoClip(item);
            } else {
                Log.e(getTag(), "It is impossible going here");
                return null;
            }
        }

        /**
         * Only composite items can carry a mask. It is returned spanning the item's own begin and
         * end; in every other case the method returns null.
         */
        @Override
        public TimedEffect createMask(TrackClip item) {
            MediaClip glfx = item.getTimelineClip();
            if (MediaTypeChecks.isCompositeItem(glfx)) {
                EffectWrapper maskTask = ((MediaClip2) glfx).getMaskEffect();
                Effect maskFx;
                if (maskTask != null) {
                    maskFx = maskTask.effect;
                } else {
                    maskFx = null;
                }
                if (maskFx != null) {
                    // Java evaluates the arguments before the empty log method runs, so the
                    // MaskType parameter lookup and its SelectionParam cast happen on every call
                    // with a mask.
                    log("createMask(), pip, maskType %s",
                            ((SelectionParam) maskFx.getParameter("MaskType")).getSelectedOption());
                    TimedEffect timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(maskFx);
                    timedEffect.setStartTime(item.getBeginUs());
                    timedEffect.setEndTime(item.getEndUs());
                    return timedEffect;
                }
                log("createMask(), pip, using null mask");
                return null;
            }
            log("PiPCutFactory", "createMask(), non-pip, using null mask");
            return null;
        }

        /**
         * Builds a cut whose media is a ParticleMedia pointing at the clip's script file; it gets
         * no effects, transitions or caching.
         */
        public final Cut createPhotoClip(TrackClip item) {
            ParticleClip clip = (ParticleClip) item.getTimelineClip();
            ParticleMedia media = new ParticleMedia();
            media.setPath(clip.getScriptFilePath());

            Cut cut = new Cut();
            cut.setTimelineStart(item.getBeginUs());
            cut.setTimelineEnd(item.getEndUs());
            cut.setMediaStart(clip.getDuration());
            cut.setMediaEnd(clip.getStartTime());
            cut.setMedia(media);
            return cut;
        }

        /**
         * Returns a PictureInPictureCut that always carries the clip's effect graph as its
         * blending effect, and in pipMode also carries the effect chain and the horizontal flip.
         */
        public final Cut createVideoClip(TrackClip item) {
            MediaClip2 clip = (MediaClip2) item.getTimelineClip();
            Media media = null;
            String path = clip.getPath();
            // Outside pipMode the media is always a color pattern from a new CanvasSettings(0),
            // whatever the clip's path, and the cache is not used.
            if (!pipMode) {
                ColorPatternMedia pattern = new ColorPatternMedia();
                media = pattern;
                addKeyframe(pattern, new CanvasSettings(0));
            } else if (clip.isEnabled() && path == null) {
                ColorPatternMedia pattern = new ColorPatternMedia();
                media = pattern;
                addKeyframe(pattern, clip.getCanvas());
            } else {
                media = cache.get(path);
                String mimeType = clip.getMimeType();
                // Drawable clips skip MIME detection and keep their stored type. Others are
                // re-detected, and the clip's type is updated before the type checks below.
                if (!clip.isDrawable()) {
                    String detected = FileUtils.resolveMimeType(
                            new File(path), clip.getMimeType(), null);
                    if (!detected.equalsIgnoreCase(clip.getMimeType())) {
                        clip.setMimeType(detected);
                    }
                }
                // On a cache miss the type order is video, picture, enabled color pattern, then
                // drawable. A clip matching none of these throws UnsupportedOperationException.
                if (media == null) {
                    if (clip.isVideo()) {
                        media = new VideoMedia();
                    } else if (clip.isPicture()) {
                        media = new ImageMedia();
                    } else if (clip.isEnabled()) {
                        ColorPatternMedia pattern = new ColorPatternMedia();
                        media = pattern;
                        addKeyframe(pattern, clip.getCanvas());
                    } else if (clip.isDrawable()) {
                        // drawable file
                        DrawableMedia drawable = new DrawableMedia();
                        media = drawable;
                    } else {
                        String msg = "Unexpected mime type: " + mimeType + " -> " + clip.getMimeType() + ", path: " + path;
                        throw new UnsupportedOperationException(msg);
                    }
                    int degree = clip.getOrientation() % 360;
                    setOrientation(media, (degree < 0 ? 360 + degree : degree));
                    media.setPath(path);
                    // check whether it is sticker file, the sticker could use multiple images
                    if (clip.isSticker()) {
                        int imageCount = clip.getAnimationImageCount();
                        if (imageCount > 0) {
                            for (int i = 0; i < imageCount; i++) {
                                ((ImageMedia) media).setPathAt(i, clip.getAnimationImage(i));
                            }
                            // the duration is given in milliseconds, microseconds are needed here
                            long duration = (clip.getAnimationDurationMs() * 1000L) / imageCount;
                            ((ImageMedia) media).setDuration(duration);
                        }
                    }
                    // The sticker's image paths and frame duration are stored with the cached
                    // media, so later clips with the same path reuse them.
                    cache.put(path, media);
                }
            }

            PictureInPictureCut cut = new PictureInPictureCut();
            cut.setMedia(media);
            cut.setTimelineStart(item.getBeginUs());
            cut.setTimelineEnd(item.getEndUs());
            // for a pip cut, just map media start and end from the clip
            cut.setMediaStart(clip.getDuration());
            cut.setMediaEnd(clip.getStartTime());

            // The effect graph is stored as the blending effect even when it is null;
            // applyFlipEffect later adds its flip parameter to this same object.
            Effect pipEffect = clip.getEffectGraph();
            TimedEffect timedEffect = new TimedEffect();
            timedEffect.setVisualEffect(pipEffect);
            timedEffect.setStartTime(cut.getTimelineStart());
            timedEffect.setEndTime(cut.getTimelineEnd());
            cut.setBlendingEffect(timedEffect);

            if (pipMode) {
                List<TimedEffect> effectList = new ArrayList<>();
                // apply color adjustment
                EffectWrapper colorAdj = clip.getColorAdj();
                // Hue, color preset and white balance are looked up only when a color adjustment
                // exists. Sharpness, skin smoothing, the effect array and the chroma key are added
                // regardless.
                if (colorAdj != null) {
                    Effect colorFx = colorAdj.effect;
                    timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(colorFx);
                    timedEffect.setStartTime(cut.getTimelineStart());
                    timedEffect.setEndTime(cut.getTimelineEnd());
                    effectList.add(timedEffect);
                    // apply hue
                    EffectWrapper matrixEffect = clip.getHue();
                    if (matrixEffect != null) {
                        timedEffect = new TimedEffect();
                        timedEffect.setVisualEffect(matrixEffect.effect);
                        timedEffect.setStartTime(cut.getTimelineStart());
                        timedEffect.setEndTime(cut.getTimelineEnd());
                        effectList.add(timedEffect);
                    }
                    // apply color preset
                    EffectWrapper presetEffect = clip.getColorPreset();
                    // Same preset fallback as on the main track: a missing script file replaces
                    // the clip's preset with the default one before it is added.
                    if (presetEffect != null && presetEffect.effect != null) {
                        Effect presetFx = presetEffect.effect;
                        String scriptLocation = presetFx.getScriptLocation();
                        if (scriptLocation != null) {
                            String loc = getColorPresetPath() + File.separator + scriptLocation;
                            if (!new File(loc).exists()) {
                                Effect de = EffectManager.getEffect("private_", "Default");
                                clip.setColorPreset(new EffectWrapper(de));
                                presetEffect = clip.getColorPreset();
                            }
                        }
                        timedEffect = new TimedEffect();
                        timedEffect.setVisualEffect(presetEffect.effect);
                        timedEffect.setStartTime(cut.getTimelineStart());
                        timedEffect.setEndTime(cut.getTimelineEnd());
                        effectList.add(timedEffect);
                    }
                    // apply white balance
                    EffectWrapper balanceEffect = clip.getWhiteBalance();
                    if (balanceEffect != null) {
                        timedEffect = new TimedEffect();
                        timedEffect.setVisualEffect(balanceEffect.effect);
                        timedEffect.setStartTime(cut.getTimelineStart());
                        timedEffect.setEndTime(cut.getTimelineEnd());
                        effectList.add(timedEffect);
                    }
                }
                // apply sharpness effect
                EffectWrapper sharpnessEffect = clip.getSharpness();
                if (sharpnessEffect != null) {
                    timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(sharpnessEffect.effect);
                    timedEffect.setStartTime(cut.getTimelineStart());
                    timedEffect.setEndTime(cut.getTimelineEnd());
                    effectList.add(timedEffect);
                }
                // apply skin smooth effect
                EffectWrapper skinSmoothEffect = clip.getSkinSmoothEffect();
                if (skinSmoothEffect != null) {
                    timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(skinSmoothEffect.effect);
                    timedEffect.setStartTime(cut.getTimelineStart());
                    timedEffect.setEndTime(cut.getTimelineEnd());
                    effectList.add(timedEffect);
                }
                // apply video effects
                EffectWrapper[] fxArray = clip.getFxArray();
                // getFxArray is dereferenced directly, so this path needs a non-null array,
                // possibly empty.
                if (fxArray.length > 0) {
                    for (EffectWrapper load : fxArray) {
                        timedEffect = new TimedEffect();
                        timedEffect.setVisualEffect(load.effect);
                        timedEffect.setStartTime(cut.getTimelineStart());
                        timedEffect.setEndTime(cut.getTimelineEnd());
                        effectList.add(timedEffect);
                    }
                }
                // The chroma key comes last, after the video effects.
                EffectWrapper keyEffect = clip.getChromaKeyEffect();
                if (keyEffect != null) {
                    timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(keyEffect.effect);
                    timedEffect.setStartTime(cut.getTimelineStart());
                    timedEffect.setEndTime(cut.getTimelineEnd());
                    effectList.add(timedEffect);
                }
                // let cut hold them
                if (effectList.size() > 0) {
                    cut.setEffects(effectList);
                }
            }

            // horizontal flip of the pip picture
            if (pipMode) {
                applyFlipEffect(clip, pipEffect, cut, item);
            }
            return cut;
        }

        public static String getColorPresetPath() {
            File external = Environment.getExternalStorageDirectory();
            File appFolder = new File(external, "PowerDirector");
            String path = appFolder.getAbsolutePath() +
                    File.separator + "color_preset";
            File file = new File(path);
            FileUtils.ensureDirectory(file);
            FileUtils.createNoMediaFile(file);
            return path;
        }

        /**
         * Adds a true flipHorizontal BoolParam to the effect graph only when the item's user
         * rotation decodes to USER_ROTATION_H_FLIP_0 and the graph is not null. The parameter is
         * added on each call that meets those conditions.
         */
        public final void applyFlipEffect(MediaClip2 mediaClip, Effect pipEffect, PictureInPictureCut pipCut, TrackClip item) {
            Cut.UserRotation userRotation = Cut.UserRotation.fromDegreeEncoded(item.getUserRotate());
            if (userRotation == Cut.UserRotation.USER_ROTATION_H_FLIP_0 && pipEffect != null) {
                // flip the picture in the pip layer through a parameter on the root effect
                GlfxParam flipeHorizontally = new BoolParam(true);
                flipeHorizontally.setName("flipHorizontal");
                pipEffect.addParameter(flipeHorizontally);
            }
        }

        /**
         * Mirrors createMask: only composite items with a blending effect yield one, timed to the
         * item's span. The blending mode lookup and cast run as log arguments on every such call.
         */
        @Override
        public TimedEffect createBlending(TrackClip item) {
            MediaClip glfx = item.getTimelineClip();
            if (MediaTypeChecks.isCompositeItem(glfx)) {
                EffectWrapper blendingTask = ((MediaClip2) glfx).getBlendingEffect();
                Effect blendingFx;
                if (blendingTask != null) {
                    blendingFx = blendingTask.effect;
                } else {
                    blendingFx = null;
                }
                if (blendingFx != null) {
                    log("createBlending(), pip, blendingMode %s",
                            ((SelectionParam) blendingFx.getParameter("IDS_Tr_Param_Blending_Mode")).getSelectedOption());
                    TimedEffect timedEffect = new TimedEffect();
                    timedEffect.setVisualEffect(blendingFx);
                    timedEffect.setStartTime(item.getBeginUs());
                    timedEffect.setEndTime(item.getEndUs());
                    return timedEffect;
                }
                log("createBlending(), pip, using null blending");
                return null;
            }
            log("PiPCutFactory", "createBlending(), non-pip, using null blending");
            return null;
        }

        /**
         * Maps 1 to 1 and 2 to 2, and every other value to 0; used for the text alignment of
         * titles.
         */
        public final int mapFlipMode(int mode) {
            int flipMode = 0;
            switch (mode) {
                case 1:
                    flipMode = 1;
                    break;

                case 2:
                    flipMode = 2;
                    break;
            }
            return flipMode;
        }

        /**
         * Same mapping as mapFlipMode: 1 and 2 pass through, and anything else becomes 0.
         */
        public final int mapOrientationMode(int mode) {
            int orientation = 0;
            switch (mode) {
                case 1:
                    orientation = 1;
                    break;

                case 2:
                    orientation = 2;
                    break;
            }
            return orientation;
        }

        /**
         * 1 and 2 pass through, and any other value gives 0.
         */
        public final int mapScaleMode(int mode) {
            int scaleMode = 0;
            switch (mode) {
                case 1:
                    scaleMode = 1;
                    break;

                case 2:
                    scaleMode = 2;
                    break;

                default:
                    // leave none
                    break;
            }
            return scaleMode;
        }

        /**
         * The result always equals flag & 3: bits 1 and 2 are kept and higher bits dropped. For
         * example 7 gives 3 and 4 gives 0.
         */
        public final int mapPositionFlags(int flag) {
            int value = 0;
            if ((flag & 1) == 1) {
                value |= 1;
            }
            if ((flag & 2) == 2) {
                value |= 2;
            }
            if ((flag & 3) == 3) {
                value |= 3;
            }
            return value;
        }

        /**
         * Builds a title cut from a TextClip, using a copy of its effect, so the title's effect is
         * its own. Timing and media span are mapped as for the other cuts.
         */
        public final Cut createEffectClip(TrackClip item) {
            TextClip clip = (TextClip) item.getTimelineClip();
            MediaTitle title = new MediaTitle();
            title.setEffect(clip.getGlfxEffect().copy());
            String text = clip.getText();
            // Outside pipMode the title text is blanked, though every font, border, face and
            // shadow attribute is still applied.
            if (!pipMode) {
                title.setTitle("");
            } else {
                title.setTitle(text);
            }

            // The factory's inPoint and outPoint, the output width and height, go into the font
            // attributes after the font name and normalised size.
            title.setFontAttrs(clip.getFontName(), clip.getNormFontSize(), inPoint, outPoint);
            title.setBorderEnabled(clip.isBorderEnabled());
            title.setFaceEnabled(clip.isFaceEnabled());
            title.setShadowEnabled(clip.isShadowEnabled());
            title.setShadowFilled(clip.isShadowFilled());
            title.setShadowOpacity(clip.getShadowOpacity());
            // A non-zero border width sets the border, using the border color for both color
            // arguments. The later check runs after it, so a disabled border always ends with
            // width 0 even when a width is set.
            if (clip.getBorderWidth() != 0.0f) {
                title.setBorderAttrs(clip.getBorderWidth(), clip.getBorderColor(), clip.getBorderColor(),
                        1, 0);
                title.setBorderOpacity(clip.getBorderOpacity());
            }
            if (!clip.isBorderEnabled()) {
                title.setBorderAttrs(0.0f, clip.getBorderColor(), clip.getBorderColor(),
                        1, 0);
            }
            // The font style passes through mapPositionFlags, so only its lowest two bits reach
            // the title.
            title.setFaceAttrs(clip.getFontColor(), clip.getFontColor(), 1,
                    0, clip.getTypeface(), mapPositionFlags(clip.getFontStyle()));
            title.setTextAlignmentValue(mapFlipMode(clip.getTextAlignment()));
            // A disabled face gets opacity 0 instead of the clip's stored opacity.
            if (clip.isFaceEnabled()) {
                title.setFaceOpacity(clip.getFaceOpacity());
            } else {
                title.setFaceOpacity(0.0f);
            }
            // position (x, y, width, height, degree)
            TextClip.Placement coordinates = clip.getCoordinates();
            // Without coordinates the title keeps its default position. The horizontal and
            // vertical alignment values are mapped through mapOrientationMode and mapScaleMode.
            if (coordinates != null) {
                title.setPosition(
                        coordinates.x,
                        coordinates.y,
                        coordinates.width,
                        coordinates.height,
                        mapOrientationMode(coordinates.horizontalAlign),
                        mapScaleMode(coordinates.verticalAlign),
                        coordinates.rotateAngle);
            }
            // Shadow attributes are set only for an enabled shadow, with fixed values 7 and 0
            // between the distance and the fill flag.
            if (clip.isShadowEnabled()) {
                title.setShadowAttrs(clip.getShadowColor(), clip.getShadowDistance(),
                        7, 0,
                        clip.isShadowFilled());
            }

            Cut cut = new Cut();
            cut.setTimelineStart(item.getBeginUs());
            cut.setTimelineEnd(item.getEndUs());
            cut.setMediaStart(clip.getDuration());
            cut.setMediaEnd(clip.getStartTime());
            cut.setMedia(title);
            return cut;
        }
    }

    /**
     * Factory for sound: builds audio cuts for video and music items with a volume and fade
     * effect, and never produces transitions, blending or masks.
     */
    private static class MediaTrackFactory extends ClipFactory {
        public final boolean isAudio;

        public MediaTrackFactory(boolean isAudio) {
            this.isAudio = isAudio;
        }

        /**
         * Returns null for anything that is not a MediaItem of type VIDEO or MUSIC;
         * buildEffectList then skips it.
         */
        @Override
        public Cut createClip(TrackClip item) {
            MediaClip glfx = item.getTimelineClip();
            if (!(glfx instanceof MediaItem)) {
                return null;
            }
            MediaItem mediaItem = (MediaItem) glfx;
            MediaItem.MediaType type = mediaItem.getType();
            boolean isMusic = MediaItem.MediaType.MUSIC == type;
            if (MediaItem.MediaType.VIDEO != type && !isMusic) {
                return null;
            }
            // video clips that are muted or have zero volume are skipped, music is always kept
            if (!item.isMute() && item.getVolume() != 0 || isMusic) {
                // The cached media is keyed by path and created with the music flag of the first
                // item seen for that path.
                Media media = cache.get(mediaItem.getPath());
                if (media == null) {
                    media = AudioMedia.create(isMusic);
                    media.setPath(mediaItem.getPath());
                    cache.put(mediaItem.getPath(), media);
                }
                Cut cut = new Cut();
                cut.setMedia(media);
                cut.setTimelineStart(item.getBeginUs());
                cut.setTimelineEnd(item.getEndUs());
                cut.setMediaStart(mediaItem.getDuration());
                cut.setMediaEnd(mediaItem.getStartTime());
                ArrayList<TimedEffect> effectList = new ArrayList<>();
                TimedEffect timedEffect = new TimedEffect();
                timedEffect.setStartTime(cut.getTimelineStart());
                timedEffect.setEndTime(cut.getTimelineEnd());
                final AudioFx leftVolEffect;

                // A muted item that still passes, which can only be music, gets volume 0 instead
                // of its stored volume.
                double volume = item.isMute() ? 0 : item.getVolume();
                // Fade-out starts at the item's start time minus the fade-out length. For example,
                // a start time of 10000000 us and a fade-out of 2000000 us start the fade at
                // 8000000 us.
                leftVolEffect = new AudioFx(volume, mediaItem.getDuration(),
                        item.getFadeInDurationUs(),
                        mediaItem.getStartTime() - item.getFadeOutDurationUs(),
                        item.getFadeOutDurationUs());
                timedEffect.setGlfxEffect(leftVolEffect);
                effectList.add(timedEffect);
                cut.setEffects(effectList);

                // stabilization and speed control
                if (mediaItem instanceof Clip) {
                    Clip clip = (Clip) mediaItem;
                    if (clip.hasStabilization()) {
                        File file = new File(media.getPath());
                        file = ConverterFiles.getStabilizedFile(file);
                        cut.initStabilizer(file.toString(), clip.getStabilization().getCutLevel());
                    }
                    if (clip.hasSpeedControl()) {
                        SpeedConfig speed = clip.getSpeedControl();
                        cut.setFrozen(speed.isEaseIn());
                        cut.setFlipped(speed.isEaseOut());
                    }
                }
                return cut;
            }
            return null;
        }

        @Override
        public Transition getTransition(TrackClip previous, TrackClip next) {
            // Both branches return null, so audio tracks never get transitions whatever the flag
            // holds.
            if (!isAudio) {
                return null;
            }
            return null;
        }

        @Override
        public TimedEffect createBlending(TrackClip item) {
            return null;
        }

        @Override
        public TimedEffect createMask(TrackClip item) {
            return null;
        }
    }
}
