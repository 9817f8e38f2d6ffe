/*
 * A file output stream that opens the given path for writing and keeps its owning
 * ProjectImportTask in task, while write only passes through to the inherited behavior.
 */
package app.cloud.drive.upload;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImportFileOutputStream extends FileOutputStream {
    public final ProjectImportTask task;

    public ImportFileOutputStream(ProjectImportTask projectImportTask, String path) throws FileNotFoundException {
        super(path);
        this.task = projectImportTask;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        super.write(buffer, offset, count);
    }
}
