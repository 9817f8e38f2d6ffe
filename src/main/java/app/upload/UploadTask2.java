/*
 * Uploads one file through three stages, splitting it into 10 MB parts that are each sent with PUT
 * to a per-part URL from an upload session and checked against the server's ETag as an MD5.
 * resume() runs the current stage: INIT gathers the key, metadata and part count; MAIN obtains or
 * reuses a session, drops parts the server already holds and dispatches up to ten; FINAL tells the
 * service the file is done. Part outcomes go to partCallback, and failed parts that were not
 * cancelled return to pendingParts, where dispatchPart can claim them again. Progress and errors
 * reach the UploadService listener keyed by file path and mode.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.cloud.api.CancelableTask;
import app.cloud.api.CloudException;
import app.cloud.api.RetryableTask;

import app.diagnostics.AsyncCallback;
import app.diagnostics.ProgressTask;

import app.cloud.api.util.DeviceIdUtil;

import c.d.i.model.ApiUrls;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;

import com.torletro.mediacloud.upload.UploadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadTask2 extends RetryableTask {

    public int retryCount = 0;
    /**
     * Length of the source file, recorded in initState and returned by getFileLength.
     */
    public long fileLength = 0;
    /**
     * Accumulates bytes credited for parts already on the server in runStage, plus any added
     * through addUploadedBytes; reset clears it.
     */
    public long uploadedBytes = 0;
    public TaskState state = new TaskState();
    /**
     * Copied from state.partCount in runStage; a part index equal to it marks the last part, which
     * absorbs the file's tail.
     */
    public int partCount = 1; // Total part amount.
    public int completedPartCount = 0;
    public int successCount = 0;
    /**
     * Length of the file being split, read in runStage; dispatchPart bounds every part's byte
     * range by it.
     */
    public long totalLength = 0;
    public AtomicBoolean running = new AtomicBoolean(false);
    public File currentFile;
    /**
     * One slot per part, created zeroed in runStage and exposed through getPartStatus;
     * resetStateInstance drops it.
     */
    public int[] partStatus;

    public Context context;
    public UploadJob.UploadMode mode;
    public Stage stage = Stage.INIT;
    public ApiUrls uploadSession;
    /**
     * Part numbers, starting at 1, that still have to be uploaded; a concurrent set because part
     * threads re-add failures while runStage iterates it.
     */
    public ConcurrentSkipListSet<Integer> pendingParts = new ConcurrentSkipListSet<>();
    /**
     * Parts in flight, ordered and deduplicated by URL through UploadPart.compareTo, so two parts
     * with the same URL count as one entry.
     */
    public ConcurrentSkipListSet<UploadPart> activeParts = new ConcurrentSkipListSet<>();
    public UploadService.UploadTaskListener uploadService;
    /**
     * Receives every part's progress, completion and failure; it is constructed with this task.
     */
    public ProgressTask<Void, PartFailure, TransferStats> partCallback = new UploadTask(this);
    public final String keyPrefix;
    public final String filePath;
    public final File sourceFile;
    public final MediaType uploadOptions;

    /**
     * Uploads one byte range of the file as a single PUT, either on a service pool thread or
     * inline; comparison by URL decides its place in activeParts.
     */
    private class UploadPart extends CancelableTask implements UploadJob, Comparable<UploadPart> {
        public final String tag = UploadPart.class.getSimpleName();
        public final int partIndex;
        public final String url;
        public final File partFile;
        public final long offset;
        public final long length;
        /**
         * Per-part byte counter whose total is the part length; it is rolled back when an attempt
         * fails.
         */
        public final TransferStats progress;
        public final ProgressTask<Void, PartFailure, TransferStats> callback;

        public UploadMode mode = null;
        public long threadId;

        public UploadPart(int partIndex, String url, File file, long offset, long length,
                          ProgressTask<Void, PartFailure, TransferStats> callback) {
            this.progress = new TransferStats();
            this.partIndex = partIndex;
            this.url = url;
            this.partFile = file;
            this.offset = offset;
            this.length = length;
            this.callback = callback;
            progress.setTotalBytes(length);
        }

        @Override
        public int compareTo(UploadPart another) {
            return this.url.compareTo(another.url);
        }

        @Override
        public void run() {
            try {
                threadId = Thread.currentThread().getId();

                Log.v(tag, "TID[" + threadId + "] FileUpload: " + partFile.getPath());
                Log.v(tag, "TID[" + threadId + "] PartUpload: " +
                        offset + " ~ " + (offset + length - 1) +
                        ", size:" + length + ", length:" + partFile.length());

                // An MD5 mismatch gets one more full attempt; if that attempt also throws, the
                // outer handler reports the part as failed.
                try {
                    uploadFile();
                } catch (IllegalStateException ex) {
                    if (ex.getMessage().equals("MD5 is inconsistent")) {
                        // Try again if MD5 is inconsistent
                        Log.i(tag, "TID[" + threadId + "] Retry cause of inconsistant MD5");
                        uploadFile();
                    }
                }
                callback.notifyComplete(null);
            } catch (Exception ex) {
                Log.e(tag, "TID[" + threadId + "] uploadPart failed: #" + partIndex, ex);
                // Reserve the failed part
                if (!isCancelled()) {
                    pendingParts.add(partIndex);
                }

                callback.notifyError(new PartFailure(partIndex, ex));
            } finally {
                // Removal in finally frees a slot in runStage's ten-part limit whether the part
                // succeeded or failed.
                activeParts.remove(this);
            }
        }

        /**
         * Opens a fresh stream over the whole file for each attempt, because uploadStream skips
         * from the start of the file to the part's offset. The cancellation checks before and
         * after the upload turn a cancel into InterruptedException.
         */
        public final void uploadFile() throws IOException, InterruptedException, NoSuchAlgorithmException {
            if (isCancelled()) {
                throw new InterruptedException();
            }

            FileInputStream fileStream = null;
            BufferedInputStream bufferedStream = null;

            try {
                fileStream = new FileInputStream(partFile);
                bufferedStream = new BufferedInputStream(fileStream);
                uploadStream(bufferedStream);
                bufferedStream.close();
                fileStream.close();
            } finally {
                DeviceIdUtil.closeQuietly(bufferedStream);
                DeviceIdUtil.closeQuietly(fileStream);
            }

            if (isCancelled()) {
                throw new InterruptedException();
            }
        }

        /**
         * Only a 200 response yields an MD5. The ETag is taken to be wrapped in one character on
         * each side, such as quotes, and is uppercased for comparison with the local hex string.
         * Headers of two characters or fewer give null.
         */
        public final String fetchRemoteMd5(HttpURLConnection connection) throws IOException {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String remoteMd5 = connection.getHeaderField("ETag");
            if (!TextUtils.isEmpty(remoteMd5) && remoteMd5.length() > 2) {
                remoteMd5 = remoteMd5.substring(1, remoteMd5.length() - 1).toUpperCase(Locale.US);
                Log.i(tag, "TID[" + threadId + "] > server MD5: " + remoteMd5);
                return remoteMd5;
            }

            return null;
        }

        /**
         * Streams exactly length bytes starting at offset through a fixed-length PUT, computing
         * their MD5 on the way, then compares it with the server's ETag.
         */
        public final void uploadStream(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
            Log.v(tag, "TID[" + threadId + "] uploadPart");

            HttpURLConnection connection = null;
            long total = 0;
            // Reads in 256 KB chunks, so a full 10 MB part takes 40 reads.
            final int bufferSize = 1024 * 256;

            try {
                final URL url = new URL(this.url);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "");
                // Fixed-length mode sends Content-Length up front and streams without buffering
                // the body; the int cast holds because no part exceeds about 15 MB.
                connection.setFixedLengthStreamingMode((int)this.length);
                connection.setRequestProperty("Connection", "close");

                Log.v(tag, "TID[" + threadId + "] > " + this.url);

                connection.connect();

                Log.v(tag, "TID[" + threadId + "] > connect successfully");

                final OutputStream outputStream = connection.getOutputStream();
                final byte[] buffer = new byte[bufferSize];

                int bytesRead = 0;
                MessageDigest messageDigest = null;

                long skipLength = this.offset;
                if (skipLength > 0) {
                    Log.i(tag, "TID[" + threadId + "] > skip to position: " + this.offset);
                    // Skip offset
                    while (skipLength > 0) {
                        // skip may move fewer bytes than asked, so it repeats until the whole
                        // offset is consumed.
                        skipLength -= inputStream.skip(skipLength);
                    }
                }

                try {
                    messageDigest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException ex) {
                    // MD5 is a requirement in most of android devices.
                    // So never should reach here.
                    throw ex;
                }

                // Upload file
                while (!isCancelled()) {
                    if (total >= this.length) {
                        Log.v(tag, "TID[" + threadId + "] > reach the end of this uploading fragment");
                        break;
                    }

                    bytesRead = inputStream.read(buffer);
                    if (bytesRead < 0) {
                        Log.v(tag, "TID[" + threadId + "] > to the end of file");
                        break;
                    }

                    // The final chunk is trimmed so no byte past the part end is sent: with length
                    // 10,485,760 and 10,385,760 already sent, a 262,144-byte read is cut to
                    // 100,000.
                    if (bytesRead + total > this.length) {
                        long tmp = bytesRead;
                        bytesRead = (int)(this.length - total);
                        Log.v(tag, "TID[" + threadId + "] > adjust read size from " + tmp + " to " + bytesRead);
                    }

                    outputStream.write(buffer, 0, bytesRead);
                    messageDigest.update(buffer, 0, bytesRead);
                    total += bytesRead;
                    progress.addProgress(bytesRead);
                    // Progress is published after every chunk, so partCallback sees this part's
                    // running byte count.
                    callback.publishProgress(progress);
                }

                Log.v(tag, "TID[" + threadId + "] > total: " + total);

                outputStream.flush();
                outputStream.close();

                String localMd5 = DeviceIdUtil.toHex(messageDigest.digest());
                Log.v(tag, "TID[" + threadId + "] > local MD5:  " + localMd5);

                String remoteMd5 = fetchRemoteMd5(connection);
                // A null remote MD5, from a non-200 response or a missing ETag, also counts as a
                // mismatch and triggers the single retry in run().
                if (!TextUtils.equals(localMd5, remoteMd5)) {
                    throw new IllegalStateException("MD5 is inconsistent");
                }
            } catch (Exception ex) {
                // Roll back the progress
                progress.addProgress(0 - total);
                callback.publishProgress(progress);
                throw ex;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                    Log.v(tag, "TID[" + threadId + "] > disconnected");
                }
            }
        }
    }

    /**
     * Stages run in declaration order; next() walks INIT, MAIN, FINAL and returns null after
     * FINAL.
     */
    enum Stage {
        INIT, // Initialize required members and files.
        MAIN, // Split into parts. Submit to thread pool to upload each part by a Runnable.
        FINAL; // Notify the listener that the file is done.

        /**
         * values() returns a new array on each call, so one copy is cached for next().
         */
        private static final Stage[] stages = Stage.values();

        public Stage next() {
            if (ordinal() + 1 >= stages.length) {
                return null;
            } else {
                return stages[ordinal() + 1];
            }
        }
    }

    /**
     * Pairs a failed part number with its cause for partCallback's error path.
     */
    static class PartFailure {
        public int partIndex;
        public Exception error;

        public PartFailure(int partIndex, Exception error) {
            this.partIndex = partIndex;
            this.error = error;
        }

        public Exception getError() {
            return error;
        }

        public int getPartIndex() {
            return partIndex;
        }
    }

    /**
     * Per-file inputs computed in initState and read by runStage.
     */
    private static class TaskState {
        public long lastModified;
        public String key;
        public int partCount;
        public MediaInfo uploadInfo;
        public MediaType config;
        public File file;
    }

    /**
     * Only stores its inputs; work starts with execute, which enters resume at INIT.
     */
    public UploadTask2(Context context, String keyPrefix, File file,
                       MediaType uploadOptions,
                       UploadJob.UploadMode mode,
                       UploadService.UploadTaskListener service,
                       AsyncCallback<String, Exception> listener) {
        super(listener);

        this.keyPrefix = keyPrefix;
        this.filePath = file.getPath();
        this.sourceFile = file;
        this.uploadOptions = uploadOptions;
        this.context = context;
        this.mode = mode;
        this.uploadService = service;
    }

    @Override
    public boolean shouldRetry() {
        return !isCancelled() && retryable;
    }

    @Override
    public void execute() {
        resume(null);
    }

    @Override
    public void prepare() {
        // Calling prepare cancels the task and every part still in activeParts.
        cancel();
    }

    /**
     * Counts 10 MB parts, folding a remainder of up to 5 MB into the last full part. For example,
     * 25 MB is 2 full parts with exactly 5 MB left, so it stays 2 parts and the second is 15 MB;
     * 26 MB gives 3 parts. Any file under 10 MB, including an empty one, gives 1.
     */
    public final int computePartCount(long fileSize) {
        final long partSize = 1024 * 1024 * 10; // 10MB
        final long remainder = fileSize % partSize;
        final int tail = 1024 * 1024 * 5; // 5MB
        int amount = (int)(fileSize / partSize);

        if (remainder > tail || amount == 0) {
            amount++;
        }

        return amount;
    }

    /**
     * Claims a pending part and starts it, returning false if the part is no longer pending or its
     * range is empty. Part n starts at byte 10 MB × (n − 1), and the last part runs to the file
     * end: for a 25 MB file in 2 parts, part 2 spans bytes 10 MB through 25 MB − 1, a length of 15
     * MB.
     */
    public final boolean dispatchPart(int partIndex) {
        if (!pendingParts.contains(partIndex)) {
            return false;
        }

        pendingParts.remove(partIndex);

        final long partSize = 1024 * 1024 * 10; // 10M
        final long startIndex = partSize * (partIndex - 1);
        long endIndex = startIndex + partSize - 1;

        if (endIndex >= totalLength || partIndex == partCount) {
            endIndex = totalLength - 1;
        }

        // No data left for this part
        if (startIndex >= totalLength) {
            return false;
        }

        Log.v("CLDriveUploadTask", "Dispatch: " + partIndex + ", " + startIndex + " ~ " + endIndex);
        UploadPart task = new UploadPart(partIndex, uploadSession.getUploadUrl(partIndex),
                currentFile, startIndex, endIndex - startIndex + 1, partCallback);
        // Registered before starting, so cancelAllPartsInstance and runStage's ten-part limit see
        // the part immediately.
        activeParts.add(task);

        // Upload the file right away if there is only 1 part.
        // Otherwise, submit it to thread pool for concurrent uploading.
        if (partCount > 1) {
            uploadService.submitTask(task, mode);
        } else {
            task.run();
        }

        return true;
    }

    /**
     * Rebuilds the pending set for the current file. It then either reuses an existing session by
     * asking the server which parts it holds or opens a new one, and dispatches up to ten parts.
     * The rest stay pending for later tryDispatch calls.
     */
    public final void runStage(TaskState state) throws CloudException, InterruptedException {
        // Caps parts started by this call; the loop also stops early when ten parts are already
        // active.
        final int simultaneousMax = 10; // At most N threads here
        int workers = 0;

        this.partCount = state.partCount;
        this.totalLength = state.file.length();
        this.currentFile = state.file;
        this.completedPartCount = 0;

        Log.v("CLDriveUploadTask", "runStage: totalPartAmount: " + partCount);

        // Add all parts to this set initially
        pendingParts.clear();
        partStatus = new int[partCount];
        for (int i = 1; i <= partCount; i++) {
            pendingParts.add(i);
            partStatus[i - 1] = 0;
        }

        // Get uploaded parts from server
        if (uploadSession != null && !TextUtils.isEmpty(uploadSession.getListUrl())) {
            Log.v("CLDriveUploadTask", "runStage, but seems uploaded before. Ask server which part remained should upload");
            // Resume upload
            try {
                Set<Integer> uploadedParts = UploadHelper.listUploadParts(context, uploadSession.getListUrl());
                if (uploadedParts != null) {
                    for (Integer remove: uploadedParts) {
                        // Server-held parts are credited to uploadedBytes at 10 MB each. The last
                        // part is credited the file length mod 10 MB, plus 10 MB when that
                        // remainder is 5 MB or less, matching computePartCount's fold. For a 25 MB
                        // file, the last part is credited 5 + 10 = 15 MB.
                        if (remove == partCount) {
                            // Approximate 10MB each part
                            int approximateSize = (int) (totalLength % (1024 * 1024 * 10));
                            if (approximateSize <= (1024 * 1024 * 5)) {
                                approximateSize += (1024 * 1024 * 10);
                            }
                            uploadedBytes += approximateSize;
                        } else {
                            uploadedBytes += 1024 * 1024 * 10;
                        }
                        completedPartCount++;
                        pendingParts.remove(remove);
                    }
                }
            } catch (Exception ex) {
                Log.w("CLDriveUploadTask", "runStage try to request uploaded part number from server, but failed");
                // Any listing failure drops the session, so the block below requests a new one.
                uploadSession = null;
            }
        }

        // Request for a new upload session.
        if (uploadSession == null) {
            // A key that UploadHelper reports as already requested is treated as uploaded: full
            // progress is published and the task moves straight to FINAL.
            if (UploadHelper.hasUploadRequest(context, state.key)) {
                Log.i("CLDriveUploadTask", "Skip uploaded file: " + state.file.getPath());
                final TransferStats progress = new TransferStats();
                progress.setTotalBytes(totalLength);
                progress.addProgress(totalLength);
                partCallback.publishProgress(progress);
                resetStateInstance();
                return;
            }

            uploadSession = UploadHelper.requestUpload(context, state.key, state.lastModified,
                    state.config, state.uploadInfo, partCount, totalLength);

            // A failed session request reports an error with a null exception and leaves the stage
            // at MAIN.
            if (uploadSession == null) {
                reportError(null);
                return;
            }

            // A fresh session starts with no completed parts.
            completedPartCount = 0;
        }

        // Check here if it has everything uploaded.
        // All parts could be uploaded before resuming from the last stage.
        if (pendingParts.size() == 0) {
            partCallback.notifyComplete(null);
            return;
        }

        // Upload pending parts.
        for (Integer index: pendingParts) {
            // The cap uses the larger of parts started here and parts already active.
            if (Math.max(workers, activeParts.size()) >= simultaneousMax) {
                break;
            }

            if (dispatchPart(index)) {
                workers++;
            }
        }
    }

    /**
     * FINAL stage: reports the file to the service through notifyStart.
     */
    public void finishUpload() {
        uploadService.notifyStart(filePath, mode);
    }

    /**
     * Clears per-session data, advances one stage and runs it at once: INIT leads to MAIN, and
     * MAIN to FINAL. It is called at the end of INIT and when a file is skipped as already
     * uploaded.
     */
    public final void resetStateInstance() {
        this.pendingParts.clear();
        this.partStatus = null;
        this.uploadSession = null;
        this.stage = this.stage.next();
        resume(null);
    }

    @Override
    public void reset() {
        super.reset();
        retryable = false;

        running.set(false);
        retryCount = 0;
        successCount = 0;
        uploadedBytes = 0;
    }

    /**
     * Runs the current stage, or reports InterruptedException if the task is cancelled. Any
     * exception from a stage is reported, and it is flagged as retriable when UploadHelper
     * classifies it so; shouldRetry reads that flag.
     */
    public void resume(String resumeId) {
        if (isCancelled()) {
            reportError(new InterruptedException());
            return;
        }

        Log.v("CLDriveUploadTask", "resume: " + stage);

        try {
            switch (stage) {
                case INIT:
                    initState();
                    break;
                case MAIN:
                    runStage(state);
                    break;
                default:
                    finishUpload();
                    break;
            }
        } catch (Exception ex) {
            Log.e("CLDriveUploadTask", "Resume failed with stage: " + stage, ex);

            if (UploadHelper.isRetriableException(ex)) {
                retryable = true;
            }

            reportError(ex);
        }
    }

    /**
     * Builds the object key from the prefix and file name, so prefix "a/" and "b.jpg" give
     * "a/b.jpg". It then records modification time, metadata and part count, and advances to MAIN.
     */
    public final void initState() {
        final String fileName = sourceFile.getName();
        final String key = keyPrefix + fileName;

        state.file = sourceFile;
        state.key = key;
        state.lastModified = state.file.lastModified();
        state.uploadInfo = UploadHelper.getMediaMetadata(this.context, uploadOptions, sourceFile);
        state.config = uploadOptions;
        state.partCount = computePartCount(sourceFile.length());

        fileLength = state.file.length();

        resetStateInstance();
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelAllPartsInstance();
    }

    /**
     * Reaches only parts still registered in activeParts; parts that already finished have removed
     * themselves.
     */
    public final void cancelAllPartsInstance() {
        for (UploadPart part: activeParts) {
            part.cancel();
        }
    }

    public void reportError(Exception ex) {
        uploadService.notifyError(filePath, mode, ex);
    }

    public final void reportPercent(float percentage) {
        uploadService.notifyProgress(filePath, mode, percentage);
    }

    /**
     * Accessors used by partCallback and the service; tryDispatch exposes dispatchPart's
     * claim-and-start behaviour.
     */
    public Stage getStage() { return stage; }
    public ConcurrentSkipListSet<Integer> getPendingParts() { return pendingParts; }
    public boolean tryDispatch(Integer partIndex) { return dispatchPart(partIndex); }
    public void addCompletedParts(int count) { completedPartCount += count; }
    public int getCompletedPartCount() { return completedPartCount; }
    public int getPartCount() { return partCount; }
    public File getCurrentFile() { return currentFile; }
    public Context getContext() { return context; }
    public ApiUrls getUploadSession() { return uploadSession; }
    public void resetState() { resetStateInstance(); }
    /**
     * setInterrupted, setAborted, setDone and setCancelled all write the same retryable flag that
     * shouldRetry reads.
     */
    public void setInterrupted(boolean value) { retryable = value; }
    public void setAborted(boolean value) { retryable = value; }
    public void setDone(boolean value) { retryable = value; }
    public void setCancelled(boolean value) { retryable = value; }
    public int[] getPartStatus() { return partStatus; }
    public AtomicBoolean isRunning() { return running; }
    /**
     * True only once resetStateInstance has advanced the stage to FINAL.
     */
    public boolean isFinished() { return stage == Stage.FINAL; }
    public void cancelAllParts() { cancelAllPartsInstance(); }
    public void addUploadedBytes(long bytes) { uploadedBytes += bytes; }
    public long getUploadedBytes() { return uploadedBytes; }
    public long getFileLength() { return fileLength; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int value) { retryCount = value; }
    public int getSuccessCount() { return successCount; }
    public void setSuccessCount(int value) { successCount = value; }
    public void reportProgress(float percentage) { reportPercent(percentage); }
}
