/*
 * Exports a timeline of video and audio segments to one encoded output file, running every step on
 * its own handler thread. requestStart queues message 0, which prepares the job and queues message
 * 1; each message 1 runs one doProcess step and queues the next until a stop is requested, and
 * requestRelease queues message 2 to tear down. prepare checks free space and inputs, turns video
 * cuts into cached still images, then builds the muxer and both renderers. Each step writes an
 * audio buffer or renders a frame, paced by audio time, and drains the muxer. doProcess blocks on
 * the shared lock after each frame request, so it depends on another thread notifying that lock.
 */
package media.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.audio.render.AudioFormat;
import app.audio.render.AudioRenderer;
import app.audio.render.DirectBuffer;
import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.diagnostics.Predefined;
import app.diagnostics.StringUtils;
import app.gl.error.CodedException;
import app.gl.error.ForwardException;
import app.gl.error.PipelineException;
import app.gl.error.ResourceNotFoundException;
import app.gl.error.StateException;
import app.media.AudioMedia;
import app.media.Cut;
import app.media.CutSegment;
import app.media.ImageMedia;
import app.media.Media;
import app.media.Segment;
import app.media.SegmentBuilder;
import app.media.TimeSegment;
import app.media.VideoMedia;
import app.media.VirtualCut;
import app.media.render.ErrorHandler;
import app.media.render.CutLoader;
import app.media.render.VideoIterator;
import app.player.surface.VideoFrameFetcher;
import app.render.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 生产视频数据
 */
public class VideoProducer {
    private static final String TAG = "v";
    /**
     * Static, so only the first getProduceDirectory call in the process wipes the cache directory;
     * later instances reuse what is already cached.
     */
    private static boolean cacheDirPending = true;
    /**
     * Given to the video renderer in prepareVideo.
     */
    private final VideoIterator.Listener rendererCallback = new RendererListener(this);
    /**
     * One loader shared by the video and audio renderers; the constructor sets its paused flag.
     */
    private final CutLoader ioController;
    /**
     * doProcess calls the frame methods and then waits while holding this monitor; the wait
     * releases it until another thread notifies.
     */
    final Object lock = new Object();
    private final MediaFormat videoFormat;
    private final MediaFormat audioFormat;
    /**
     * The last element's end time is used as the track length, so these lists are expected in
     * timeline order.
     */
    private final List<TimeSegment> videoClips;
    private final List<TimeSegment> audioClips;
    private final Handler handler;
    private final long totalDurationUs;
    /**
     * How far before the current clip's end the next clip is marked as pending.
     */
    private final long leadPrepareTimeUs;
    private final long frameDurationUs;
    private final EncodingFormat config;
    private final Context context;
    private final boolean videoEnabled;
    private final boolean audioEnabled;
    /**
     * Moves from NONE to PRODUCING in prepare, to RELEASE in doRelease and to FINISHED in
     * complete.
     */
    private ProductionStatus status = ProductionStatus.PRODUCTION_STATUS_NONE;
    private String outputDirectory;
    SampleMuxer muxer = null;
    private ProductionListener listener = null;
    private VideoIterator renderer = null;
    private AudioRenderer audioProducer = null;
    /**
     * Volatile so the polling loop in prepareVideo sees a write made on another thread.
     */
    volatile boolean videoReady = false;
    /**
     * Set by stopProcessing, by a failed space check and at end of stream; once set, no further
     * step is queued.
     */
    private boolean stopRequested = false;
    private boolean endOfStream = false;
    /**
     * clipIndex is the video segment the renderer is on; pendingClipIndex is the next one to
     * switch to, or -1 when none is queued.
     */
    private int clipIndex = 0;
    private int pendingClipIndex = -1;
    /**
     * Frames rendered so far; video time is derived from it as frameCount * 1,000,000 / frameRate.
     */
    private int frameCount = 0;
    /**
     * Timestamp of the last audio buffer written. It paces video and drives progress.
     */
    private long producedTimeUs = 0L;
    /**
     * End time of the current clip, which is the point where the renderer switches to the pending
     * clip.
     */
    private long nextTimestampUs;

    /**
     * Builds the formats, both renderers and the handler thread but starts nothing; call
     * requestStart to begin.
     */
    public VideoProducer(Context context,
                         EncodingFormat productionFormat,
                         List<TimeSegment> videoSegments,
                         List<TimeSegment> audioSegments,
                         long leadPrepareTimeUs,
                         boolean hardwareEncoderEnabled,
                         boolean videoEnabled,
                         boolean audioEnabled,
                         boolean surfaceTextureMode) {
        ProductionTimer.logStep("ProductionManager constructor");
        this.context = context;

        // Can change the caller's format in place, so the width and height read below are already
        // rounded down.
        alignIfNeeded(productionFormat);

        boolean compressTempFile = StorageUtils.isCompressTempFile();
        // The loader is paused when the hardware encoder is enabled, temp files are compressed, or
        // the predefined settings force a pause.
        boolean forcePause = hardwareEncoderEnabled | compressTempFile;

        final Predefined.PredefinedResult predefined = Predefined.getCurrent();
        if (predefined != null) {
            forcePause |= predefined.isForcePause();
        }
        this.ioController = new CutLoader(context, true);
        this.ioController.setPaused(forcePause);

        clipIndex = 0;
        pendingClipIndex = -1;
        producedTimeUs = 0L;
        endOfStream = false;
        AudioFormat audioProductionFormat = new AudioFormat();
        audioProductionFormat.sampleRate = productionFormat.sampleRate;
        audioProductionFormat.channelCount = productionFormat.channelCount;

        config = productionFormat;
        // At 30 fps, 1/30 * 1E6 = 33333.3, truncated to 33333 µs.
        frameDurationUs = (long) (1.0 / config.frameRate * 1E6);
        videoFormat = MediaFactory.createVideoFormat("video/avc",
                config.width, config.height, config.bitrate, config.frameRate,
                1);
        audioFormat = MediaFactory.createAudioFormat("audio/mp4a-latm",
                config.sampleRate, config.channelCount, 128000);

        this.videoEnabled = videoEnabled;
        renderer = new VideoIterator(false, true, videoEnabled, surfaceTextureMode, ioController);
        audioProducer = new AudioRenderer(audioProductionFormat, ioController);

        this.audioEnabled = audioEnabled;
        videoClips = videoSegments;
        audioClips = audioSegments;
        final long videoDuration = videoClips.size() > 0 ? videoClips.get(videoClips.size() - 1).getEndTime() : 0;
        final long audioDuration = audioClips.size() > 0 ? audioClips.get(audioClips.size() - 1).getEndTime() : 0;
        // For example, video ending at 10 s and audio at 12 s gives 12 s, so production runs until
        // the audio is done.
        totalDurationUs = Math.max(videoDuration, audioDuration);
        ioController.updateCacheStats(videoClips.size(), audioClips.size(), totalDurationUs);

        // Each instance owns a thread; doRelease quits its looper.
        HandlerThread handlerThread = new HandlerThread("ProductionHandlerCallback");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new MessageCallback());

        ProductionTimer.logStep("setLeadPrepareTimeUs");
        this.leadPrepareTimeUs = leadPrepareTimeUs;
        ProductionTimer.logStep("ProductionManager constructor end");
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Runs on the handler thread for message 0. It queues the first step even when prepare
     * returned early for low space; that step checks space again and handles the stopped state.
     */
    private void doStart() {
        ProductionTimer.logStep("doStart");
        prepare();

        handler.sendEmptyMessage(1);
        ProductionTimer.logStep("doStart end");
    }

    /**
     * One production step. Worked pacing at 30 fps, both clocks at 0: an audio buffer is written
     * (produced becomes, say, 21333), then frame 0 renders since 0 <= 21333. At the next step
     * video time is 33333: audio is written because 21333 <= 33333 (produced 42666), and a frame
     * renders because 33333 <= 42666.
     */
    private void doProcess() throws InterruptedException {
        ProductionTimer.logStepEnd("doProcess");
        try {
            // 检查剩余存储空间
            if (!endOfStream && !checkFreeSpace(outputDirectory)) {
                complete(true);
                return;
            }
            if (stopRequested) {
                return;
            }
            if (producedTimeUs < totalDurationUs) {
                // Video renderer rendering
                if ((videoClips.size() > clipIndex + 1) && (pendingClipIndex < 0)) {
                    TimeSegment curItem = videoClips.get(clipIndex);
                    if (curItem.getEndTime() - producedTimeUs <= leadPrepareTimeUs) {
                        pendingClipIndex = clipIndex + 1;
                    }
                    nextTimestampUs = curItem.getEndTime();
                }

                // Video time update
                long videoTimeUs = frameCount * 1000000L / config.frameRate;
                ProductionTimer.logStep("Video/Audio/Total production time: " + videoTimeUs + "/" + producedTimeUs + "/" + totalDurationUs);

                // Audio rendering (from video time and audio time)
                // Notice! audio time based synchronize
                if (producedTimeUs <= videoTimeUs) {
                    DirectBuffer buffer = audioProducer.nextBuffer();

                    // With no buffer ready, the step returns without rendering or draining; the
                    // finally block queues a retry unless a stop was requested.
                    if (buffer != null) {
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(0, buffer.getCapacity(), buffer.timestamp, buffer.flags);
                        muxer.writeAudioSampleData(buffer.getArray(), buffer.arrayPosition(), info);
                        producedTimeUs = buffer.timestamp;
                    } else {
                        return;
                    }
                }

                // Notice! 这里更新Video Iterator的状态
                while (pendingClipIndex > 0 && videoTimeUs >= nextTimestampUs) {
                    renderer.seekToSegment(videoClips.get(pendingClipIndex));
                    if (renderer.getCurrentSegment().getEndTime() < videoTimeUs) {
                        pendingClipIndex++;

                        if (pendingClipIndex == videoClips.size()) {
                            clipIndex = pendingClipIndex;
                            pendingClipIndex = -1;
                        }

                        continue;
                    } else {
                        clipIndex = pendingClipIndex;
                        pendingClipIndex = -1;
                    }

                    break;
                }

                // Renders only while video is not ahead of audio. frameCount is bumped first, but
                // this frame uses the time computed from the old count.
                if (videoTimeUs <= producedTimeUs) {
                    ++frameCount;
                    // Render frame callback!
                    synchronized (lock) {
                        try {
                            renderer.setRenderTime(videoTimeUs);
                            renderer.prepareNext(videoTimeUs, frameDurationUs, false, false, false);
                            renderer.nextFrame(videoTimeUs);
                        } catch (Exception e) {
                            // Only IllegalStateException is translated. It becomes a
                            // CodedException carrying the path of the current clip's first cut
                            // that has media; otherwise it is rethrown unchanged.
                            if (!(e instanceof IllegalStateException)) {
                                throw e;
                            }

                            if (clipIndex >= videoClips.size()) {
                                throw e;
                            }

                            TimeSegment item = videoClips.get(clipIndex);
                            for (Segment seg : item.getChildren()) {
                                if (!(seg instanceof CutSegment)) {
                                    continue;
                                }
                                Media mediaItem = ((CutSegment) seg).getCut().getMedia();
                                if (mediaItem == null) {
                                    continue;
                                }
                                throw new CodedException(mediaItem.getPath(), e.getMessage(), e);
                            }

                            throw e;
                        }

                        ProductionTimer.logStepEnd("waiting... VideoIterator::next");
                        // Blocks until another thread notifies lock.
                        lock.wait();
                    }
                }
                try {
                    // A muxer failure releases everything before the exception reaches
                    // MessageCallback.
                    muxer.drain(videoTimeUs, producedTimeUs, false);
                } catch (IllegalStateException e) {
                    doRelease();
                    throw e;
                }
            } else {
                // Audio has reached the total duration, so the muxer is drained with the end flag
                // set.
                long videoTimeUs = frameCount * 1000000L / config.frameRate;

                boolean isEnd;
                try {
                    isEnd = muxer.drain(videoTimeUs, producedTimeUs, true);
                } catch (IllegalStateException e) {
                    doRelease();
                    throw e;
                }

                // A false result from the final drain marks end of stream and stops the loop; the
                // finally block then completes successfully.
                if (!isEnd) {
                    ProductionTimer.logStepEnd("EndOfStream");
                    endOfStream = true;
                    stopRequested = true;
                }
            }

            // Blocks until notified whenever the status is not PRODUCING.
            if (status != ProductionStatus.PRODUCTION_STATUS_PRODUCING) {
                synchronized (lock) {
                    ProductionTimer.logStepEnd("waiting... ProductionSession::drain");
                    lock.wait();
                }
            }

            if (listener != null) {
                // 3,000,000 of 12,000,000 gives 25. The cap matters because the last buffer's
                // timestamp can pass the total.
                int progress = (int) ((float) producedTimeUs / totalDurationUs * 100);
                listener.onProcessProgress(Math.min(progress, 100));
            }
        } finally {
            // Runs on every exit, including early returns and exceptions. It queues the next step
            // unless stopped, and completes when both end of stream and stop are set.
            if (!endOfStream || !stopRequested) {
                if (!stopRequested) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                complete(false);
            }

            ProductionTimer.logStepEnd("doProcess end");
        }
    }

    /**
     * Called from message 2, from complete and after a failed drain. Fields are nulled so a
     * repeated call skips them.
     */
    private void doRelease() {
        ProductionTimer.logStep("doRelease");
        stopProcessing();

        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
        if (audioProducer != null) {
            audioProducer.release();
            audioProducer = null;
        }

        if (muxer != null) {
            muxer.stop();
            muxer = null;
        }

        // quitSafely needs API 18. It still runs messages that are already due, while quit drops
        // every pending message.
        if (Build.VERSION.SDK_INT >= 18) {
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }

        status = ProductionStatus.PRODUCTION_STATUS_RELEASE;
        ProductionTimer.logStep("doRelease end");
    }

    /**
     * The order matters. Free space and inputs are checked first, and preProcess swaps video media
     * for images before the renderer loads anything. The muxer must exist before prepareVideo asks
     * for its input surface, and encoders are flushed before the renderer resets to the first
     * clip.
     */
    private void prepare() {
        ProductionTimer.logStep("doPrepare");
        ProductionTimer.setStartTime(System.nanoTime());

        stopRequested = false;
        status = ProductionStatus.PRODUCTION_STATUS_PRODUCING;
        pendingClipIndex = -1;

        File outputFile = new File(config.path);
        // Keeps the directory part: "/data/out/a.mp4" gives "/data/out".
        outputDirectory = outputFile.getAbsolutePath().substring(0, outputFile.getAbsolutePath().lastIndexOf(File.separator));
        if (!checkFreeSpace(outputDirectory)) {
            // Returns with stopRequested already set and no muxer created.
            return;
        }

        validateInputFiles();

        preProcess();

        muxer = MediaFactory.createMuxer(config.path, videoFormat, videoEnabled, audioFormat, audioEnabled);

        // IllegalStateException maps to StateException. Other failures map to ForwardException
        // here and PipelineException for audio, so the failing stage can be told apart.
        try {
            prepareVideo();
        } catch (IllegalStateException e) {
            throw new StateException(e);
        } catch (Throwable e) {
            throw new ForwardException(e);
        }

        try {
            prepareAudio();
        } catch (IllegalStateException e) {
            throw new StateException(e);
        } catch (Throwable e) {
            throw new PipelineException(e);
        }

        muxer.flushEncoders();

        // clipIndex is 0 here, so at least one video segment is required.
        renderer.resetSegment(videoClips.get(clipIndex));

        if ((listener != null) && !stopRequested) {
            listener.onPrepared();
        }

        ProductionTimer.logStep("doPrepare end");
    }

    /**
     * The audio renderer gets the video track length, not the total duration, and starts from time
     * 0.
     */
    private void prepareAudio() {
        audioProducer.prepare();
        audioProducer.setSegments(audioClips, getVideoDurationUs());
        audioProducer.seekTo(0L);
        audioProducer.start();
    }

    /**
     * The renderer draws paused into the muxer's input surface. The polling loop checks every 10
     * ms and has no time limit, so the handler thread stays there until videoReady is set.
     */
    private void prepareVideo() {
        renderer.setListener(rendererCallback);
        renderer.setViewSize(config.width, config.height);
        renderer.setSurface(null, muxer.getInputSurface());
        renderer.setPaused(true);
        renderer.startGLRender();

        // 设置最大值！
        ioController.setMaxImageSize(2048);

        // Wait until the renderer reports that it is ready
        while (!videoReady) {
            Log.w(TAG, "doPrepareVideo: Video renderer does not initialize correctly... waiting...");
            SystemClock.sleep(10);
        }
    }

    /**
     * Releases only if not already released, then marks the job finished and resets frameCount. On
     * error the partial output file is deleted; onFinished is called only on a successful end of
     * stream.
     */
    private void complete(boolean isErrorHappens) {
        ProductionTimer.logStep("doComplete");

        if (status != ProductionStatus.PRODUCTION_STATUS_RELEASE) {
            doRelease();
            status = ProductionStatus.PRODUCTION_STATUS_FINISHED;
            frameCount = 0;
        }

        if (isErrorHappens) {
            final File output = new File(config.path);
            Log.w(TAG, "errorHappens... deleting file...");
            if (output.exists()) {
                output.delete();
            }
        }

        if ((listener != null) && endOfStream && !isErrorHappens) {
            ProductionTimer.logElapsed(System.nanoTime());
            listener.onFinished();
        }

        ProductionTimer.logStep("doComplete end");
    }

    private void stopProcessing() {
        ProductionTimer.logStep("doStopProcessing");
        // Only sets the flag; the loop sees it at its next check.
        stopRequested = true;
        ProductionTimer.logStep("doStopProcessing end");
    }

    /**
     * Checks that every audio, video and image source referenced by either track exists as a
     * regular file. Empty paths are skipped and each path is checked once. A missing file throws
     * ResourceNotFoundException with the cut's timeline start at the PREPARE stage.
     */
    private void validateInputFiles() {
        List<Cut> cutList = SegmentBuilder.collectCutItems(videoClips);
        cutList.addAll(SegmentBuilder.collectCutItems(audioClips));

        // 检查有效物料是否存在
        // 为了提高效率，相同物料只检查一次
        Set<String> fileChecked = new HashSet<>();
        for (Cut cut : cutList) {
            Media media = cut.getMedia();
            // Only these three media types fall through to the file check.
            if (media instanceof AudioMedia) {
            } else if (media instanceof VideoMedia) {
            } else if (media instanceof ImageMedia) {
            } else {
                continue;
            }

            String path = media.getPath();
            if (StringUtils.isEmpty(path)) {
                continue;
            }

            if (fileChecked.contains(path)) {
                continue;
            }

            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                throw new ResourceNotFoundException(path, cut.getTimelineStart(), ResourceNotFoundException.ErrorStage.PREPARE);
            }

            fileChecked.add(path);
        }
    }

    /**
     * Returns the ".produce" folder under the app files directory, recreating it with a no-media
     * marker, or null when there is no base directory.
     */
    private File getProduceDirectory() {
        File baseDir = FileUtils.getFilesDirectory(context);
        if (baseDir == null) {
            return null;
        }

        File writeTo = new File(baseDir, ".produce");
        if (cacheDirPending) {
            cacheDirPending = false;
            FileUtils.deleteRecursively(writeTo);
        }
        FileUtils.ensureDirectory(writeTo);
        FileUtils.createNoMediaFile(writeTo);

        return writeTo;
    }

    /**
     * Posts message 0, so startup runs on the handler thread.
     */
    public void requestStart() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Does nothing once a stop was requested.
     */
    public void requestRelease() {
        if (stopRequested) {
            return;
        }

        // Removing queued steps keeps another step from running before the release; a step already
        // running still finishes first.
        handler.removeMessages(1);
        handler.sendEmptyMessage(2);
    }

    private long getVideoDurationUs() {
        return videoClips.size() > 0 ? videoClips.get(videoClips.size() - 1).getEndTime() : 0;
    }

    /**
     * Rounds each dimension down to a multiple of 16 in place: 1080 becomes 1072 (1080 % 16 = 8),
     * while 720 stays as is.
     */
    private void alignFormat(EncodingFormat productionFormat) {
        Log.d(TAG, "checkProductionFormat: GLVendorEncoder16Limitation: before: " + productionFormat);
        if (productionFormat.width % 16 > 0) {
            productionFormat.width -= productionFormat.width % 16;
        }
        if (productionFormat.height % 16 > 0) {
            productionFormat.height -= productionFormat.height % 16;
        }
        Log.d(TAG, "checkProductionFormat: GLVendorEncoder16Limitation: after: " + productionFormat);
    }

    /**
     * Replaces each video cut on the video track with a still image taken at the cut's frame time
     * and saved as a PNG in the produce directory. Progress is reported in thirds per cut, and the
     * loop stops early on a stop request. It is skipped when there is no produce directory.
     */
    private void preProcess() {
        ProductionTimer.logStep("doPreProcessing");

        File produceDir = getProduceDirectory();
        if (produceDir == null) {
            return;
        }

        final List<VirtualCut> renderList = SegmentBuilder.collectVirtualCuts(videoClips);
        // Walks backwards so that removing an element does not shift the ones not yet visited.
        for (int i = renderList.size() - 1; i >= 0; --i) {
            if (!(renderList.get(i).getMedia() instanceof VideoMedia)) {
                renderList.remove(i);
            }
        }

        // 排序以加载指定视频，然后截帧
        Collections.sort(renderList, new TrackOrderComparator(this));

        String lastPath = null;
        VideoFrameFetcher sampleFetcher = null;
        try {
            for (int i = 0; !stopRequested && i < renderList.size(); i++) {
                VirtualCut cut = renderList.get(i);

                if (!StringUtils.isEqual(lastPath, cut.getMedia().getPath())) {
                    lastPath = cut.getMedia().getPath();

                    // 创建新的retriever
                    if (sampleFetcher != null) {
                        sampleFetcher.releaseResources();
                        sampleFetcher = null;
                    }
                    sampleFetcher = openCroppedVideo(lastPath, cut.getFrameTime());

                    if (listener != null) {
                        listener.onPreProcessProgress(calculateProgress(i, renderList.size(), 0.3333f));
                    }
                }

                File file = new File(cut.getMedia().getPath());
                // Including modification time and length means a changed source gets a new cache
                // name; the frame time keeps each frame distinct.
                String cacheFileName = StringUtils.digest(file.getAbsolutePath(), String.valueOf(file.lastModified()), String.valueOf(file.length()), String.valueOf(cut.getFrameTime()));
                File cacheFile = new File(produceDir, cacheFileName);
                if (!cacheFile.exists()) {
                    Bitmap frame = extractFrame(sampleFetcher, cut.getMedia().getPath(), cut.getFrameTime());
                    if (listener != null) {
                        listener.onPreProcessProgress(calculateProgress(i, renderList.size(), 0.6667f));
                    }
                    saveBitmap(cacheFile, frame, cut.getMedia().getPath(), cut.getFrameTime());
                } else {
                    SystemClock.sleep(0);
                }

                // The cut now points at the cached image, whether it was just written or already
                // existed.
                Media stillImage = new ImageMedia();
                stillImage.setPath(cacheFile.getAbsolutePath());
                cut.setMedia(stillImage);

                if (listener != null) {
                    listener.onPreProcessProgress(calculateProgress(i, renderList.size(), 1.0f));
                }
            }
        } finally {
            // Releases the last fetcher even when extraction throws.
            if (sampleFetcher != null) {
                sampleFetcher.releaseResources();
            }
        }

        if (renderList.size() > 0) {
            if (listener != null) {
                listener.onPreProcessProgress(99);
            }
        }

        ProductionTimer.logStep("doPreProcessing end");
    }

    public void setListener(ProductionListener listener) {
        this.listener = listener;
    }

    private void alignIfNeeded(EncodingFormat productionFormat) {
        if (StorageUtils.needsEncoderAlignment()) {
            alignFormat(productionFormat);
        }
    }

    /**
     * The threshold is 100 * 1024 * 1024 = 104,857,600 bytes. Below it, a STORAGE_FULL error is
     * dispatched and stopRequested is set.
     */
    private boolean checkFreeSpace(String path) {
        long freeSize = StorageUtils.getAvailableBytes(path);
        ProductionTimer.logStepEnd("freeSize: " + path + " " + freeSize + " bytes");
        if (freeSize < 100 * 1024 * 1024) {
            ErrorHandler.dispatchError(ErrorHandler.createInfo(ErrorHandler.ErrorType.STORAGE_FULL, ErrorHandler.ExtraType.EXTRA_NONE, "Producing fail!", new RuntimeException("Disk available size:" + freeSize + " for " + path)));
            stopRequested = true;
            return false;
        }
        return true;
    }

    /**
     * Index 2 of 6 with vp 0.6667 gives 2.6667 * 100 / 6 = 44.4, so 44. The result is capped at
     * 99.
     */
    private static int calculateProgress(int index, int size, float vp) {
        return Math.min((int) ((index + Math.min(vp, 1)) * 100.0f / size), 99);
    }

    /**
     * Opens the source once only to read its size, then reopens it with limits 2 px smaller:
     * 1920x1080 gives 1918x1078, and a dimension of 2 or less falls back to the output size. A
     * missing file maps to ResourceNotFoundException at TX_INIT, and other runtime errors map to
     * CodedException if the file still exists.
     */
    private VideoFrameFetcher openCroppedVideo(String sourcePath, long frameTime) {
        try {
            final File file = new File(sourcePath);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }

            VideoFrameFetcher.Builder builder = new VideoFrameFetcher.Builder(sourcePath);
            builder.enableHardwareDecode();
            VideoFrameFetcher videoFetcher = builder.build();
            videoFetcher.start(0);

            MediaFormat format = videoFetcher.getCurrentFormat();
            int videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            videoFetcher.releaseResources();

            if (videoWidth > 2) {
                videoWidth -= 2;
            } else {
                videoWidth = config.width;
            }
            if (videoHeight > 2) {
                videoHeight -= 2;
            } else {
                videoHeight = config.height;
            }

            VideoFrameFetcher.Builder retrieverBuilder = new VideoFrameFetcher.Builder(sourcePath);
            retrieverBuilder.enableHardwareDecode();
            retrieverBuilder.setMaxWidth(videoWidth);
            retrieverBuilder.setMaxHeight(videoHeight);
            final VideoFrameFetcher retriever = retrieverBuilder.build();
            retriever.start(0);
            return retriever;
        } catch (FileNotFoundException e) {
            throw new ResourceNotFoundException(sourcePath, frameTime, ResourceNotFoundException.ErrorStage.TX_INIT);
        } catch (RuntimeException e) {
            if (e instanceof ResourceNotFoundException) {
                throw e;
            } else {
                final File file = new File(sourcePath);
                if (!file.exists()) {
                    throw new ResourceNotFoundException(sourcePath, frameTime, ResourceNotFoundException.ErrorStage.TX_INIT);
                }
            }

            throw new CodedException(sourcePath, e.getMessage(), e);
        }
    }

    /**
     * A frame that cannot be decoded, or that times out, becomes a 1x1 black RGB_565 bitmap so the
     * export continues. Other runtime errors map like openCroppedVideo, at the TX_FRAME stage.
     */
    private Bitmap extractFrame(VideoFrameFetcher sampleFetcher, String path, long time) {
        try {
            Bitmap frame;
            long t = System.currentTimeMillis();
            try {
                frame = sampleFetcher.getFrameAt(time, VideoFrameFetcher.SeekMode.CLOSEST);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Cannot extract video frame.", e);
                frame = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                frame.eraseColor(Color.BLACK);
            } catch (VideoFrameFetcher.DecodeTimeoutException e) {
                Log.w(TAG, "Cannot extract video frame cause of timed out: " + (System.currentTimeMillis() - t) + "ms", e);
                frame = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                frame.eraseColor(Color.BLACK);
            }

            return frame;
        } catch (RuntimeException e) {
            final File file = new File(path);
            if (!file.exists()) {
                throw new ResourceNotFoundException(path, time, ResourceNotFoundException.ErrorStage.TX_FRAME);
            }

            throw new CodedException(path, e.getMessage(), e);
        }
    }

    /**
     * PNG is lossless. The stream is closed on every exit, and an open failure maps to
     * ResourceNotFoundException at TX_CACHE.
     */
    private void saveBitmap(File cacheFile, Bitmap frame, String path, long frameTime) {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(cacheFile);
            } catch (FileNotFoundException e) {
                throw new ResourceNotFoundException(path, frameTime, ResourceNotFoundException.ErrorStage.TX_CACHE);
            }
            frame.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    private enum ProductionStatus {
        PRODUCTION_STATUS_NONE,
        PRODUCTION_STATUS_PRODUCING,
        PRODUCTION_STATUS_RELEASE,
        PRODUCTION_STATUS_FINISHED
    }

    /**
     * The start time is set in prepare; logElapsed prints the whole-millisecond difference, so
     * 2,500,000,000 ns logs 2500ms.
     */
    static class ProductionTimer {
        private static long startTimeNs;

        static void setStartTime(long nanos) {
            startTimeNs = nanos;
        }

        static void logStep(String log) {
        }

        static void logStepEnd(String log) {
        }

        static void logElapsed(long endTimeNs) {
            Log.i(getTag(), "Total time: " + (endTimeNs - startTimeNs) / 1000000 + "ms");
        }
    }

    /**
     * Message 0 starts, 1 runs a step and 2 releases. Any Throwable goes to ErrorHandler and the
     * message then reports false.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;

            try {
                switch (msg.what) {
                    case 0:
                        doStart();
                        result = true;
                        break;
                    case 1:
                        doProcess();
                        result = true;
                        break;
                    case 2:
                        doRelease();
                        result = true;
                        break;
                }
            } catch (Throwable e) {
                ErrorHandler.handleThrowable(e);
            }

            return result;
        }
    }

    /**
     * Called on the handler thread: onPrepared after prepare, pre-process progress up to 99,
     * process progress up to 100, and onFinished only after a successful end of stream.
     */
    public interface ProductionListener {
        void onPrepared();

        void onPreProcessProgress(int progress);

        void onProcessProgress(int progress);

        void onFinished();
    }
}
