package app.audio.render;

import android.media.AudioTrack;
import android.media.MediaFormat;

import app.audio.AudioFx;
import app.media.AudioMedia;
import app.media.Cut;
import app.media.CutSegment;
import app.media.Segment;
import app.media.TimeSegment;
import app.media.VirtualCut;
import app.media.render.CutLoader;
import app.render.TimeUtils;
import glfx.param.OesTexture;
import media.playback.MediaSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The audio mixer. A worker thread (AudioWorkerTask) walks the audio segments, reads each audio
 * cut's decoded samples through the CutLoader, resamples them to the output format
 * (AudioCutResampler), mixes them with their weights and fades into 30 ms buffers and queues
 * them. Playback plays the queue through an AudioRenderer2 (create/open); production pulls
 * nextBuffer itself. Consumers get buffers only once more than half the queue is filled.
 */
public class AudioRenderer implements AudioSource, CutLoader.ResourceListener {

    /** Told on the worker thread when the worker task has ended. */
    public interface RenderTarget {
        void onTaskDone(int requestCode);

        void finish();
    }

    public static final long US_PER_BUFFER = 30000L;
    public static final int QUEUE_SIZE = 20;

    public final AudioFormat format;
    public final CutLoader loader;
    /** Bytes of one 30 ms buffer, a whole number of frames. */
    public final int bufferSize;
    public final Object lock = new Object();
    public final LinkedList<DirectBuffer> queue = new LinkedList<>();
    public final WorkerState workerState = new WorkerState();
    public RenderTarget renderTarget = workerState;
    public int requestCode = 0;
    public AudioRenderer2 renderer2 = null;
    public Thread thread = null;
    public List<AudioCutResampler> tracks = new ArrayList<>();

    public List<TimeSegment> pendingSegments = null;
    public long durationUs = 0;
    public long seekUs = -1;
    public long positionUs = 0;
    public boolean ready = false;
    public boolean endOfStream = false;
    public volatile boolean terminated = false;

    public AudioRenderer(AudioFormat format, CutLoader loader) {
        this.format = format;
        this.loader = loader;
        // At 48000 Hz, 2 channels of 2 bytes: 1440 frames, 5760 bytes.
        this.bufferSize = (int) (format.sampleRate * US_PER_BUFFER / 1000000L)
                * format.sampleSize * format.channelCount;
        loader.addListener(this);
    }

    /** Creates the AudioTrack thread that plays this mixer's buffers. */
    public void create() {
        renderer2 = new AudioRenderer2(this);
    }

    /** Starts the AudioTrack thread; it stays silent until resume. */
    public void open() {
        if (renderer2 != null) {
            renderer2.start();
        }
    }

    /** Starts the worker thread once. */
    public void start() {
        if (thread == null) {
            thread = new Thread(new AudioWorkerTask(this), "AudioRenderer");
            thread.start();
        }
    }

    /** Drops what is queued and any end-of-stream state before new segments are set. */
    public void prepare() {
        synchronized (lock) {
            queue.clear();
            ready = false;
            endOfStream = false;
            lock.notifyAll();
        }
    }

    public void prepare(List<TimeSegment> segments, long durationUs) {
        prepare();
        setSegments(segments, durationUs);
    }

    /** The worker restarts from time 0 with these segments. */
    public void setSegments(List<TimeSegment> segments, long durationUs) {
        synchronized (lock) {
            this.pendingSegments = segments;
            this.durationUs = durationUs;
            queue.clear();
            ready = false;
            endOfStream = false;
            lock.notifyAll();
        }
    }

    public void seekTo(long us) {
        if (renderer2 != null) {
            renderer2.seek(us);
        }
        synchronized (lock) {
            seekUs = us;
            positionUs = us;
            queue.clear();
            ready = false;
            endOfStream = false;
            lock.notifyAll();
        }
    }

    public void pause() {
        if (renderer2 != null) {
            renderer2.pausePlayback();
        }
    }

    public void resume() {
        if (renderer2 != null) {
            renderer2.resumePlayback();
        }
    }

    /** Stops the track and clears the queue and position. */
    public void reset() {
        if (renderer2 != null) {
            renderer2.stopPlayback();
        }
        synchronized (lock) {
            queue.clear();
            ready = false;
            endOfStream = false;
            positionUs = 0;
            lock.notifyAll();
        }
    }

    /** Ends the worker and waits for it; without a worker the track is released here. */
    public void release() {
        loader.removeListener(this);
        synchronized (lock) {
            terminated = true;
            lock.notifyAll();
        }
        if (thread != null) {
            workerState.await();
        } else if (renderer2 != null) {
            renderer2.release();
            renderer2 = null;
        }
    }

    /** The played position while the track plays or is paused, else the last seek time. */
    public long getPositionUs() {
        AudioRenderer2 renderer = renderer2;
        if (renderer != null && renderer.getRenderState() != AudioTrack.PLAYSTATE_STOPPED) {
            return renderer.getPlaybackPositionUs();
        }
        synchronized (lock) {
            return positionUs;
        }
    }

    /**
     * True once the mix has reached its end and every mixed buffer has been handed on: the engine
     * then lets video run to the end and stops the clock at the media end; until then video waits
     * for this clock.
     */
    public boolean isRenderReady() {
        synchronized (lock) {
            return endOfStream && queue.isEmpty();
        }
    }

    /**
     * The next mixed buffer, or null when none is ready within one buffer's time. The buffer's
     * position is 0 and its capacity its size.
     */
    @Override
    public DirectBuffer nextBuffer() {
        synchronized (lock) {
            if (queue.isEmpty() && !endOfStream) {
                ready = false;
            }
            DirectBuffer buffer = ready ? queue.poll() : null;
            if (buffer == null && !terminated) {
                try {
                    lock.wait(US_PER_BUFFER / 1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            lock.notifyAll();
            return buffer;
        }
    }

    @Override
    public void onEndOfStream() {
        synchronized (lock) {
            endOfStream = true;
        }
    }

    public static void runWorker(AudioRenderer worker) {
        worker.produce();
    }

    public static AudioRenderer2 getRenderer2(AudioRenderer worker) {
        return worker.renderer2;
    }

    public static void setRenderer2(AudioRenderer worker, AudioRenderer2 renderer2) {
        worker.renderer2 = renderer2;
    }

    public static RenderTarget getRenderTarget(AudioRenderer worker) {
        return worker.renderTarget;
    }

    public static int getRequestCode(AudioRenderer worker) {
        return worker.requestCode;
    }

    /** The worker loop: runs until release. */
    public final void produce() {
        List<TimeSegment> segments = null;
        TimeSegment current = null;
        TimeSegment previous = null;
        int index = -1;
        long time = 0;
        boolean loaded = true;
        boolean seeking = false;
        while (true) {
            List<TimeSegment> newSegments;
            long seek = -1;
            synchronized (lock) {
                if (terminated) {
                    break;
                }
                newSegments = pendingSegments;
                pendingSegments = null;
                if (newSegments == null) {
                    seek = seekUs;
                    seekUs = -1;
                    if (seek < 0 && (segments == null || endOfStream || queue.size() >= QUEUE_SIZE)) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        continue;
                    }
                }
            }
            if (newSegments != null) {
                segments = newSegments;
                previous = current;
                index = 0;
                time = 0;
                loaded = false;
                continue;
            }
            if (seek >= 0) {
                // A seek past every segment gives index -1, and only silence is produced.
                time = seek;
                index = indexAt(segments, seek);
                previous = current;
                loaded = false;
                seeking = true;
            }
            if (!loaded) {
                current = loadSegment(segments, index);
                if (current != null) {
                    updateTracks(current);
                    positionTracks(time, seeking);
                }
                if (previous != current) {
                    releaseSegment(previous);
                }
                previous = null;
                loaded = true;
            }
            if (time > durationUs + US_PER_BUFFER) {
                // The stream ends one buffer past the duration, so the last partial buffer is out.
                releaseSegment(current);
                current = null;
                synchronized (lock) {
                    endOfStream = true;
                    ready = true;
                    lock.notifyAll();
                }
            } else if (current != null && time >= current.getEndTime()) {
                previous = current;
                index++;
                loaded = false;
            } else {
                DirectBuffer mixed = (current != null && !tracks.isEmpty())
                        ? mix(current, time) : new DirectBuffer(bufferSize);
                mixed.timestamp = time;
                synchronized (lock) {
                    // A seek or new segments meanwhile make this buffer stale.
                    if (seekUs < 0 && pendingSegments == null) {
                        queue.add(mixed);
                        if (queue.size() > QUEUE_SIZE / 2) {
                            ready = true;
                            lock.notifyAll();
                        }
                    }
                }
                time += US_PER_BUFFER;
                seeking = false;
            }
        }
        releaseSegment(current);
        releaseSegment(previous);
        for (AudioCutResampler track : tracks) {
            track.reset();
        }
        tracks = new ArrayList<>();
        loader.removeListener(this);
    }

    /** The first segment that ends at or after us, or -1. */
    public static int indexAt(List<TimeSegment> segments, long us) {
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                if (segments.get(i).getEndTime() >= us) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Loads the segment through the loader and waits until it is done or the worker ends. */
    public final TimeSegment loadSegment(List<TimeSegment> segments, int index) {
        if (segments == null || index < 0 || index >= segments.size()) {
            return null;
        }
        TimeSegment segment = segments.get(index);
        Object condition = new Object();
        synchronized (condition) {
            CutLoader.SegmentRequest request = loader.enqueueRequest(segment, null,
                    CutLoader.SegmentRequest.RequestType.PREPARE, new PlaybackNotifier(this, condition));
            while (!request.done && !terminated) {
                try {
                    condition.wait(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return segment;
    }

    public final void releaseSegment(TimeSegment segment) {
        if (segment != null) {
            loader.releaseSegment(segment, null, null);
        }
    }

    /**
     * One track per audio cut of the segment; a cut already playing keeps its track, so its
     * resampler and buffered audio carry over the segment boundary.
     */
    public final void updateTracks(TimeSegment segment) {
        List<AudioCutResampler> next = new ArrayList<>();
        for (Segment child : segment.getChildren()) {
            if (!(child instanceof CutSegment)) {
                continue;
            }
            Cut cut = ((CutSegment) child).getCut();
            if (cut instanceof VirtualCut || !(cut.getMedia() instanceof AudioMedia)) {
                continue;
            }
            AudioCutResampler track = null;
            for (AudioCutResampler old : tracks) {
                if (cut.equals(old.getCut())) {
                    track = old;
                    break;
                }
            }
            next.add(track != null ? track : new AudioCutResampler(cut));
        }
        for (AudioCutResampler old : tracks) {
            if (!next.contains(old)) {
                old.reset();
            }
        }
        synchronized (lock) {
            tracks = next;
        }
    }

    /** Reads each new track's first sample at time, or every track's after a seek. */
    public final void positionTracks(long time, boolean seeking) {
        for (AudioCutResampler track : tracks) {
            boolean isNew = track.getResampler() == null;
            if (!isNew && !seeking) {
                continue;
            }
            if (isNew) {
                track.initResampler();
                track.setOutputFormat(format);
            }
            long mediaSeek = TimeUtils.toMediaSeek(track.getCut(), time, false, false, true);
            if (!isNew && track.containsTime(mediaSeek)) {
                track.updateAudioBufferIndex(mediaSeek);
                continue;
            }
            MediaSample.AudioSample sample = readSample(track, mediaSeek);
            if (sample != null) {
                track.resampleWithEase();
                track.updateAudioBufferIndex(mediaSeek);
            } else {
                track.setAudioBuffer(new DirectBuffer());
            }
        }
    }

    /** Seeks (seekUs != -1) or advances the cut's slot until it delivers a sample with data. */
    public final MediaSample.AudioSample readSample(AudioCutResampler track, long seekUs) {
        Cut cut = track.getCut();
        track.setSample(null);
        MediaSample.AudioSample sample = null;
        try {
            while (!terminated && loader.getCutSlotId(cut) != loader.noSlotId) {
                boolean hasNext = true;
                if (seekUs != -1) {
                    loader.seekSlot(cut, seekUs);
                } else {
                    hasNext = loader.advanceBuffer(cut);
                }
                sample = track.getSample();
                if (!hasNext) {
                    break;
                }
                if (sample == null || !sample.hasData()) {
                    seekUs = -1;
                    continue;
                }
                break;
            }
        } catch (IOException | RuntimeException e) {
            sample = null;
        }
        return (sample != null && sample.hasData() && !sample.isEndOfStream()) ? sample : null;
    }

    /** Fills one buffer of the track from its resampled audio, reading further samples as needed. */
    public final DirectBuffer fillTrack(AudioCutResampler track) {
        DirectBuffer out = new DirectBuffer(bufferSize);
        DirectBuffer source = track.getAudioBuffer();
        if (track.getSample() == null || source == null) {
            return out;
        }
        while (out.remaining() > 0) {
            int size = Math.min(source.remaining(), out.remaining());
            if (size > 0) {
                out.appendFrom(source, size);
                source.advance(size);
            }
            if (source.remaining() <= 0) {
                if (readSample(track, -1) == null) {
                    // End of the cut's audio: the rest stays silent.
                    track.setSample(null);
                    break;
                }
                track.resampleWithEase();
                source = track.getAudioBuffer();
            }
        }
        return out;
    }

    /** Mixes one buffer of every track at its weight, fades taken at the sample's media time. */
    public final DirectBuffer mix(TimeSegment segment, long time) {
        Map<Cut, Double> weights = AudioWeights.computeWeights(segment);
        int count = tracks.size();
        DirectBuffer[] outputs = new DirectBuffer[count];
        double[] gains = new double[count];
        for (int t = 0; t < count; t++) {
            AudioCutResampler track = tracks.get(t);
            double gain = 1.0;
            Double weight = (weights != null) ? weights.get(track.getCut()) : null;
            if (weight != null) {
                gain = weight;
            }
            AudioFx fx = track.getSource();
            if (fx != null && track.getSample() != null) {
                long sampleUs = track.getSampleStartUs();
                gain *= fx.getFadeIn().getWeight(sampleUs) * fx.getFadeOut().getWeight(sampleUs);
            }
            outputs[t] = fillTrack(track);
            gains[t] = gain;
        }
        DirectBuffer mixed = new DirectBuffer(bufferSize);
        byte[] dst = mixed.getArray();
        int to = mixed.arrayPosition();
        for (int i = 0; i + 1 < bufferSize; i += 2) {
            double sum = 0;
            for (int t = 0; t < count; t++) {
                byte[] src = outputs[t].getArray();
                int from = outputs[t].getBuffer().arrayOffset() + i;
                short sample = (short) ((src[from] & 0xff) | (src[from + 1] << 8));
                sum += sample * gains[t];
            }
            int value = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            dst[to + i] = (byte) value;
            dst[to + i + 1] = (byte) (value >> 8);
        }
        return mixed;
    }

    @Override
    public boolean onCutReady(Cut cut, OesTexture oesHandle) {
        return false;
    }

    /** An audio format of one of the tracks' cuts sets that track's input format. */
    @Override
    public boolean onCutFormat(Cut cut, OesTexture oesHandle, MediaFormat mediaFormat) {
        if (mediaFormat == null || !String.valueOf(mediaFormat.getString(MediaFormat.KEY_MIME)).contains("audio")) {
            return false;
        }
        AudioCutResampler track = findTrack(cut);
        if (track == null) {
            return false;
        }
        track.setInputFormat(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), format.sampleSize);
        track.setOutputFormat(format);
        return true;
    }

    /** A decoded audio sample of one of the tracks' cuts becomes that track's sample. */
    @Override
    public boolean onCutFrame(Cut cut, OesTexture oesHandle, MediaSample sample) {
        if (!(sample instanceof MediaSample.AudioSample)) {
            return false;
        }
        AudioCutResampler track = findTrack(cut);
        if (track == null) {
            return false;
        }
        track.setSample((MediaSample.AudioSample) sample);
        return true;
    }

    public final AudioCutResampler findTrack(Cut cut) {
        synchronized (lock) {
            for (AudioCutResampler track : tracks) {
                if (track.getCut() == cut) {
                    return track;
                }
            }
        }
        return null;
    }

    /** The default render target: release waits on it until the worker has ended. */
    public static class WorkerState implements RenderTarget {
        public boolean done = false;
        public int doneCode = -1;

        @Override
        public synchronized void onTaskDone(int requestCode) {
            doneCode = requestCode;
        }

        @Override
        public synchronized void finish() {
            done = true;
            notifyAll();
        }

        public synchronized void await() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
