/*
 * Base for the editing proxies. It owns an EditingManager created for the given mode, with its
 * frame multiple taken from FrameMultipleConfig, and exposes it to subclasses as mCESAR. release
 * detaches every listener and drops the manager. handleErrorMessage turns an error code into a
 * localized message that is logged and shown to the user.
 */
package com.torletro.cesar.editing;

import android.util.Log;

import com.torletro.cesar.editingmanager.EditingManager;
import com.torletro.cesar.renderengine.ErrorHandler;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.config.FrameMultipleConfig;

public abstract class CESARProxy {
    private static final String TAG = CESARProxy.class.getSimpleName();

    /**
     * Null after release; subclasses and their handlers test it to know the proxy is no longer
     * usable.
     */
    protected EditingManager mCESAR = null;

    public CESARProxy(EditingManager.Mode mode) {
        mCESAR = new EditingManager(App.getAppContext(), mode);
        mCESAR.setFrameMultiple(FrameMultipleConfig.getWidthMultiple(), FrameMultipleConfig.getHeightMultiple());
    }

    /**
     * A second call does nothing because mCESAR is already null.
     */
    public void release() {
        if (mCESAR != null) {
            mCESAR.setOnPreparedListener(null);
            mCESAR.setOnSeekCompleteListener(null);
            mCESAR.setOnCompletionListener(null);
            mCESAR.setOnWarningListener(null);
            mCESAR.setOnErrorListener(null);
            mCESAR.setOnProductionProgressListener(null);
            mCESAR.setOnPlaybackPausedListener(null);
            mCESAR.setOnPlaybackStartedListener(null);

            mCESAR = null;
        }
    }

    /**
     * simply handle the error message
     */
    protected void handleErrorMessage(int errorCode) {
        // Defaults to the unknown-error text, so any code not matched below is reported as
        // unknown.
        String errorMsg = App.getResString(R.string.MEDIA_ERROR_UNKNOWN);

        if (ErrorHandler.Error.MEDIA_ERROR_IO.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_IO);
        } else if (ErrorHandler.Error.MEDIA_ERROR_MALFORMED.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_MALFORMED);
        } else if (ErrorHandler.Error.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
        } else if (ErrorHandler.Error.MEDIA_ERROR_SERVER_DIED.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_SERVER_DIED);
        } else if (ErrorHandler.Error.MEDIA_ERROR_TIMED_OUT.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_TIMED_OUT);
        } else if (ErrorHandler.Error.MEDIA_ERROR_UNKNOWN.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_UNKNOWN);
        } else if (ErrorHandler.Error.MEDIA_ERROR_UNSUPPORTED.getCode() == errorCode) {
            errorMsg = App.getResString(R.string.MEDIA_ERROR_UNSUPPORTED);
        } else if (ErrorHandler.Error.MEDIA_NOT_FOUND.getCode() == errorCode) {
            // MEDIA_NOT_FOUND maps to the string resource named MEDIA_ERROR_NOT_FOUND, unlike the
            // other cases, whose names match exactly.
            errorMsg = App.getResString(R.string.MEDIA_ERROR_NOT_FOUND);
        }

        //Show the error message
        Log.e(TAG, errorMsg);
        App.showMessage(errorMsg);
    }

}
