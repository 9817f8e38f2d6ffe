/*
 * Hands an asynchronous result back to waiting code: success or error is stored in the shared
 * AtomicReference supplied by the creator, and then finish runs. finish calls release on the task
 * first. Then, under the done object's monitor, it clears the flag and wakes every thread waiting
 * on it.
 */
package app.cloud.api;

import app.diagnostics.AsyncCallback;

import c.d.i.model.FileMetadata;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class TaskCallback extends AsyncCallback<FileMetadata, CloudException> {

	private final CloudClient2 task;
	private final AtomicBoolean done;
	private final AtomicReference successResult;
	private final AtomicReference errorResult;
	
	TaskCallback(CloudClient2 task, AtomicBoolean done, AtomicReference successResult, AtomicReference errorResult) {
		this.task = task;
		this.done = done;
		this.successResult = successResult;
		this.errorResult = errorResult;
	}

	@Override
	public void onComplete(FileMetadata result) {
		successResult.set(result);
		finish();
	}

	private void finish() {
		task.release();
		synchronized (done) {
			done.set(false);
			done.notifyAll();
		}
	}

	@Override
	public void onError(CloudException error) {
		errorResult.set(error);
		finish();
	}

}
