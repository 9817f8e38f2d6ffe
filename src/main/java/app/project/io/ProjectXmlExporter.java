/*
 * Serializes a timeline project to an XML file named after the save name with a .pdm extension in
 * the output directory, and copies the referenced media files next to it. exportProject drives the
 * run: it builds a Project element, then a Library element whose media slots give every distinct
 * media path or canvas color a numeric id and reserve a destination file. The same call copies the
 * media. The Timeline element is built next; its cuts refer to media through those ids. After
 * saving, each PIP track's text and non-video media clips are handed to the template and BeldeVia
 * exporters. Copy progress, errors and completion go to the optional ExportListener.
 */
package app.project.io;

import android.graphics.RectF;
import android.util.Log;

import app.beldevia.export.BeldeViaExporter;
import app.beldevia.export.TemplateExporter;
import app.beldevia.export.XmlExporter;
import app.diagnostics.IoUtils;
import app.media.Cut;
import app.timeline.AudioClip;
import app.timeline.CanvasSettings;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.SpeedConfig;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.Transition;
import glfx.param.BoolParam;
import glfx.param.BoundingBoxParam;
import glfx.param.ColorParam;
import glfx.param.ColorParam2;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.IntParam;
import glfx.param.SelectionParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 프로젝트를 저장한다.
 */
public class ProjectXmlExporter extends XmlExporter {
    public static final String logTag = "c";

    public final TimelineEditor timeline; // 타임라인 데이터
    public final Map<String, Integer> mediaIds; // 미디어 파일 순서
    public final Map<String, String> mediaPathMap; // 미디어 path와 새로운 파일 위치 매핑
    public final File outputDir; // 저장 위치

    /**
     * Sum of the sizes of all distinct existing media files found while building the media slots;
     * copyFile2 divides by it to get an overall percentage.
     */
    public long totalFileSize = 0;
    /**
     * Bytes copied so far across every file in the current copyMediaFiles run, so progress is
     * reported for the whole batch and not per file.
     */
    private long copiedBytes = 0;
    /**
     * Set by copyFile2 for the file it just copied, then overwritten by copyMediaFiles with the
     * result for the whole batch; exportProject reads it to decide whether to report completion.
     */
    private boolean copyFailed = false;
    /**
     * Destination file reserved for each source path while the slots are built, so the name
     * written into the XML matches the file that is later copied.
     */
    private final Map<String, File> destFiles = new HashMap<>();

    /**
     * Callbacks for the copy phase: percentages below 100 go to onProgress, a copy exception goes
     * to onError, and onComplete fires at the end of exportProject only if no copy failed.
     */
    public static interface ExportListener {
        void onProgress(int percent);

        void onComplete();

        void onError();
    }

    public ExportListener listener;

    /**
     * The XML target is outDir/saveName.pdm; a null mediaPathMap becomes an empty map so later
     * containsKey and get calls need no null checks.
     */
    public ProjectXmlExporter(TimelineEditor timeline, File outDir, String saveName, Map<String, String> mediaPathMap) {
        super(new File(outDir, saveName + ".pdm"));

        this.timeline = timeline;
        this.outputDir = outDir;
        this.mediaIds = new HashMap<>();

        if (mediaPathMap == null) {
            this.mediaPathMap = Collections.emptyMap();
        } else {
            this.mediaPathMap = mediaPathMap;
        }
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Copies one file through FileChannel.transferTo in chunks of at most 64 KB, advancing an
     * offset until the remaining size reaches zero. Progress is measured against totalFileSize
     * using the running copiedBytes total, so the caller must build the media slots first. Any
     * Throwable marks copyFailed and calls onError. All channels and streams are closed quietly
     * either way.
     */
    public final void copyFile2(File srcFile, File destFile) {
        long fileSize = srcFile.length();

        FileChannel src = null, dest = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        // Reset per file, so the flag describes only this copy; copyMediaFiles keeps its own batch
        // result.
        copyFailed = false;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            src = fis.getChannel();
            dest = fos.getChannel();
            // For an empty file the chunk size is 0, so the loop runs once, moves 0 bytes and
            // exits because the remaining size is already 0.
            long buffSize = Math.min(64 * 1024, fileSize); //64kb
            long totalByteSent = copiedBytes;
            int donCnt = 0, prevPercent = 0, curPercent = 0;
            long offset = 0;

            Log.d(logTag, "copyFile : start");
            do {
                donCnt = (int) src.transferTo(offset, buffSize, dest);
                totalByteSent += donCnt;
                copiedBytes = totalByteSent;

                // Overall percentage, floored: 3 MB copied out of 12 MB in total gives 25.
                int value = (int) Math.floor((double) totalByteSent * 100 / totalFileSize);
                Log.d(logTag, "copyFile : " + value + "%, " + totalByteSent + " / " + totalFileSize);
                Log.d(logTag, "copyFile : donCnt: " + donCnt + ", fileSize: " + fileSize);
                curPercent = value;
                // Reports only when the whole-number percentage rises, so many small chunks do not
                // repeat the same value; 100 is never sent here and is left to onComplete.
                if (curPercent - prevPercent > 0) {
                    prevPercent = curPercent;

                    if (curPercent < 100 && listener != null) {
                        listener.onProgress(curPercent);
                    }
                }

                offset += donCnt;
                fileSize -= donCnt;
            } while (fileSize > 0);
            Log.d(logTag, "copyFile : end");
        } catch (Throwable e) {
            Log.e(logTag, e.toString());
            copyFailed = true;
            if (listener != null) {
                listener.onError();
            }
        } finally {
            IoUtils.closeQuietly(src);
            IoUtils.closeQuietly(dest);
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Marks the pseudo paths made by colorPath, which have no file to copy.
     */
    public final boolean isColorPath(String path) {
        return path.startsWith("color://");
    }

    /**
     * The order matters: the library must be built before the timeline, because building it fills
     * mediaIds, and the timeline cuts look up their MediaID there. Synchronized because the method
     * rebuilds the shared document and counters.
     */
    public synchronized void exportProject() {
        document = builder.newDocument();
        Element project = createProjectElement();
        document.appendChild(project);

        project.appendChild(createLibraryElement());
        project.appendChild(createTimelineElement());
        save();

        // Collects the PIP track ids first so each track can be scanned for clips that need their
        // own template or file export after the main XML is saved.
        int[] pipIds = new int[TimelineEditor.getPipCount()];
        for (int i = 0; i < pipIds.length; i++) {
            pipIds[i] = TimelineEditor.getPipId(i);
        }

        // Counters advance on the same conditions as pipIndex and titleIndex in createVideoTrack,
        // so the file names generated here match the names the XML cuts point to.
        for (int trackId : pipIds) {
            int effectCount = timeline.getEffectCount(trackId);
            // Both indexes are 1-based and restart per track; fileIndex advances for every valid
            // non-video MediaClip2 without PIP data, titleIndex only for valid text clips.
            int fileIndex = 1;
            int titleIndex = 1;

            for (int clipIndex = 0; clipIndex < effectCount; clipIndex++) {
                TrackClip clip = timeline.getEffect(trackId, clipIndex);
                MediaClip mc = clip.getTimelineClip();
                if (mc instanceof TextClip) {
                    if (clip.isValid()) {
                        // PIP 트랙에 대한 텍스트 정보를 출력한다.
                        TemplateExporter exporter = new TemplateExporter((TextClip)mc, outputDir, titleIndex, trackId);
                        exporter.generate();
                        Map<String, String> pathMap = exporter.getPathMap();
                        // The generated files' path entries are merged into the inherited pathMap
                        // alongside the copied media entries.
                        this.pathMap.putAll(pathMap);

                        titleIndex++;
                    }
                } else if(mc instanceof MediaClip2) {
                    if (clip.isValid() && !MediaTypeChecks.hasPip(mc) && !((MediaClip2) mc).isVideo()) {
                        // Only disabled MediaClip2 clips are written out through BeldeViaExporter.
                        if (!((MediaClip2) mc).isEnabled()) {
                            // PIP 트랙에 대한 파일 정보를 출력한다.
                            BeldeViaExporter exporter = new BeldeViaExporter((MediaClip2) mc, outputDir, fileIndex, trackId);
                            exporter.export();
                            Map<String, String> pathMap = exporter.getPathMap();
                            this.pathMap.putAll(pathMap);
                        }

                        fileIndex++;
                    }
                }
            }
        }


        // Completion is reported only when the copy batch left copyFailed clear; on failure
        // onError has already been called from copyFile2.
        if(listener != null && !copyFailed) {listener.onComplete();}
    }

    /**
     * Copies every distinct media path recorded in mediaIds into the output directory, skipping
     * color pseudo paths and paths whose file no longer exists. It uses the destination reserved
     * during slot building when there is one. A failed file is recorded but does not stop the
     * remaining copies. Each successful copy adds an original to destination entry, by absolute
     * path, to pathMap.
     */
    public final void copyMediaFiles() {
        // Reset so the percentage starts at zero for this batch.
        copiedBytes = 0;
        boolean failed = false;
        for (String path : mediaIds.keySet()) {
            if (isColorPath(path)) continue;

            File file = new File(path);
            if (!file.exists()) continue;

            File newDstFile = destFiles.containsKey(path) ? destFiles.get(path) : uniqueFile(file);

            copyFile2(file, newDstFile);
            if (copyFailed) {
                failed = true;
                continue;
            }

            pathMap.put(file.getAbsolutePath(), newDstFile.getAbsolutePath());
        }
        // Restores the batch result, because copyFile2 clears the flag again for every later file.
        copyFailed = failed;
    }

    // 원본 미디어 정보 생성
    public final Element createLibraryElement() {
        // Builds two slots: video slots cover the main track followed by every PIP track in index
        // order, and audio slots cover the two audio tracks.
        Element element = document.createElement("Library");

        int pipCount = TimelineEditor.getPipCount();
        int index = 0;
        int[] videoIds = new int[pipCount + 1];
        videoIds[index++] = TimelineEditor.getFirstIndex();
        for (int i = 0; i < pipCount; i++) {
            videoIds[index++] = TimelineEditor.getPipId(i);
        }
        element.appendChild(createMediaSlot(videoIds, "VideoSlot"));
        element.appendChild(createMediaSlot(new int[]{TimelineEditor.getAudioId(0), TimelineEditor.getAudioId(1)}, "AudioSlot"));

        // Copying runs only after both slots are built, because the slots fill mediaIds, destFiles
        // and totalFileSize, which the copy depends on.
        copyMediaFiles();

        return element;
    }

    /**
     * Writes fixed format attributes on the root element; ASPECTRATIO is set only for selection
     * index 2 or 4, and any other index leaves the attribute out.
     */
    public final Element createProjectElement() {
        Element project = document.createElement("Project");
        project.setAttribute("version", "0003");
        project.setAttribute("MODE", "timeline");
        project.setAttribute("PACK", "true");
        project.setAttribute("PDRANDROID_version", "2.10");

        if (timeline.getSelectionIndex() == 2) {
            project.setAttribute("ASPECTRATIO", "9:16");
        } else if (timeline.getSelectionIndex() == 4) {
            project.setAttribute("ASPECTRATIO", "1:1");
        }
        return project;
    }

    /**
     * Track order in the output is the main video track, each PIP track by index, then audio track
     * 0 and audio track 1.
     */
    public final Element createTimelineElement() {
        Element base = document.createElement("Timeline");

        base.appendChild(createMainTrackElement());

        for(int i = 0; i < TimelineEditor.getPipCount(); i++) {
            int pipId = TimelineEditor.getPipId(i);
            base.appendChild(createVideoTrack(pipId));
        }

        base.appendChild(createAudioTrack(TimelineEditor.getAudioId(0)));
        base.appendChild(createAudioTrack(TimelineEditor.getAudioId(1)));

        return base;
    }

    /**
     * Builds the main video track; invalid clips are skipped, and each clip's volume is later
     * scaled by this track's volume.
     */
    public final Element createMainTrackElement() {
        Element track = document.createElement("Track");
        track.setAttribute("TrackType", "video");

        int clipCount = timeline.getEffectCount(TimelineEditor.getFirstIndex());
        float masterVol = timeline.getTrackVolume(TimelineEditor.getFirstIndex());
        for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
            TrackClip clip = timeline.getEffect(TimelineEditor.getFirstIndex(), clipIndex);
            if (clip.isValid()) {
                Element element = createClipElement(clip, masterVol);
                track.appendChild(element);
            }
        }

        return track;
    }

    /**
     * Walks the tracks in the given order and their valid clips in order, registering each media
     * path once in mediaIds and writing one object element per new id. Clips with PIP data
     * register their canvas color, not a file. Edited videos are registered under their
     * replacement path from mediaPathMap. A path whose file does not exist still takes an id, but
     * gets no object element and no reserved destination.
     */
    public final Element createMediaSlot(int[] trackIndices, String slotName) {
        Element element = document.createElement(slotName);

        for (int trackIdx = 0; trackIdx < trackIndices.length; trackIdx++) { // 트랙 순서대로
            final int trackId = trackIndices[trackIdx];

            int clipCount = timeline.getEffectCount(trackId);
            for (int clipIdx = 0; clipIdx < clipCount; clipIdx++) { // 트랙 내 클립 순서대로
                TrackClip clip = timeline.getEffect(trackId, clipIdx);
                if (!clip.isValid()) continue;

                String path;
                String objectName;

                if (TimelineEditor.isZeroIndex(trackId)) { // 타임라인 트랙 작업
                    Clip clipX = (Clip) clip.getTimelineClip();
                    path = clipX.getPath();
                    objectName = "VideoObject";

                    if (MediaTypeChecks.hasPip(clipX)) { // PIP가 있는 경우
                        String colorPath = colorPath(clipX.getCanvas()); // FYI: 비디오 경로 대신 색상 경로를 삽입한다.
                        if (!mediaIds.containsKey(colorPath)) {
                            // The new id is the current size, so ids stay dense: with three
                            // entries already present, the color gets id 3.
                            int newId = mediaIds.size();
                            mediaIds.put(colorPath, newId);

                            element.appendChild(createColorObject("ColorObject", newId, clipX.getCanvas()));
                        }
                        // A clip with PIP data is represented by its color only; its file path is
                        // never registered.
                        continue;
                    }

                    // The lookup uses the original path, and the mapped path becomes the key in
                    // mediaIds; createClipElement repeats the same substitution to find the id.
                    if (clipX.isVideo() && mediaPathMap.containsKey(path)) { // 수정된 비디오 파일인 경우
                        path = mediaPathMap.get(path);
                    }
                } else if (TimelineEditor.isPipIndex(trackId)) { // PIP 트랙 작업
                    MediaClip mc = clip.getTimelineClip();
                    MediaClip2 clip2;
                    if (mc instanceof MediaClip2) {
                        clip2 = (MediaClip2) mc;
                    } else {
                        continue;
                    }

                    path = clip2.getPath();
                    objectName = "VideoObject";

                    if (MediaTypeChecks.hasPip(clip2)) { // PIP가 있는 경우
                        String colorPath = colorPath(clip2.getCanvas()); // FYI: 비디오 경로 대신 색상 경로를 삽입한다.
                        if (!mediaIds.containsKey(colorPath)) {
                            int newId = mediaIds.size();
                            mediaIds.put(colorPath, newId);

                            element.appendChild(createColorObject("ColorObject", newId, clip2.getCanvas()));
                        }
                        continue;
                    }

                    if (clip2.isVideo()) {
                        if (mediaPathMap.containsKey(path)) { // 수정된 비디오 파일인 경우
                            path = mediaPathMap.get(path);
                        }
                    } else {
                        // Non-video PIP media are exported separately as generated files, so they
                        // get no library entry; the null path leads to the warning below.
                        path = null;
                    }
                } else if (TimelineEditor.isAudioIndex(trackId)) { // BGM 트랙 작업
                    AudioClip audioClip = (AudioClip) clip.getTimelineClip();
                    path = audioClip.getPath();
                    objectName = "AudioObject";
                } else {
                    continue;
                }

                if (path == null) {
                    Log.w(logTag, "createMediaSlotElement(" + slotName + ") clip path is null: " + clipIdx);
                } else {
                    // A duplicate path keeps its first id and is not counted again in
                    // totalFileSize.
                    if (!mediaIds.containsKey(path)) { // 중복되지 않는 파일 path
                        int newId = mediaIds.size();
                        mediaIds.put(path, newId);

                        File file = new File(path);
                        if (file.exists()) {
                            totalFileSize += file.length();
                            // The destination is reserved now, so the src name written in the XML
                            // matches the copy made later in copyMediaFiles.
                            File dstFile = uniqueFile(file);
                            destFiles.put(path, dstFile);
                            String uniqueName = dstFile.getName();
                            element.appendChild(createMediaObject(objectName, mediaIds.get(path), uniqueName));
                        }
                    }
                }
            }
        }

        return element;
    }

    /**
     * Uses the canvas hash code as the key, so clips whose canvas settings give the same hash code
     * share one ColorObject id.
     */
    public final String colorPath(CanvasSettings canvas) {
        return "color://" + canvas.hashCode();
    }

    public final Element createColorObject(String objectName, int objectID, CanvasSettings canvas) {
        Element element = document.createElement(objectName);
        element.setAttribute("id", String.valueOf(objectID));
        // The mask reads the color int as unsigned before printing it in decimal: 0xFF000000,
        // which is -16777216 as an int, is written as 4278190080.
        element.setAttribute("color", Long.toString((long) canvas.getBackgroundColor() & 0x00000000ffffffffL, 10));
        return element;
    }

    public final Element createMediaObject(String objectName, int objectID, String uniqueName) {
        Element element = document.createElement(objectName);
        element.setAttribute("id", String.valueOf(objectID));
        element.setAttribute("src", uniqueName);
        return element;
    }

    /**
     * Create a Clip element.
     * <p>
     * clip: The encountered clip.
     * masterVol: The volume of the track.
     */
    public final Element createClipElement(TrackClip clip, float masterVol) {
        Element cut = createCutElement(clip);

        Clip c = (Clip)clip.getTimelineClip();
        if (MediaTypeChecks.hasPip(c)) {
            String colorPath = colorPath(c.getCanvas());
            cut.setAttribute("MediaID", mediaIds.get(colorPath) + "");
        } else {
            String newPath = null;
            if (c.isVideo()) {
                newPath = this.mediaPathMap.get(c.getPath());
            }

            if (newPath != null) {
                // Keyed by the mapped path, because createMediaSlot registered edited videos under
                // their replacement path.
                cut.setAttribute("MediaID", mediaIds.get(newPath) + "");
            } else {
                cut.setAttribute("MediaID", mediaIds.get(c.getPath()) + "");
            }

            Cut.UserRotation userRotation = Cut.UserRotation.fromDegreeEncoded(clip.getUserRotate());
            cut.setAttribute("RotateDegree", String.valueOf(userRotation.getDegree()));
            cut.setAttribute("FlipType", String.valueOf(userRotation.getFlipType()));

            if (c.hasSpeedControl()) {
                SpeedConfig speedConfig = c.getSpeedControl();
                cut.setAttribute("EaseIn", speedConfig.isEaseIn() ? "1" : "0");
                cut.setAttribute("EaseOut", speedConfig.isEaseOut() ? "1" : "0");
                cut.setAttribute("Speed", String.valueOf(speedConfig.getSpeed()));
            }
            if (c.hasRoi() && MediaTypeChecks.hasVideoFlag(c)) {
                int roiType = c.getRoi().getType();
                // ROI type 0 adds no attribute, type 1 writes RandomKenBurns=1 and type 2 writes
                // 0; any other type also adds nothing.
                switch (roiType) {
                    case 0:
                        break;
                    case 1:
                        cut.setAttribute("RandomKenBurns", "1");
                        break;
                    case 2:
                        cut.setAttribute("RandomKenBurns", "0");
                        break;
                }
            }

            Element crop = createCropElement(clip);
            if (crop != null) {
                cut.appendChild(crop);
            }
        }

        cut.setAttribute("tMediaStart", formatTime(c.getDuration()));
        cut.setAttribute("tMediaStop", formatTime(c.getStartTime()));

        if (c.getColorAdj() != null) {
            cut.appendChild(createEffectElement(c.getColorAdj()));
        }

        EffectWrapper[] effects = c.getEffects();
        for (int i = 0; i < effects.length; i++) {
            cut.appendChild(createEffectElement(effects[i]));
        }

        Transition trans = c.getOutTransition();
        // A transition whose effect id is "0" is not written.
        if (trans != null && !"0".equals(trans.effect.getID())) {
            cut.appendChild(createTransitionElement(clip, trans));
        }

        cut.appendChild(createVolumeElement(clip, masterVol));

        return cut;
    }

    /**
     * Timeline start and end times of the clip, both passed through formatTime.
     */
    public final Element createCutElement(TrackClip clip) {
        Element cut = document.createElement("Cut");

        cut.setAttribute("tTLStart", formatTime(clip.getBeginUs()));
        cut.setAttribute("tTLStop", formatTime(clip.getEndUs()));

        return cut;
    }

    /**
     * Keyframes are never exported; nParams is taken from the effect's parameter count, and one
     * Parameter child is written per parameter.
     */
    public final Element createEffectElement(EffectWrapper ew) {
        Element effect = document.createElement("EFFECT");

        effect.setAttribute("effectID", ew.effect.getID());
        effect.setAttribute("nParams", String.valueOf(ew.effect.getParameterSize()));
        effect.setAttribute("nKeyFrames", "0"); // Keyframe 적용하지 않음

        for(GlfxParam param : ew.effect.getParameters()) {
            Element parameter = createParameterElement(param);
            effect.appendChild(parameter);
        }

        return effect;
    }

    public final Element createParameterElement(GlfxParam param) {
        Element parameter = document.createElement("Parameter");

        parameter.setAttribute("name", param.getName());
        // A non-positive type index is written as "Unknown".
        parameter.setAttribute("dataType", (param.getIndex() > 0) ? String.valueOf(param.getIndex()) : "Unknown");

        GlfxParam.ParamType paramType = param.getType();
        // With no type the element keeps only its name and dataType, and no value attributes.
        if(paramType == null) {
            Log.e(logTag, "Invalid parameter type from: " + param.getName());
            return parameter;
        }

        // Export Parameter value.
        switch (paramType) {
            case INT: {
                IntParam intParam = (IntParam) param;
                parameter.setAttribute("value", String.valueOf(intParam.getValue()));
            }
            break;
            case FLOAT: {
                FloatParam floatParam = (FloatParam) param;
                // Locale.US keeps a dot as the decimal mark whatever the device locale: 0.5 is
                // written as "0.500000".
                parameter.setAttribute("value", String.format(Locale.US, "%.6f", floatParam.getValue()));
            }
            break;
            case COLOR: {
                ColorParam colorParam = (ColorParam) param;
                parameter.setAttribute("chRed", String.valueOf(colorParam.getRed()));
                parameter.setAttribute("chGreen", String.valueOf(colorParam.getGreen()));
                parameter.setAttribute("chBlue", String.valueOf(colorParam.getBlue()));
            }
            break;
            case COLORPICKER: {
                ColorParam2 colorParam2 = (ColorParam2) param;
                parameter.setAttribute("chRed", String.valueOf(colorParam2.getRed()));
                parameter.setAttribute("chGreen", String.valueOf(colorParam2.getGreen()));
                parameter.setAttribute("chBlue", String.valueOf(colorParam2.getBlue()));
            }
            break;
            case BOOLEAN: {
                BoolParam boolParam = (BoolParam) param;
                parameter.setAttribute("value", String.valueOf(boolParam.getValue()));
            }
            break;
            case SELECTION: {
                SelectionParam selParam = (SelectionParam) param;
                parameter.setAttribute("value", String.valueOf(selParam.getSelectedIndex()));
            }
            break;
            case BOUNDINGBOX: {
                BoundingBoxParam boundingBoxParam = (BoundingBoxParam) param;
                parameter.setAttribute("fBottom", String.format(Locale.US, "%.6f", boundingBoxParam.getBottom()));
                parameter.setAttribute("fRight", String.format(Locale.US, "%.6f", boundingBoxParam.getRight()));
                parameter.setAttribute("fTop", String.format(Locale.US, "%.6f", boundingBoxParam.getTop()));
                parameter.setAttribute("fLeft",String.format(Locale.US, "%.6f", boundingBoxParam.getLeft()));
                break;
            }
            // Texture, keyframe list and position parameters are written without value attributes;
            // only the log level differs.
            case TEXTURE:
                Log.w(logTag, "Doesn't support parameter type exporting: " + paramType.typeName);
                break;
            case KEYFRAMELIST:
            case POSITION:
                Log.e(logTag, "Unsupported parameter type: " + paramType.typeName);
                break;
            default:
                Log.e(logTag, "Invalid parameter type: " + paramType.typeName);
                break;
        }

        return parameter;
    }

    /**
     * Builds a Cut for a non-video PIP media clip. It points to the file that BeldeViaExporter
     * names for the same pipIndex and track, so createVideoTrack must count pipIndex the same way
     * exportProject counts fileIndex.
     */
    public final Element createPipElement(TrackClip clip, int pipIndex, int trackId) {
        Element cut = createCutElement(clip);

        MediaClip2 clip2 = (MediaClip2)clip.getTimelineClip();

        cut.setAttribute("CutType", "pip");

        cut.setAttribute("tMediaStart", formatTime(clip2.getDuration()));
        cut.setAttribute("tMediaStop", formatTime(clip2.getStartTime()));

        // 짧은 클립에는 Fade In/Out 적용하지 않는다.
        if (clip2.getStartTime() - clip2.getDuration() < 2000000) {
            cut.setAttribute("FadeIn", "0");
            cut.setAttribute("FadeOut", "0");
        } else {
            cut.setAttribute("FadeIn", "1");
            cut.setAttribute("FadeOut", "1");
        }

        cut.appendChild(createPipTemplateElement(BeldeViaExporter.buildFileName(pipIndex, trackId)));
        return cut;
    }

    public final Element createPipTemplateElement(String relativePath) {
        // Path separators become backslashes, so "pip/1" is written as "pip\1" on a
        // slash-separated file system.
        relativePath = relativePath.replace(File.separator, "\\");

        Element element = document.createElement("PIP");
        element.setAttribute("pipTemplateSrc", relativePath);
        return element;
    }

    /**
     * Create a VideoTrack element
     * <p>
     * trackId: 트랙 ID
     */
    public final Element createVideoTrack(int trackId) {
        // Valid MediaClip2 clips with PIP data or video content become positioned photo cuts,
        // other MediaClip2 clips become PIP template cuts, and text clips become title cuts. Any
        // other clip type is skipped. pipIndex and titleIndex start at 1 per track.
        Element track = document.createElement("Track");
        track.setAttribute("TrackType", "video");

        int clipCount = timeline.getEffectCount(trackId);
        float masterVol = timeline.getTrackVolume(trackId);

        int pipIndex = 1;
        int titleIndex = 1;

        for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
            TrackClip clip = timeline.getEffect(trackId, clipIndex);

            if (!clip.isValid()) continue;

            MediaClip mediaClip = clip.getTimelineClip();

            if (mediaClip instanceof MediaClip2) {
                if (MediaTypeChecks.hasPip(mediaClip) || ((MediaClip2)mediaClip).isVideo()){
                    Element element = createPhotoClipElement(clip, masterVol);
                    track.appendChild(element);
                } else {
                	Element element = createPipElement(clip, pipIndex++, trackId);
                    track.appendChild(element);
                }
            } else if (mediaClip instanceof TextClip) {
                Element element = createTitleClipElement(titleIndex++, clip, trackId);
                track.appendChild(element);
            }
        }

        return track;
    }

    /**
     * Like createClipElement, but also writes position, size and rotation from the clip's first
     * PIP entry, which must exist for every clip routed here; a null rotation is written as 0.
     */
    public final Element createPhotoClipElement(TrackClip clip, float masterVol) {
        Element cut = createCutElement(clip);

        MediaClip2 clip2 = (MediaClip2)clip.getTimelineClip();

        if (MediaTypeChecks.hasPip(clip2)) {
            String colorPath = colorPath(clip2.getCanvas());
            cut.setAttribute("MediaID", mediaIds.get(colorPath) + "");
        } else {
            String newPath = null;
            if (clip2.isVideo()) {
                newPath = this.mediaPathMap.get(clip2.getPath());
            }

            if (newPath != null) {
                cut.setAttribute("MediaID", mediaIds.get(newPath) + "");
            } else {
                cut.setAttribute("MediaID", mediaIds.get(clip2.getPath()) + "");
            }

            Cut.UserRotation userRotation = Cut.UserRotation.fromDegreeEncoded(clip.getUserRotate());
            cut.setAttribute("FlipType", String.valueOf(userRotation.getFlipType()));

            Element crop = createCropElement(clip);
            if (crop != null) {
                cut.appendChild(crop);
            }
        }

        cut.setAttribute("tMediaStart", formatTime(clip2.getDuration()));
        cut.setAttribute("tMediaStop", formatTime(clip2.getStartTime()));

        cut.setAttribute("PositionCenterX", String.valueOf(clip2.getFirstPip().getPositionX()));
        cut.setAttribute("PositionCenterY", String.valueOf(clip2.getFirstPip().getPositionY()));

        cut.setAttribute("ScaleW", String.valueOf(clip2.getFirstPip().getWidth()));
        cut.setAttribute("ScaleH", String.valueOf(clip2.getFirstPip().getHeight()));

        if(clip2.getFirstPip().getRotation() == null) {
            cut.setAttribute("RotateDegree", "0");
        } else {
            cut.setAttribute("RotateDegree", String.valueOf(clip2.getFirstPip().getRotation()));
        }

        cut.appendChild(createVolumeElement(clip, masterVol));
        return cut;
    }

    /**
     * Audio cuts for every valid clip, with each clip's volume scaled by the track volume.
     */
    public final Element createAudioTrack(int trackId) {
        Element track = document.createElement("Track");
        track.setAttribute("TrackType", "audio");

        int clipCount = timeline.getEffectCount(trackId);
        float masterVol = timeline.getTrackVolume(trackId);

        for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
            TrackClip clip = timeline.getEffect(trackId, clipIndex);

            if (!clip.isValid()) continue;

            Element audioClip = createAudioClipElement(clip, masterVol);
            track.appendChild(audioClip);
        }

        return track;
    }

    public final Element createAudioClipElement(TrackClip clip, float masterVol) {
        Element cut = createCutElement(clip);
        AudioClip ac = (AudioClip) clip.getTimelineClip();
        // The lookup uses the raw path, because createMediaSlot never remaps audio paths.
        cut.setAttribute("MediaID", mediaIds.get(ac.getPath()) + "");

        cut.setAttribute("tMediaStart", formatTime(ac.getDuration()));
        cut.setAttribute("tMediaStop", formatTime(ac.getStartTime()));

        cut.appendChild(createVolumeElement(clip, masterVol));
        return cut;
    }

    public final Element createVolumeElement(TrackClip clip, float masterVol) {
        Element volume = document.createElement("AUDIO_VOLUME");

        volume.setAttribute("MUTE", formatBoolean(clip.isMute()));

        // The envelope peak is the clip volume times the track volume: 0.8 on a track at 0.5 gives
        // 0.4.
        float maxVol = clip.getVolume() * masterVol;
        volume.appendChild(createVolumeKeyframe(clip, maxVol));

        return volume;
    }

    /**
     * Builds a volume envelope from linear points timed from the clip's own start at 0. Traced
     * with a 5000000 duration, fade in 1000000, fade out 500000 and a peak of 0.4, the points are
     * 0 at 0, 0.4 at 10000000, 0.4 at 45000000 and 0 at 50000000, with times formatted by
     * formatTime. Without fades it is a flat line at the peak.
     */
    public final Element createVolumeKeyframe(TrackClip clip, float maxVol) {
        Element parm = document.createElement("PARAM");

        parm.setAttribute("NAME", "KEYFRAME");
        parm.setAttribute("VALUETYPE", "FLOAT");


        long fadeIn = clip.getFadeInDurationUs();
        if (fadeIn > 0) {
        	parm.appendChild(createLinearPoint(formatTime(0), Float.toString(0.0f)));
        	parm.appendChild(createLinearPoint(formatTime(fadeIn), Float.toString(maxVol)));
        } else {
        	parm.appendChild(createLinearPoint(formatTime(0), Float.toString(maxVol)));
        }

        long fadeOut = clip.getFadeOutDurationUs();
        long dur = clip.getDurationUs();
        if (fadeOut > 0) {
        	parm.appendChild(createLinearPoint(formatTime(dur - fadeOut), Float.toString(maxVol)));
        	parm.appendChild(createLinearPoint(formatTime(dur), Float.toString(0.0f)));
        } else {
        	parm.appendChild(createLinearPoint(formatTime(dur), Float.toString(maxVol)));
        }

        return parm;
    }

    public final Element createLinearPoint(String time, String value) {
        Element linear = document.createElement("LINEAR");
        linear.setAttribute("TIME", time);
        linear.setAttribute("VALUE", value);
        return linear;
    }

    /**
     * Returns a crop only for clips that pass either video-flag check and have a type 2 ROI; the
     * ROI type 1 and 2 flags are written separately in createClipElement. isVideoFlagL picks
     * VIDEO_CROP, and otherwise KENBURNS is used.
     */
    public final Element createCropElement(TrackClip clip) {
        MediaClip mediaClip = clip.getTimelineClip();
        if (!MediaTypeChecks.isVideoFlagL(mediaClip) && !MediaTypeChecks.hasVideoFlag(mediaClip)) {
            return null;
        }

        RoiSetting roiSetting = ((Clip)mediaClip).getRoi();
        if (roiSetting == null) {
            return null;
        }
        int roiType = roiSetting.getType();
        if (roiType != 2) {
            return null;
        }

        Element cropElement;
        if (MediaTypeChecks.isVideoFlagL(mediaClip)) {
            // C+PIC
        	cropElement = document.createElement("VIDEO_CROP");
        } else {
            // CPIC
        	cropElement = document.createElement("KENBURNS");
        }

        cropElement.appendChild(createCropKeyframes(clip.getBeginUs(), clip.getEndUs(), roiSetting));

        return cropElement;
    }

    /**
     * Two keyframes at 0 and 1 of the clip's span, from the ROI's begin and end rectangles.
     */
    public final Element createCropKeyframes(long startTimeUs, long endTimeUs, RoiSetting roiSetting) {
        Element parm = document.createElement("PARAM");
        parm.setAttribute("NAME", "KEYFRAME");
        parm.setAttribute("VALUETYPE", "FLOAT");

        parm.appendChild(createLinearKeyframe(0f, roiSetting.getBeginRoi()));
        parm.appendChild(createLinearKeyframe(1f, roiSetting.getEndRoi()));

        return parm;
    }

    /**
     * A missing rectangle means the full frame, centre (0.5, 0.5) with size 1 by 1. A rectangle
     * from (0.1, 0.2) to (0.5, 0.6) is written with centre about (0.3, 0.4) and size about 0.4 by
     * 0.4.
     */
    public final Element createLinearKeyframe(float timePercent, RoiSetting.FloatRect floatRect) {
    	RectF rect;
        if (floatRect != null) {
            rect = floatRect.toRectF();
        } else {
        	rect = new RectF(0f, 0f, 1f, 1f);
        }

        Element linear = document.createElement("LINEAR");
        linear.setAttribute("TimePercent", String.valueOf(timePercent));
        linear.setAttribute("fX", String.valueOf(rect.centerX()));
        linear.setAttribute("fY", String.valueOf(rect.centerY()));
        linear.setAttribute("fWidth", String.valueOf(rect.width()));
        linear.setAttribute("fHeight", String.valueOf(rect.height()));
        return linear;
    }

    public final Element createTransitionElement(TrackClip clip, Transition trans) {
        Element transition = document.createElement("TRANSITION");

        transition.setAttribute("transitionID", trans.effect.getID());

        long duration = trans.getDurationUs();
        long clipEndTime = clip.getEndUs();
        // 전환되는 중앙을 clip에 끝시간이라고 가정한다.
        long start = clipEndTime - duration/2;

        transition.setAttribute("transitionType", "Cross");
        transition.setAttribute("tTLStart", formatTime(start));
        transition.setAttribute("tTLStop", formatTime(start + duration));

        return transition;
    }

    /**
     * The title file name comes from TemplateExporter with the same index and track that
     * exportProject passes when generating it.
     */
    public final Element createTitleClipElement(int index, TrackClip clip, int trackId) {
        Element element = createCutElement(clip);

        MediaClip mediaClip = clip.getTimelineClip();

        TextClip textClip = (TextClip)mediaClip;

        element.setAttribute("CutType", "title");

        element.setAttribute("tMediaStart", formatTime(textClip.getDuration()));
        element.setAttribute("tMediaStop", formatTime(textClip.getStartTime()));

        element.appendChild(createTitleElement(TemplateExporter.templateFileName(index, trackId)));
        return element;
    }

    public final Element createTitleElement(String titleTemplatePath) {
        Element element = document.createElement("TITLE");
        element.setAttribute("titleTemplateSrc", titleTemplatePath);
        return element;
    }

    /**
     * Multiplies by ten with no rounding; 1500000 becomes "15000000".
     */
    public final String formatTime(long time) {
        return "" + time * 10;
    }

    public final String formatBoolean(boolean bool) {
        return bool ? "TRUE" : "FALSE";
    }

    /// 저장위치 기준으로 중복되지 않는 파일리스트를 구하고, 복사될 대상 위치를 리턴
    public final File uniqueFile(File origFile) {
        String origName = origFile.getName();

        String mainName, ext;

        int dotIndex = origName.lastIndexOf('.');
        if (dotIndex == -1) {
            mainName = origName;
            ext = "";
        } else {
            mainName = origName.substring(0, dotIndex);
            ext = origName.substring(dotIndex);
        }

        File newFile = new File(outputDir, mainName + ext);

        // Tries name, name_1, name_2 and so on until no file of that name exists in outputDir
        // or is already reserved for another media file.
        for (int i = 1; newFile.exists() || destFiles.containsValue(newFile); i++) {
            newFile = new File(outputDir, mainName + "_" + i + ext);
        }

        return newFile;
    }
}
