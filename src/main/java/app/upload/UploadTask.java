package app.upload;

import android.text.TextUtils;
import android.util.Log;

import app.cloud.api.RetryableTask;
import app.diagnostics.ProgressTask;

/**
 * Progress callback of an {@link UploadTask2}.
 */
public class UploadTask extends ProgressTask<Void, UploadTask2.PartFailure, RetryableTask.TransferStats> {

	public final UploadTask2 job;
	
	public UploadTask(UploadTask2 task) {
		this.job = task;
	}

	@Override
	public void onComplete(Void ignore) {
		/*
		 *  Stop if the task was cancelled.
		 */
		if (job.isCancelled()) {
			// A cancelled job reports InterruptedException instead of dispatching more parts or
			// completing the upload.
			job.reportError(new InterruptedException());
			return;
		}
		
		Log.v("CLDriveUploadTask", "ProgressCallback.onComplete: " + job.getStage());

		final long threadID = Thread.currentThread().getId();
		/*
		 * Try to start one more uploading process.
		 */
		for (Integer pendingPartNum : job.getPendingParts()) {
			// At most one pending part starts per finished part; when tryDispatch returns false,
			// the next candidate is tried.
			if (job.tryDispatch(pendingPartNum)) {
				break;
			}
		}
		
		/*
		 * Increase count of completed task.
		 */
		final boolean reachedTotal;
		synchronized (job) {
			job.addCompletedParts(1);
			reachedTotal = job.getCompletedPartCount() >= job.getPartCount();
		}

		Log.v("CLDriveUploadTask", "TID[" + threadID + "] > complete " + job.getCompletedPartCount()
				+ " of " + job.getPartCount() + " parts");
		
		// Once the count reaches the part total, the server is asked to assemble the upload.
		if (reachedTotal) {
			try {
				Log.v("CLDriveUploadTask", "TID[" + threadID + "] > request completeUpload request: " +
						job.getCurrentFile().getPath());
				
				boolean success = UploadHelper.completeUploadRequest(job.getContext(), job.getUploadSession().getCompleteUrl(), job.getPartCount());
				if (success) {
					Log.v("CLDriveUploadTask", "TID[" + threadID + "] > request complete!");
					// Cleaning is here.
					job.resetState();
					
				} else {
					Log.v("CLDriveUploadTask", "TID[" + threadID + "] > request failure!!");
					// A false result is reported with a null exception.
					job.reportError(null);
				}
				
			} catch (Exception e) {
				Log.e("CLDriveUploadTask", "TID[" + threadID + "] > request completeUpload failed", e);
				
				/*
				 * Retriable if catch exception.
				 */
				if (UploadHelper.isRetriableException(e)) {
					// Retriable failures mark the job interrupted before the error is reported.
					job.setInterrupted(true);
				}
				
				job.reportError(e);
				
			}
		}
	}

	@Override
	public void onError(UploadTask2.PartFailure partFailed) {
		/*
		 * Update error-count of target part
		 */
		synchronized(job.getPartStatus()) {
			// Parts are numbered from 1, so part 1 uses index 0; the lock serializes updates from
			// part threads.
			job.getPartStatus()[partFailed.getPartIndex() - 1]++;
		}

		/*
		 * Break immediately if something wrong exist.
		 */
		if (job.isRunning().getAndSet(true)) {
			return;
		}

		/*
		 * Stop if the task was cancelled.
		 */
		if (job.isCancelled()) {
			job.reportError(new InterruptedException());
			return;
		}

		/*
		 * 1st. task error - abort and retry.
		 * 2nd. application error - just forward.
		 */
		Log.v("CLDriveUploadTask", "ProgressCallback.onError: " + job.getStage());

		try {
			// A retriable error aborts for a retry while this part has failed under 3 times; on
			// the third failure the server upload is aborted.
			if (job.getPartStatus()[partFailed.getPartIndex() - 1] < 3 &&
					UploadHelper.isRetriableException(partFailed.getError())) {
				/*
				 * abortNow if retriable exception, abandon after 3 failures.
				 */
				job.setAborted(true);

			} else {
				/*
				 * Application error - propagate inevitable exception.
				 */
				job.setDone(false);
				if (job.getUploadSession() != null) {
					if (!TextUtils.isEmpty(job.getUploadSession().getAbortUrl())) {
						UploadHelper.abortUploadRequest(job.getContext(), job.getUploadSession().getAbortUrl());
					}
				}
			}
			
		} catch (Exception e) {
			job.setCancelled(false);
			
		} finally {

			// Remaining parts are stopped unless the job already finished; the error is reported
			// either way.
			if (!job.isFinished()) {
				job.cancelAllParts();
			}
			
			/*
			 * Do propagate error to final view.
			 */
			job.reportError(partFailed.getError());
		}
		
	}

	@Override
	public void onProgress(RetryableTask.TransferStats stats) {
		job.addUploadedBytes(stats.getLastChunk());
		// retryCount holds whole percent; for example, 512 of 1024 bytes gives 50.
		job.setRetryCount((int) Math.floor(job.getUploadedBytes() / (double) job.getFileLength() * 100));
		/*
		 * Give an acknowledgement for last progress.
		 */
		if (job.getSuccessCount() != job.getRetryCount()
				&& job.getRetryCount() <= 100) {
			/*
			 *  Display information while uploading target file.
			 */
			job.reportProgress((job.getRetryCount() - job.getSuccessCount()) / 100.F);
			// Keeping the last reported percent means each report carries only the increase; for
			// example, 50 then 75 reports 0.25.
			job.setSuccessCount(job.getRetryCount());

			Log.v("CLDriveUploadTask", "onProgress: " + job.getSuccessCount() + "% " 
						+ job.getUploadedBytes() + "/" + job.getFileLength());
		}
	}

}
