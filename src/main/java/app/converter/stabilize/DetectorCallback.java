/*
 * Handles stabilization detector events for a StabilizeTask, reading and rewriting that task's
 * fields. When detection finishes successfully and secondaryStageData is set, it starts a second
 * detector pass over a narrower time range and returns early. Otherwise it reports completion, or
 * maps the failure status to an error code, then merges data files if isMerging is set. Finally it
 * wakes any threads waiting on the task's monitor. Progress reports are passed on to the task,
 * halved into a lower and an upper band when full stabilization runs two passes.
 */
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
        // Calls made while the detector is still running do nothing.
        if (detector.isFinished()) {
            /* A pass of detection completed or failed. */
            String message = null;
            String source = converter.sourceFile.toString();
            
            // With no detector on the task, the message stays null, so only an error code is
            // reported and nothing is logged.
            if (converter.detector != null) {
                StabilizerDetector.STABILIZER_DETECTOR_STATUS status = converter.detector.getStatus();
                switch (status) {
                    case STATUS_SUCCESS:
                        if (converter.secondaryStageData) {
                            /* Start second pass of detection. */
                            Log.v(StabilizeTask.TAG, "StartProcess 2nd");

                            // onProgress reads stabilized to move second-pass progress into the
                            // upper half.
                            converter.stabilized = true;
                            // Clearing the flag makes the second pass's own success fall through
                            // to completion instead of starting a third pass.
                            converter.secondaryStageData = false;
                            converter.detector = new StabilizerDetector();
                            converter.detector.setFile(source, converter.secondaryStageData_filename);

                            // The range grows by 500000 on each side and is kept within zero and
                            // videoDuration. For example, a start of 300000 becomes 0, and an end
                            // of 9800000 with a duration of 10000000 becomes 10000000.
                            if (converter.secondStageNeeded_filepathStart - 500000 < 0) {
                                converter.secondStageNeeded_filepathStart = 0;
                            } else {
                                converter.secondStageNeeded_filepathStart = converter.secondStageNeeded_filepathStart - 500000;
                            }
                            if (converter.secondStageNeeded_filepathEnd + 500000 > converter.videoDuration) {
                                converter.secondStageNeeded_filepathEnd = converter.videoDuration;
                            } else {
                                converter.secondStageNeeded_filepathEnd = converter.secondStageNeeded_filepathEnd + 500000;
                            }
                            converter.detector.setRange(converter.secondStageNeeded_filepathStart, converter.secondStageNeeded_filepathEnd);
                            converter.detector.enableExtraCodec(true);
                            // The second pass reuses the task's callback, so its finish comes back
                            // through this method.
                            converter.detector.setStabilizerCallback(converter.stabilizerCallback);
                            // Returning here skips merging and notifyAll, so waiters stay blocked
                            // until the second pass finishes.
                            converter.detector.start();
                            /* Return to suppress further operations. */
                            return;
                        }
                        message = "Successfully processed! Spent "
                                + converter.detector.getSpentTime() + "ms.";
                        converter.notifyComplete();
                        break;
                    default:
                        message = "Failed! Status " + status + ": Spent "
                                + converter.detector.getSpentTime() + "ms.";
                        // Cancellation is checked first, so a cancelled run reports its own code
                        // whatever the detector status was.
                        if (converter.isCancelled()) {
                            converter.reportError(41218);
                        } else if (status == StabilizerDetector.STABILIZER_DETECTOR_STATUS.STATUS_ERROR_INSUFFICIENT_LICENSE) {
                            converter.reportError(40967);
                        } else if (status == StabilizerDetector.STABILIZER_DETECTOR_STATUS.STATUS_ERROR_STORAGE_FULL) {
                            converter.reportError(40964);
                        } else {
                            converter.reportError(40961);
                        }
                        break;
                }
            } else {
                if (converter.isCancelled()) {
                    converter.reportError(41218);
                } else {
                    converter.reportError(40961);
                }
            }
            
            if (message != null) {
                Log.v(StabilizeTask.TAG, message);
            }
            
            if (converter.isMerging) {
                String stblFile = null;
                // A primary stage data file is merged with mergeFilename into a _Merge1 file. If
                // there is no primary data, mergeFilename is used as it is.
                if (converter.primaryStageData != null && converter.mergeFilename != null) {
                    /* Merge first pass detection with the previous data. */
                    stblFile = converter.baseName.concat("_Merge1.stbl");
                    StabilizerDetector.mergeDataFile(converter.primaryStageData
                            , converter.mergeFilename
                            , stblFile);
                } else if (converter.mergeFilename != null) {
                    stblFile = converter.mergeFilename;
                }
                // The final .stbl file is written only if a first-pass file and a second-pass
                // filename both exist.
                if (stblFile != null && converter.secondaryStageData_filename != null) {
                    /* Merge first pass detection with the second pass detection. */
                    String outputFile = converter.baseName.concat(".stbl");
                    StabilizerDetector.mergeDataFile(stblFile, converter.secondaryStageData_filename, outputFile);
                }
                Log.v(StabilizeTask.TAG, "Merge done!");
            }
            
            // notifyAll needs the task's monitor; calling it without holding the monitor throws
            // IllegalMonitorStateException.
            synchronized (converter) {
                /* Release the blocked conversion process. */
                converter.notifyAll();
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        int currentProgress = 0;
        String message = null;
        if (converter.isFullStabilization) {
            if (!converter.stabilized) {
                message = "Processing... " + percent + "/100";
            } else {
                currentProgress = 50;
                message = "Processing 2nd... " + percent + "/100";
            }
            Log.v(StabilizeTask.TAG, message);
            // Integer halving maps the first pass to 0–50 and the second to 50–100. For example,
            // 60 percent in the second pass reports 50 + 30 = 80, and 99 percent in the first pass
            // reports 49.
            percent = percent / 2;
            converter.reportProgress(currentProgress + percent);
        } else {
            message = "Processing... " + percent + "/100";
            Log.v(StabilizeTask.TAG, message);
            converter.reportProgress(percent);
        }
    }
}
