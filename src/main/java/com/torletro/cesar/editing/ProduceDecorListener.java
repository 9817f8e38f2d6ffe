/*
 * Adapts EditingManager production callbacks to a CESARProducer.MovieProduceListener. Each event
 * is logged, and any file work is done on the calling thread. The listener is then invoked through
 * App.runOnUiThread. The class renames or deletes the producer's temporary file and reports at
 * most one error per instance.
 */
package com.torletro.cesar.editing;

import android.util.Log;

import com.torletro.cesar.editingmanager.EditingManager;
import app.media.Movie;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DebugFlagFiles;

class ProduceDecorListener implements EditingManager.OnCompletionListener, EditingManager.OnErrorListener,
        EditingManager.OnPreparedListener, EditingManager.OnProductionListener {
    final CESARProducer producer;
    CESARProducer.MovieProduceListener    listener;

    /**
     * Set by the first onError; later errors from the same run are ignored.
     */
    private boolean         isErrorNotified;

    ProduceDecorListener(CESARProducer producer, CESARProducer.MovieProduceListener listener) {
        this.producer = producer;
        this.isErrorNotified = false;

        // A null listener is rejected here, which happens on the handler thread inside
        // onStartProduction rather than in the caller of startProduction.
        if (listener == null) {
            throw new java.lang.IllegalArgumentException();
        }
        this.listener = listener;
    }

    @Override
    public void onPrepared(EditingManager editingManager, Movie timeline) {
        Log.v("CESARProducer","onPrepared");

        //Simulate a production failure when the test flag file exists
        if (DebugFlagFiles.getFlagFile("pdr.test").isFile()) {
            onError(editingManager, ErrorHandler.makeErrorDetailInfo(ErrorHandler.Error.MEDIA_ERROR_UNKNOWN,
                    ErrorHandler.Extra.EXTRA_NONE, "Production fail!"));
        } else {
            App.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPrepared();
                }
            });
        }
    }

    @Override
    public boolean onProgressChanged(EditingManager editingManager, Movie timeline,
            final int progressInPercentage) {
        Log.v("CESARProducer", "onProgressChanged: " + progressInPercentage);
        App.runOnUiThread(new Runnable() {
            public void run() {
                listener.onProgress(progressInPercentage);
            }
        });
        return false;
    }

    @Override
    public boolean onPreparingProgressChanged(EditingManager editingManager, Movie timeline, final int progressInPercentage) {
        Log.v("CESARProducer","onPreparingProgressChanged: " + progressInPercentage);
        App.runOnUiThread(new Runnable() {
            public void run() {
                listener.onProgress(progressInPercentage);
            }
        });
        return false;
    }

    @Override
    public void onCompletion(EditingManager editingManager, Movie timeline) {
        Log.v("CESARProducer","onCompletion");
        // The temporary file is renamed to the target only if it exists, and onCompletion is
        // reported whether or not a rename happened.
        if(producer.mTmpFile != null){
            if(producer.mTmpFile.exists()){
                producer.mTmpFile.renameTo(producer.mTargetFile);
            }
        }

        App.runOnUiThread(new Runnable() {
            public void run() {
                listener.onCompletion();
            }
        });
    }

    @Override
    public boolean onError(EditingManager editingManager, final ErrorHandler.ErrorDetailInfo errorInfo) {
        //Only the first error is handled.
        if (!this.isErrorNotified) {
            this.isErrorNotified = true;

            Log.e("CESARProducer", "onError: (" + errorInfo.error.getCode() + ", " + errorInfo.extra.getCode() + ")");
            //simply handle the error message
            producer.handleErrorMessage(errorInfo.error.getCode());
            //stop the production if there is an error.
            producer.mCESAR.stopProduction();

            if(producer.mTmpFile != null){
                if(producer.mTmpFile.exists()){
                    producer.mTmpFile.delete();
                }
            }

            App.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onError(errorInfo);
                }
            });
        }
        return false;
    }
}
