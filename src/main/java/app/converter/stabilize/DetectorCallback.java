package app.converter.stabilize;

import android.util.Log;

import com.torletro.service.VideoConverterService.StabilizeTask;
import com.torletro.stabilizer.StabilizerDetector;

/** Callback of {@link StabilizerDetector} that drives a stabilization task. */
public class DetectorCallback implements StabilizerDetector.StabilizerDetectorCallback {
    public final StabilizeTask converter;

    /** Obtains a new callback instance given the converter task embedding this class. */
    public DetectorCallback(StabilizeTask converter) {
        this.converter = converter;
    }

    @Override
    public void onComplete(StabilizerDetector detector) {
        // Progress callbacks may also call onComplete before the detector is done. Only a finished
        // detector triggers result reporting, merging and the wake-up of the waiting task.
        if (detector.isFinished()) {
            /* A pass of detection completed or failed. */
            String message = null;
            String source = StabilizeTask.getSourceFile(converter).toString();
            
            // Without a detector there is no status to inspect. Only the cancelled check picks the
            // error code, and no message is logged.
            if (StabilizeTask.getDetector(converter) != null) {
                StabilizerDetector.STABILIZER_DETECTOR_STATUS status = StabilizeTask.getDetector(converter).getStatus();
                switch (status) {
                    case STATUS_SUCCESS:
                        if (StabilizeTask.isTwoStage(converter)) {
                            /* Start second pass of detection. */
                            Log.v(StabilizeTask.getTag(), "StartProcess 2nd");

                            // Marking the task stabilized makes onProgress map later percentages
                            // into the upper half. Clearing two-stage keeps the next success from
                            // starting yet another pass.
                            StabilizeTask.setStabilized(converter, true);
                            StabilizeTask.setTwoStage(converter, false);
                            StabilizeTask.setDetector(converter, new StabilizerDetector());
                            StabilizeTask.getDetector(converter).setFile(source, StabilizeTask.getSecondStageFileName(converter));

                            // The second-pass range is widened by 500000 on each side and clamped
                            // to 0 and the source duration. For example, start 2000000 becomes
                            // 1500000, start 300000 becomes 0, and end 9800000 with duration
                            // 10000000 becomes 10000000.
                            if (StabilizeTask.getSecondStageStart(converter) - 500000 < 0) {
                                StabilizeTask.setSecondStageStart(converter, 0);
                            } else {
                                StabilizeTask.setSecondStageStart(converter, StabilizeTask.getSecondStageStart(converter) - 500000);
                            }
                            if (StabilizeTask.getSecondStageEnd(converter) + 500000 > StabilizeTask.getSourceDuration(converter)) {
                                StabilizeTask.setSecondStageEnd(converter, StabilizeTask.getSourceDuration(converter));
                            } else {
                                StabilizeTask.setSecondStageEnd(converter, StabilizeTask.getSecondStageEnd(converter) + 500000);
                            }
                            StabilizeTask.getDetector(converter).setRange(StabilizeTask.getSecondStageStart(converter), StabilizeTask.getSecondStageEnd(converter));
                            StabilizeTask.getDetector(converter).enableExtraCodec(true);
                            StabilizeTask.getDetector(converter).setStabilizerCallback(StabilizeTask.getStabilizerCallback(converter));
                            // The return below skips merging and the notifyAll. The waiting
                            // conversion stays blocked until this second detector completes.
                            StabilizeTask.getDetector(converter).start();
                            /* Return to suppress further operations. */
                            return;
                        }
                        message = "Successfully processed! Spent "
                                + StabilizeTask.getDetector(converter).getSpentTime() + "ms.";
                        StabilizeTask.notifyCompleteOf(converter);
                        break;
                    default:
                        message = "Failed! Status " + status + ": Spent "
                                + StabilizeTask.getDetector(converter).getSpentTime() + "ms.";
                        // Cancellation is checked first, so a cancelled task reports its code
                        // whatever status the detector gave.
                        if (converter.isCancelled()) {
                            StabilizeTask.reportErrorOf(converter, 41218);
                        } else if (status == StabilizerDetector.STABILIZER_DETECTOR_STATUS.STATUS_ERROR_INSUFFICIENT_LICENSE) {
                            StabilizeTask.reportErrorOf(converter, 40967);
                        } else if (status == StabilizerDetector.STABILIZER_DETECTOR_STATUS.STATUS_ERROR_STORAGE_FULL) {
                            StabilizeTask.reportErrorOf(converter, 40964);
                        } else {
                            StabilizeTask.reportErrorOf(converter, 40961);
                        }
                        break;
                }
            } else {
                if (converter.isCancelled()) {
                    StabilizeTask.reportErrorOf(converter, 41218);
                } else {
                    StabilizeTask.reportErrorOf(converter, 40961);
                }
            }
            
            if (message != null) {
                Log.v(StabilizeTask.getTag(), message);
            }
            
            // This runs after success and after failure alike. A first-stage file and a merge file
            // are first combined into "_Merge1.stbl". With only a merge file, that file is used as
            // is. The result is then merged with the second-stage file into the base name plus
            // ".stbl".
            if (StabilizeTask.isMerging(converter)) {
                String stblFile = null;
                if (StabilizeTask.getFirstStageFileName(converter) != null && StabilizeTask.getMergeFileName(converter) != null) {
                    /* Merge first pass detection with the previous data. */
                    stblFile = StabilizeTask.getBaseName(converter).concat("_Merge1.stbl");
                    StabilizerDetector.mergeDataFile(StabilizeTask.getFirstStageFileName(converter)
                            , StabilizeTask.getMergeFileName(converter)
                            , stblFile);
                } else if (StabilizeTask.getMergeFileName(converter) != null) {
                    stblFile = StabilizeTask.getMergeFileName(converter);
                }
                if (stblFile != null && StabilizeTask.getSecondStageFileName(converter) != null) {
                    /* Merge first pass detection with the second pass detection. */
                    String outputFile = StabilizeTask.getBaseName(converter).concat(".stbl");
                    StabilizerDetector.mergeDataFile(stblFile, StabilizeTask.getSecondStageFileName(converter), outputFile);
                }
                Log.v(StabilizeTask.getTag(), "Merge done!");
            }
            
            // notifyAll must be called while holding the task's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (converter) {
                /* Release the blocked conversion process. */
                converter.notifyAll();
            }
        }
    }

    /**
     * In full-range mode both passes share one 0..100 scale. The first pass reports percent/2 and
     * the second 50 + percent/2. For example, 40% of the second pass reports 70, and integer
     * division turns 99 into 49 or 99.
     */
    @Override
    public void onProgress(int percent) {
        int currentProgress = 0;
        String message = null;
        if (StabilizeTask.isFullRange(converter)) {
            if (!StabilizeTask.isStabilized(converter)) {
                message = "Processing... " + percent + "/100";
            } else {
                currentProgress = 50;
                message = "Processing 2nd... " + percent + "/100";
            }
            Log.v(StabilizeTask.getTag(), message);
            percent = percent / 2;
            StabilizeTask.reportProgressOf(converter, currentProgress + percent);
        } else {
            message = "Processing... " + percent + "/100";
            Log.v(StabilizeTask.getTag(), message);
            StabilizeTask.reportProgressOf(converter, percent);
        }
    }
}
