/*
 * A file output stream that also holds the DriveProjectFetcher that opened it; every write passes
 * straight through to the underlying file, and DriveProjectFetcher.downloadFile creates and closes
 * it.
 */
package app.cloud.drive.upload;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadOutputStream extends FileOutputStream {
    public final DriveProjectFetcher owner;
    public DownloadOutputStream(DriveProjectFetcher owner, String path) throws FileNotFoundException {
        super(path);
        this.owner = owner;
    }
     @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        super.write(buffer, byteOffset, byteCount);
     }
}
