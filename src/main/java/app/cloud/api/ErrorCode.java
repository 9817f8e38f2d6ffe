package app.cloud.api;

import android.util.Log;
import android.util.SparseArray;

/**
 * This enumeration contains all error types we need to handle.
 *
 */
public enum ErrorCode {
    /** Error code for unknown error */
    UNKNOWN(-1),

    /** Error code for successful */
    NONE(0),

    /*---------------------------------------------------------
     *
     *	System
     *
     *---------------------------------------------------------*/
    /** Access Token is invalid */
    INVALID_ACCESS_TOKEN(101),

    /** Invalid email address format. */
    INVALID_EMAIL_FORMAT(102),

    /** This user inactive at client side requires activation. */
    EMAIL_NOT_ACTIVATED(103),

    /** This user has unregistered requires sign up. */
    EMAIL_NOT_REGISTERED(104),

    /** The length is over maximum */
    LENGTH_OVER_MAXIMUM(105),

    /** Attribute required */
    ARGUMENT_REQUIRED(106),

    /** The length is lower minimum */
    LENGTH_LOWER_MINIMUM(107),

    /** The password is incorrect. */
    INCORRECT_PASSWORD(108),

    /*---------------------------------------------------------
     *
     *	Files and folders
     *
     *---------------------------------------------------------*/
    /** This folder or file revision is out of date */
    REVISION_OUT_OF_DATE(201),

    /** The file or folder to be downloaded is the file you specified does not exist. */
    PATH_NOT_EXISTED(202),

    /** The revision error of uploading file. */
    UPLOAD_FAIL_REVISION(203),

    /** User can not upload file to cloud by exceeding storage. */
    STORAGE_EXCEEDED(204),

    /** The path existed when create folder. */
    PATH_EXISTED(205),

    /** The start revision number is lower than current start revision number. */
    REVISION_LOWER_THAN_START(206),

    /** Could not delete folder or file by contents are not empty. */
    FOLDER_DELETED_FAIL_CONTENTS(207),

    /** The starting file path is already occupied by another file upload. */
    UPLOAD_FAIL_PATH_EXISTED(208),

    /** The starting uploadId is not existed. */
    UPLOAD_FAIL_ID_NOT_EXISTED(213),

    /** The expired uploadId. */
    UPLOAD_FAIL_ID_EXPIRED(214),

    /** The MD5 checksums are mismatched by comparing with file chunk uploaded. */
    MD5_NOT_MATCH(215),

    /** The number of totalParts is mismatched by comparing with file chunks uploaded. */
    UPLOAD_FAIL_TOTAL_PART_NOT_MATCH(216),

    /** Any one of part is missed before you uploading the file. */
    UPLOAD_FAIL_PART_MISSED(217),

    /** User can not upload file to cloud by exceeding storage. */
    UPLOAD_FAIL_STORAGE(219),

    /** User can not upload file to cloud by offline license checking. */
    UPLOAD_FAIL_LICENSE_EXPIRED(403),

    /*---------------------------------------------------------
     *
     *	Server
     *
     *---------------------------------------------------------*/
    /** Invalid argument values. */
    INVALID_ARGUMENT(901),

    /** API is not supported by current Bucket. */
    API_UNSUPPORTED(902),

    /** Internal server error. */
    UNKNOWN_SERVER_ERROR(999),

    /*---------------------------------------------------------
     *
     *	Internal error
     *
     *---------------------------------------------------------*/
    NOT_SIGN_IN(10101), NOT_AUTHORIZE(10102), UNKNOWN_HOST(10103), CONNECTION_TIME_OUT(10104), SOCKET_TIME_OUT(10105), SERVICE_TEMPORARILY_UNAVAILABLE(
            10106), SERVER_REJECTED(10107),

    /*---------------------------------------------------------
     *
     *	Application
     *
     *---------------------------------------------------------*/
    INTERRUPTED(10501), CANCELLED(10502),

    /**
     * Ends the constant list, and the trailing comma above lets constants be appended. Codes must
     * be unique, because the map built below keeps only the last constant for each code.
     */
    ;

    /**
     * The Constant TAG.
     */
    public static final String TAG = ErrorCode.class.getSimpleName();

    /** The code. */
    private final int code;

    /** The error type map. */
    private static SparseArray<ErrorCode> CODE_MAP = new SparseArray<ErrorCode>();

    static {
        // Runs after every constant exists, since enum constants are created before the other
        // static fields and blocks. A duplicate code silently replaces the earlier entry.
        for (ErrorCode e : ErrorCode.values()) {
            CODE_MAP.put(e.getCode(), e);
        }
    }

    /**
     * Instantiates a new error type.
     *
     * @param code the code
     */
    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets the error type from code.
     *
     * @param code the code
     * @return the error type from code
     */
    public static ErrorCode fromCode(int code) {
        // SparseArray.get returns null for a code that was never put.
        ErrorCode t = CODE_MAP.get(code);

        if (t == null) {
            // Unknown codes are logged and mapped to UNKNOWN (-1) rather than null, so callers
            // never get null back. fromCode(-1) also yields UNKNOWN.
            Log.w(TAG, "Undocumented error type: " + code);
            return UNKNOWN;
        }
        return t;
    }

}
