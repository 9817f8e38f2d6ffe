/*
 * Builds a table once, at class load, indexed by ErrorHandler.ErrorType ordinal, that gives each
 * listed error type a case number from 1 to 9, so a switch can branch on the table entry instead
 * of on the enum; unlisted types keep 0.
 */
package app.produce;

import app.media.render.ErrorHandler;

/**
 * Maps producer error codes to the case numbers of a switch statement.
 */
public class MediaErrorSwitchMap {

    /**
     * Sized by the enum's constant count at run time, so every ordinal is a valid index.
     */
    public static final int[] ERROR_CODE_CASES = new int[ErrorHandler.ErrorType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError, which is swallowed; that entry stays 0 while the others are still
        // filled.
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_NO_ENCODER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.STORAGE_FULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_PREPARE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_IO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_DECODER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_UNKNOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_OPEN_GL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ERROR_CODE_CASES[ErrorHandler.ErrorType.MEDIA_ERROR_UNSUPPORTED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
