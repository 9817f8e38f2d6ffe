package app.project.ui;

import app.cloud.drive.upload.DriveTransfer;

/**
 * Maps each FailReason ordinal to a case number; any reason not listed stays 0.
 */
public class StoreStatusSwitchMap {
    public static final int[] failReasons = new int[DriveTransfer.FailReason.values().length];

    static {
        try {
            failReasons[DriveTransfer.FailReason.LOCAL_OUT_OF_SPACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            failReasons[DriveTransfer.FailReason.DRIVE_OUT_OF_SPACE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
