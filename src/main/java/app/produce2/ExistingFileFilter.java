/*
 * Filter handed to File.listFiles when an upload task lists its project folder; it keeps entries
 * that exist and are regular files or directories.
 */
package app.produce2;

import app.produce2.ProduceDialog.UploadTask;

import java.io.File;
import java.io.FileFilter;

public class ExistingFileFilter implements FileFilter
{
    private final UploadTask uploadTask;

    public ExistingFileFilter(UploadTask uploadTask)
    {
        this.uploadTask = uploadTask;
    }

    @Override
    public boolean accept(File file)
    {
        return file.exists() && (file.isFile() || file.isDirectory());
    }
}
