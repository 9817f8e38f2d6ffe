package app.media.render;

import android.util.Log;

import app.gl.error.CodedException;
import app.gl.error.ForwardException;
import app.gl.error.GlErrorException;
import app.gl.error.InitException;
import app.gl.error.PipelineException;
import app.gl.error.ResourceNotFoundException;
import app.gl.error.StateException;
import app.media.AudioMedia;
import app.media.ColorPatternMedia;
import app.media.DrawableMedia;
import app.media.ImageMedia;
import app.media.Media;
import app.media.VideoMedia;
import media.control.VideoPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import static app.media.render.ErrorHandler.ErrorType.*;
import static app.media.render.ErrorHandler.ExtraType.*;

/**
 * Process-wide error hub. The listeners and target are static, so the last setter call applies to
 * every caller.
 */
public class ErrorHandler {

    public static VideoPlayer.FrameFilter errorListener;
    /**
     * Held weakly so the handler does not keep the player alive; once the player is collected,
     * dispatchError stops notifying. Until setErrorListener runs, dispatchError only logs.
     */
    public static WeakReference<VideoPlayer> targetRef;
    public static VideoPlayer.ErrorListener exceptionListener;

    /**
     * Media error types
     */
    public enum ErrorType {
        /**
         * Codes are what listeners receive. Keep them unique, because nameByCode is keyed by code
         * and a duplicate would overwrite an entry.
         */
        MEDIA_ERROR_UNKNOWN(1),
        MEDIA_ERROR_IO(-1004),
        MEDIA_ERROR_OPEN_GL(-1005),
        MEDIA_ERROR_UNSUPPORTED(-1010),
        MEDIA_ERROR_NO_ENCODER(-1011),
        MEDIA_ERROR_DECODER(-1012),
        MEDIA_ERROR_PREPARE(-1013),
        MEDIA_ERROR_MALFORMED(-1007),
        MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK(200),
        MEDIA_ERROR_SERVER_DIED(100),
        MEDIA_ERROR_TIMED_OUT(-110),
        MEDIA_NOT_FOUND(-9001),
        STORAGE_FULL(-8001);

        public int getCode() {
            return code;
        }

        public final int code;

        ErrorType(int code) {
            this.code = code;
        }

        /**
         * Reverse lookup from code to constant name, filled by the static block below.
         */
        public static HashMap<Integer, String> nameByCode = new HashMap<>();

        static {
            nameByCode.put(MEDIA_ERROR_UNKNOWN.getCode(), "MEDIA_ERROR_UNKNOWN");
            nameByCode.put(MEDIA_ERROR_IO.getCode(), "MEDIA_ERROR_IO");
            nameByCode.put(MEDIA_ERROR_OPEN_GL.getCode(), "MEDIA_ERROR_OPEN_GL");
            nameByCode.put(MEDIA_ERROR_UNSUPPORTED.getCode(), "MEDIA_ERROR_UNSUPPORTED");
            nameByCode.put(MEDIA_ERROR_NO_ENCODER.getCode(), "MEDIA_ERROR_NO_ENCODER");
            nameByCode.put(MEDIA_ERROR_DECODER.getCode(), "MEDIA_ERROR_DECODER");
            nameByCode.put(MEDIA_ERROR_PREPARE.getCode(), "MEDIA_ERROR_PREPARE");
            nameByCode.put(MEDIA_ERROR_MALFORMED.getCode(), "MEDIA_ERROR_MALFORMED");
            nameByCode.put(MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK.getCode(), "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
            nameByCode.put(MEDIA_ERROR_SERVER_DIED.getCode(), "MEDIA_ERROR_SERVER_DIED");
            nameByCode.put(MEDIA_ERROR_TIMED_OUT.getCode(), "MEDIA_ERROR_TIMED_OUT");
            nameByCode.put(MEDIA_NOT_FOUND.getCode(), "MEDIA_NOT_FOUND");
            nameByCode.put(STORAGE_FULL.getCode(), "STORAGE_FULL");
        }
    }

    /**
     * Error extra type
     */
    public enum ExtraType {
        EXTRA_NONE(0),
        EXTRA_VIDEO(1),
        EXTRA_AUDIO(2),
        EXTRA_IMAGE(3),
        EXTRA_SEEK(4),
        EXTRA_COLOR_PATTERN(5),
        EXTRA_DRAWABLE(6);

        public int getCode() {
            return code;
        }

        public final int code;

        ExtraType(int code) {
            this.code = code;
        }

        /**
         * Reverse lookup from code to constant name, filled by the static block below.
         */
        public static HashMap<Integer, String> nameByValue = new HashMap<>();
        static {
            nameByValue.put(EXTRA_NONE.getCode(), "EXTRA_NONE");
            nameByValue.put(EXTRA_VIDEO.getCode(), "EXTRA_VIDEO");
            nameByValue.put(EXTRA_AUDIO.getCode(), "EXTRA_AUDIO");
            nameByValue.put(EXTRA_IMAGE.getCode(), "EXTRA_IMAGE");
            nameByValue.put(EXTRA_SEEK.getCode(), "EXTRA_SEEK");
            nameByValue.put(EXTRA_COLOR_PATTERN.getCode(), "EXTRA_COLOR_PATTERN");
            nameByValue.put(EXTRA_DRAWABLE.getCode(), "EXTRA_DRAWABLE");
        }
    }

    /**
     * Error Info encapsulation
     */
    public static final class ErrorInfo {
        public final ErrorType errorType;
        public final ExtraType extraType;
        public final String message;
        public final String detail;
        public final Throwable cause;

        /** constructor to create ErrorInfo object */
        public ErrorInfo(ErrorType errorType, ExtraType extraType,String message, String detail, Throwable cause) {
            this.errorType = errorType;
            this.extraType = extraType;
            this.message = message;
            this.detail = detail;
            this.cause = cause;
        }

        /**
         * string representation of errorInfo
         *
         * @return a String representation of an ErrorInfo
         */
        @Override
        public String toString() {
            // Lists error type, extra type, detail and cause, one per line; message is not
            // included.
            return errorType + "\n" + extraType + "\n" + detail + "\n" + cause.toString();
        }
    }

    /**
     * Create an errorInfo object to encapsulate error information.
     *
     * @param errorType error type, pre-defined.
     * @param message description about the error.
     * @param media the media the error relates to.
     * @param cause the cause of the error.
     * @return the errorInfo object.
     */
    public static ErrorInfo createInfo(ErrorType errorType, String message, Media media, Throwable cause) {

        // The first matching media type wins, and any other media type stays EXTRA_NONE.
        ExtraType extraType = ExtraType.EXTRA_NONE;
        if (media instanceof AudioMedia) {
            extraType = ExtraType.EXTRA_AUDIO;
        } else if (media instanceof VideoMedia) {
            extraType = ExtraType.EXTRA_VIDEO;
        } else if (media instanceof ImageMedia) {
            extraType = ExtraType.EXTRA_IMAGE;
        } else if (media instanceof ColorPatternMedia) {
            extraType = ExtraType.EXTRA_COLOR_PATTERN;
        } else if (media instanceof DrawableMedia) {
            extraType = ExtraType.EXTRA_DRAWABLE;
        }

        // The media path becomes the detail, so media must be non-null.
        return new ErrorInfo(errorType, extraType, message, media.getPath(), cause);
    }

    /**
     * Create an errorInfo object to encapsulate error information.
     *
     * @param errorType error type, pre-defined.
     * @param extraType error extra type, represent the segment type.
     * @param message description about the error.
     * @param detail additional info of the error.
     * @param cause the cause of the error.
     * @return the errorInfo object.
     */
    public static ErrorInfo createInfo(ErrorType errorType, ExtraType extraType,
                             String message, String detail, Throwable cause) {
        return new ErrorInfo(errorType, extraType, message, detail, cause);
    }

    /**
     * Create an errorInfo object to encapsulate error information.
     *
     * @param errorType error type, pre-defined.
     * @param extraType error extra type, represent the segment type.
     * @param message description about the error.
     * @param cause the cause of the error.
     * @return the errorInfo object.
     */
    public static ErrorInfo createInfo(ErrorType errorType, ExtraType extraType,
                             String message, Throwable cause) {
        // Errors with no path or extra information get an empty detail.
        return createInfo(errorType, extraType, message, "", cause);
    }

    /**
     * report Media Error
     *
     * @param errorInfo the error information that going to report out.
     */
    public static void dispatchError(final ErrorInfo errorInfo) {
        // Always logged, even when no player or filter is attached.
        Log.e("ErrorHandler", errorInfo.toString());
        VideoPlayer player = targetRef != null ? targetRef.get() : null;
        // The error is dropped when the player has been collected or no filter is set.
        if (player != null && errorListener != null) {
            errorListener.onError(player, errorInfo);
        }
    }

    /**
     * Maps the throwable to an error type and dispatches it.
     *
     * @param e the exception that need to check type and handle with.
     */
    public static void handleThrowable(Throwable e) {
        // Checks run in order and the first matching type decides the error, so a subclass must be
        // tested before its parent. Anything unmatched is reported as MEDIA_ERROR_UNKNOWN.
        if (e instanceof InitException) {
            Log.w("ErrorHandler", "No supported encoder error!", e);
            dispatchError(createInfo(MEDIA_ERROR_NO_ENCODER, EXTRA_NONE, e.toString(), e));
        } else if (e instanceof ForwardException) {
            Log.w("ErrorHandler", "UnknownPrepareVideoException!", e);
            dispatchError(createInfo(MEDIA_ERROR_PREPARE, EXTRA_VIDEO, e.toString(), e));
        } else if (e instanceof PipelineException) {
            Log.w("ErrorHandler", "UnknownPrepareAudioException!", e);
            dispatchError(createInfo(MEDIA_ERROR_PREPARE, EXTRA_AUDIO, e.toString() , e));
        } else if (e instanceof IOException) {
            Log.w("ErrorHandler", "", e);
            dispatchError(createInfo(MEDIA_ERROR_IO, EXTRA_NONE, e.toString(), e));
        } else if (e instanceof ResourceNotFoundException) {
            Log.w("ErrorHandler", "", e);
            // The missing resource's name is reported as the detail.
            String path = ((ResourceNotFoundException) e).resourceName;
            dispatchError(createInfo(MEDIA_NOT_FOUND, EXTRA_NONE, e.toString(), path, e));
        } else if (e instanceof CodedException) {
            Log.w("ErrorHandler", "Failed to handle video cut.", e);
            // The exception's own code is passed through as the detail string.
            dispatchError(createInfo(MEDIA_ERROR_UNSUPPORTED, ExtraType.EXTRA_VIDEO, e.toString(), ((CodedException) e).getCode(), e));
        } else if (e instanceof StateException) {
            Log.w("ErrorHandler", "Decoder illegal state exception!", e);
            dispatchError(createInfo(MEDIA_ERROR_DECODER, EXTRA_NONE, e.toString(), e));
        } else if (e instanceof GlErrorException){
            Log.w("ErrorHandler", "OpenGL ES has error", e);
            dispatchError(createInfo(MEDIA_ERROR_OPEN_GL, EXTRA_NONE, e.toString(), e));
        } else {
            Log.w("ErrorHandler", "", e);
            dispatchError(createInfo(MEDIA_ERROR_UNKNOWN, EXTRA_NONE, e.toString(), e));
        }
    }

    /**
     * Add error listener.
     *
     * @param filter any errors occurred when progressing will notify to the filter
     * @param target target VideoPlayer. Creates a WeakReference to it.
     */
    public static void setErrorListener(VideoPlayer.FrameFilter filter, VideoPlayer target) {
        // Replaces any previous filter and target; only one pair is kept.
        errorListener = filter;
        targetRef = new WeakReference<>(target);
    }

    /**
     * Separate channel from dispatchError: it receives the raw exception rather than an ErrorInfo.
     */
    public static void setExceptionListener(VideoPlayer.ErrorListener listener) {
        exceptionListener = listener;
    }

    /**
     * Reports the exception to the exception listener.
     *
     * @param e the exception that need to report
     */
    public static void reportException(Exception e) {
        // Does nothing while no exception listener is set.
        if (exceptionListener != null) {
            exceptionListener.onError(e);
        }
    }
}
