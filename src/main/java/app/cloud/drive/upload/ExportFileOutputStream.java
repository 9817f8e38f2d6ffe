/*
 * A file output stream that opens the given path for writing and keeps the downloader it was built
 * with in task, while write only passes through to the inherited behavior.
 */
package app.cloud.drive.upload;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportFileOutputStream extends FileOutputStream {
    public final DriveFileDownloader task;

    public ExportFileOutputStream(DriveFileDownloader driveFileDownloader, String path) throws FileNotFoundException {
        super(path);
        this.task = driveFileDownloader;
    }

    @Override
    public void write(byte[] buffer, int offset, int byteCount) throws IOException {
        super.write(buffer, offset, byteCount);
    }
}
