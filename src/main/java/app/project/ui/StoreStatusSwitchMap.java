/*
 * Table mapping each UploadError ordinal to a small case number: 1 for LOCAL_OUT_OF_SPACE, 2 for
 * DRIVE_OUT_OF_SPACE and 0 for every other value.
 */
package app.project.ui;

import app.cloud.drive.upload.DriveUploadTask;

public class StoreStatusSwitchMap {
    public static final int[] failReasons = new int[DriveUploadTask.UploadError.values().length];

    static {
        // NoSuchFieldError is caught so that a constant missing at run time leaves its slot at 0
        // instead of failing class setup.
        try {
            failReasons[DriveUploadTask.UploadError.LOCAL_OUT_OF_SPACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            failReasons[DriveUploadTask.UploadError.DRIVE_OUT_OF_SPACE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
