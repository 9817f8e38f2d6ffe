/*
 * Turns the cloud client's callback-based upload calls (request, list, complete, abort) into
 * blocking calls and sorts failures into retriable and final ones. It also reads photo and video
 * details from the MediaStore to describe a file before upload. Each blocking call creates a done
 * flag set to true plus result holders and passes them to the matching callback class. It then
 * waits on the flag's monitor until the callback clears it and notifies. The calling thread stays
 * blocked until the client answers.
 */
package app.upload;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.cloud.api.MetadataFetcher;
import app.cloud.api.util.DeviceIdUtil;
import c.d.i.model.ApiUrls;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UploadHelper {
    public static final String LOG_TAG = "u";

    /**
     * Returns true only for failures a later attempt may get past. A CloudException whose error
     * type is in neither listed group falls through to the generic checks below, like any other
     * exception. A null argument matches no check and returns false after the log.
     */
    public static boolean isRetriableException(Exception e) {
        if (e instanceof CloudException) {
            switch (((CloudException) e).errorType) {
                case INVALID_ACCESS_TOKEN:
                case STORAGE_EXCEEDED:
                case UPLOAD_FAIL_LICENSE_EXPIRED:
                case UPLOAD_FAIL_STORAGE:
                case UPLOAD_FAIL_ID_EXPIRED:
                    // These error types are treated as final failures.
                    return false;
                case UNKNOWN_HOST:
                case CONNECTION_TIME_OUT:
                case SOCKET_TIME_OUT:
                case SERVICE_TEMPORARILY_UNAVAILABLE:
                case UPLOAD_FAIL_PART_MISSED:
                case UPLOAD_FAIL_TOTAL_PART_NOT_MATCH:
                    // Network, availability and part-mismatch errors are worth another attempt.
                    return true;
            }
        }
        if (e instanceof UnknownHostException) return true;
        if (e instanceof org.apache.http.conn.ConnectTimeoutException) return true;
        if (e instanceof SocketException) return true;
        if (e instanceof java.net.SocketTimeoutException) return true;
        if (e instanceof javax.net.ssl.SSLException) return true;
        // An IOException counts only when its message is exactly this text; any other message
        // falls through to false.
        if (e instanceof IOException && "unexpected end of stream".equals(e.getMessage())) return true;
        Log.i(LOG_TAG, "isRetriableException with unexpected exception: ", e);
        return false;
    }

    public static ApiUrls requestUpload(Context context, String name, long size, MediaType type, MediaInfo metadata, int partsCount, long partSize) throws CloudException, InterruptedException {
        // True means the answer is still pending. The callback sets it to false before notifying,
        // which lets the check below tell a finished call from a pending one.
        final AtomicBoolean done = new AtomicBoolean(true);
        final AtomicReference result = new AtomicReference<>();
        final AtomicReference error = new AtomicReference<>();
        CloudClient2 client = CloudClient2.getInstance(context);
        try {
            client.getUploadRequest(name, size, type, metadata, partsCount, partSize, new UploadRequestCallback(client, done, result, error));
            // Checking the flag under the monitor avoids waiting forever if the callback finished
            // before this thread took the lock. The wait has no timeout, and interrupting the
            // thread ends it with InterruptedException.
            synchronized(done) {
                if (done.get()) done.wait();
            }
            // A non-null result wins. Otherwise the stored CloudException is thrown, and if
            // neither was set the method returns null.
            ApiUrls urls = (ApiUrls) result.get();
            if (urls != null) {
                return urls;
            } else {
                CloudException ce = (CloudException) error.get();
                if (ce != null) throw ce;
                Log.d(LOG_TAG, "requestCLDriveUploadRequest but nothing returned. It should not go here!");
                return null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "requestCLDriveUploadRequest failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Same blocking pattern as requestUpload. The unchecked cast relies on ListRequestCallback
     * having stored a Set<Integer>.
     */
    public static Set<Integer> listUploadParts(Context context, String url) throws CloudException, InterruptedException {
        final AtomicBoolean done = new AtomicBoolean(true);
        final AtomicReference result = new AtomicReference<>();
        final AtomicReference error = new AtomicReference<>();
        CloudClient2 client = CloudClient2.getInstance(context);
        try {
            client.listUpload(url, new ListRequestCallback(client, done, result, error));
            synchronized(done) {
                if (done.get()) done.wait();
            }
            Set<Integer> parts = (Set<Integer>) result.get();
            if (parts != null) {
                return parts;
            } else {
                CloudException ce = (CloudException) error.get();
                if (ce != null) throw ce;
                Log.d(LOG_TAG, "listCLDriveUploadRequest but nothing returned. It should not go here!");
                return null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "listCLDriveUploadRequest failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * A true answer returns true and a stored error is thrown. A false answer with no error
     * reaches the log line and returns false.
     */
    public static boolean completeUploadRequest(Context context, String url, int partCount) throws CloudException, InterruptedException {
        final AtomicBoolean done = new AtomicBoolean(true);
        final AtomicBoolean success = new AtomicBoolean(false);
        final AtomicReference error = new AtomicReference<>();
        CloudClient2 client = CloudClient2.getInstance(context);
        try {
            client.completeUpload(url, partCount, new CompleteRequestCallback(client, done, success, error));
            synchronized(done) {
                if (done.get()) done.wait();
            }
            boolean s = success.get();
            if (s) {
                return s;
            } else {
                CloudException ce = (CloudException) error.get();
                if (ce != null) throw ce;
                Log.d(LOG_TAG, "completeCLDriveUploadRequest but nothing returned. It should not go here!");
                return false;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "completeCLDriveUploadRequest failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Unlike the other blocking calls, every exception, InterruptedException included, is logged
     * and turned into false. onError records nothing here, so a failed abort also yields false
     * from the success flag that starts false.
     */
    public static boolean abortUploadRequest(Context context, String url) {
        final AtomicBoolean done = new AtomicBoolean(true);
        final AtomicBoolean success = new AtomicBoolean(false);
        CloudClient2 client = CloudClient2.getInstance(context);
        try {
            client.abortUrl(url, new AbortRequestCallback(client, done, success));
            synchronized(done) {
                if (done.get()) done.wait();
            }
            return success.get();
        } catch (Exception e) {
            Log.e(LOG_TAG, "abortCLDriveUploadRequest failed", e);
            return false;
        }
    }

    /**
     * Any exception while fetching metadata yields false, the same answer as a null result.
     */
    public static boolean hasUploadRequest(Context context, String name) {
        try {
            return (MetadataFetcher.getMetadata(context, name, true) != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Project files yield null metadata, and any type other than Photo, Video or Project throws
     * UnsupportedOperationException.
     */
    public static MediaInfo getMediaMetadata(Context context, MediaType type, File file) {
        switch (type) {
            case Photo: return getImageMetadata(context, file);
            case Video: return getVideoMetadata(context, file);
            case Project: return null;
            default: throw new UnsupportedOperationException("Unsupport mediaType for uploading: " + type);
        }
    }

    public static MediaInfo getImageMetadata(Context context, File imageFile) {
        // Level 16 is JELLY_BEAN, the level the Api16 variant targets and the one that reads width
        // and height from the MediaStore. Earlier levels measure the file itself.
        return (Build.VERSION.SDK_INT >= 16) ? getImageMetadataApi16(context, imageFile) : getImageMetadataLegacy(context, imageFile);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static MediaInfo getImageMetadataApi16(Context context, File imageFile) {
        MediaInfo metadata = MediaInfo.createEmpty();
        metadata.setName(imageFile.getName());
        metadata.setFilePath(imageFile.getAbsolutePath());
        String[] projection = {
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION
        };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{imageFile.getPath()}, null);
        if (cursor != null) {
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            // Only the first row whose DATA column equals the file's path is read. With no
            // matching row, or a null cursor, the result holds just the name and path.
            if (cursor.moveToFirst()) {
                metadata.setTakenDate(cursor.getLong(dateTakenIndex));
                metadata.setResolutionX(cursor.getInt(widthIndex));
                metadata.setResolutionY(cursor.getInt(heightIndex));
                metadata.setOrientation(DeviceIdUtil.normalizeOrientation(cursor.getInt(orientationIndex)));
            }
            cursor.close();
        }
        return metadata;
    }

    @SuppressWarnings("deprecation")
    public static MediaInfo getImageMetadataLegacy(Context context, File imageFile) {
        MediaInfo metadata = MediaInfo.createEmpty();
        metadata.setName(imageFile.getName());
        metadata.setFilePath(imageFile.getAbsolutePath());
        String[] projection = {
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
        };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{imageFile.getPath()}, null);
        if (cursor != null) {
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            // image width & height
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight without
            // allocating pixels. If the file cannot be decoded, both are -1.
            options.inJustDecodeBounds = true;
            // The file is measured before moveToFirst, so this work happens even when no
            // MediaStore row matches.
            BitmapFactory.decodeFile(imageFile.getPath(), options);
            int width =options.outWidth;
            int height=options.outHeight;

            if (cursor.moveToFirst()) {
                metadata.setTakenDate(cursor.getLong(dateTakenIndex));
                metadata.setResolutionX((int) width);
                metadata.setResolutionY((int) height);
                metadata.setOrientation(DeviceIdUtil.normalizeOrientation(cursor.getInt(orientationIndex)));
            }
            cursor.close();
        }
        return metadata;
    }

    public static MediaInfo getVideoMetadata(Context context, File videoFile) {
        MediaInfo metadata = MediaInfo.createEmpty();
        metadata.setName(videoFile.getName());
        metadata.setFilePath(videoFile.getAbsolutePath());
        String[] projection = {
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION
        };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=? ", new String[]{videoFile.getPath()}, null);
        if (cursor != null) {
            // The OrThrow lookups throw IllegalArgumentException for a missing column, where the
            // image methods' getColumnIndex returns -1.
            int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int resolutionIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION); //widthxheight
            if (cursor.moveToFirst()) {
                metadata.setTakenDate(cursor.getLong(dateTakenIndex));
                metadata.setDuration(cursor.getLong(durationIndex));
                String resolution = cursor.getString(resolutionIndex);
                if (resolution != null) {
                    // For "1920x1080", lastIndexOf gives 4, so width parses "1920" and height
                    // parses "1080". The idx > 0 check skips values with no 'x' or a leading one.
                    // A non-numeric part makes parseInt throw NumberFormatException to the caller.
                    int idx = resolution.lastIndexOf('x');
                    if (idx > 0) {
                        int width = Integer.parseInt(resolution.substring(0, idx));
                        int height = Integer.parseInt(resolution.substring(idx+1));
                        // Both dimensions must be positive; "0x720" leaves the resolution unset.
                        if (Math.min(width, height) > 0) {
                            metadata.setResolutionX(width);
                            metadata.setResolutionY(height);
                        }
                    }
                }
            }
            cursor.close();
        }
        return metadata;
    }
}
