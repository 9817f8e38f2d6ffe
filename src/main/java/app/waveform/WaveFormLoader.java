/*
 * Process-wide singleton that generates cached waveform files from audio and renders bitmaps from
 * them. Generation and retrieval each run on their own single background thread. Jobs of one kind
 * therefore run one at a time in submit order, while a retrieval may overlap a generation. Both
 * tasks map a source path to the same cache file path. The shared currentTask, guarded by
 * synchronization, marks which file is being written, so a retrieval reports onStarted instead of
 * reading that file. Results and progress reach the caller only through the request's listener.
 */
package app.waveform;

import android.graphics.Bitmap;
import android.os.Process;

import app.diagnostics.FileUtils;
import app.diagnostics.PriorityThreadFactory;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WaveFormLoader {

    public ExecutorService retrieveExecutor;
    public ExecutorService generateExecutor;
    public GenerateTask currentTask;

    public static WaveFormLoader instance;

    public WaveFormLoader() {
        retrieveExecutor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("WaveForm-retrieval-thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
        generateExecutor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("WaveForm-generation-thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized WaveFormLoader getInstance() {
        if (null == instance) {
            instance = new WaveFormLoader();
        }
        return instance;
    }

    /**
     * Render the wave form bitmaps from the already generated wave form file.
     * @param request Request
     * @return future result
     */
    public Future<Boolean> submitRetrieval(WaveFormRequest request) {
        return retrieveExecutor.submit(new RetrieveTask(request));
    }

    /**
     * The future yields true when decoding ran without a WaveformException, and false when the
     * file already existed or the request had no path.
     */
    public Future<Boolean> submitGeneration(WaveFormRequest request) {
        return generateExecutor.submit(new GenerateTask(request));
    }

    /**
     * Written from the generation thread and read by isGenerating from the retrieval thread, hence
     * synchronized.
     */
    public final synchronized void setCurrentTask(GenerateTask task) {
        currentTask = task;
    }

    /**
     * True only while a generation whose output path equals waveFormPath is between
     * setCurrentTask(this) and setCurrentTask(null).
     */
    public synchronized boolean isGenerating(String waveFormPath) {
        return currentTask != null && StringUtils.areEqual(currentTask.getOutputPath(), waveFormPath);
    }

    /**
     * Given path, return corresponding wave form path.
     */
    public static String getWaveFormPath(String srcPath) {
        return buildCachePath(srcPath);
    }

    /**
     * Joins the app cache directory with the name from buildFileName; null when no cache directory
     * is available, which both tasks treat as failure.
     */
    public static String buildCachePath(String srcPath) {
        File cacheDir = FileUtils.getCacheDirectory(App.getAppContext());
        if (null == cacheDir) {
            return null;
        } else {
            return cacheDir.getAbsolutePath() + File.separator + buildFileName("", srcPath);
        }
    }

    class RetrieveTask implements Callable<Boolean> {
        public final WaveFormRequest request;

        public RetrieveTask(WaveFormRequest request) {
            this.request = request;
        }

        @Override
        public Boolean call() throws InterruptedException {
            if (null == request || null == request.path) {
                return false;
            }
            String waveFormPath = getWaveFormPath(request.path);
            if (null == waveFormPath) {
                return false;
            }
            // A missing file, or one still being written, gets onStarted and a false result
            // without any rendering.
            if (!new File(waveFormPath).exists() || isGenerating(waveFormPath)) {
                WaveFormRequest.RequestListener listener = request.listener;
                if (null != listener) {
                    listener.onStarted(request);
                }
                return false;
            }
            WaveformRenderer renderer = new WaveformRenderer();
            final ArrayList<Bitmap> list = new ArrayList<>();
            // Start and end times become fractions of the duration: 2000 and 5000 out of 10000
            // give 0.2 and 0.5. The quality step is passed unchanged. Bitmaps in the list when
            // render returns go out in one onResult call, and only if there is at least one.
            boolean result = renderer.render(waveFormPath, (double) request.startTime / request.duration, (double) request.endTime / request.duration, request.quality.step, new BitmapCollector(this, list));
            if (list.size() > 0) {
                request.listener.onResult(list);
            }
            return result;
        }
    }

    class GenerateTask implements Callable<Boolean> {
        public final WaveFormRequest request;
        public String outputPath;

        public GenerateTask(WaveFormRequest request) {
            this.request = request;
        }

        public String getOutputPath() {
            return outputPath;
        }

        @Override
        public Boolean call() throws InterruptedException {
            if (null == request || null == request.path) {
                return false;
            }
            // outputPath is stored on the task so isGenerating can compare against it once this
            // task is current.
            outputPath = getWaveFormPath(request.path);
            if (null == outputPath) {
                return false;
            }
            File outputFile = new File(outputPath);
            // An existing file counts as done: onCompleted fires and the call returns false,
            // meaning nothing new was written.
            if (outputFile.exists()) {
                WaveFormRequest.RequestListener listener = request.listener;
                if (null != listener) {
                    request.listener.onCompleted(request);
                }
                return false;
            }
            // Marking the task current before decoding makes retrievals of this path back off
            // until it is cleared.
            setCurrentTask(this);
            AudioDecoder decoder = new AudioDecoder(request.path, outputPath);
            decoder.setProgressListener(new AudioDecoder.ProgressListener() {
                @Override
                public void onProgress(int percentage) {
                    WaveFormRequest.RequestListener listener = request.listener;
                    if (null != listener) {
                        listener.onProgress(percentage);
                    }
                }
            });
            try {
                boolean written = decoder.decodeAll();
                setCurrentTask(null);
                // A decode that reports nothing written gives onError(1) but still returns true; a
                // WaveformException also gives onError(1) and returns false.
                if (null != request.listener && written) {
                    request.listener.onCompleted(request);
                } else if (null != request.listener) {
                    request.listener.onError(1);
                }
            } catch (WaveformException e) {
                setCurrentTask(null);
                if (null != request.listener) {
                    request.listener.onError(1);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Helper to build file name for wave form.
     */
    public static String buildFileName(String suffix, String path) {
        File file = new File(path);
        String fileName = file.getName();
        String result = StringUtils.hash(path);
        if (null == result) {
            result = fileName;
        }
        return suffix + "_" + result + "";
    }
}
