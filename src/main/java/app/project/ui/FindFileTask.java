/*
 * Runnable that scans the project manager's project list for the first clip whose file name equals
 * fileName. It hands that clip to the callback, or reports a FileNotFoundException naming the file
 * when none matches.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import app.diagnostics.StringUtils;

import java.io.FileNotFoundException;

public class FindFileTask implements Runnable
{
    public final String fileName;
    public final AsyncCallback callback;

    public FindFileTask(String fileName, AsyncCallback callback)
    {
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        for (ClipInfo clip : ProjectManager.getProjectList(ProjectManager.getInstance()).getProjects()) {
            if (StringUtils.equals(fileName, clip.getFilename())) {
                callback.notifyComplete(clip);
                // Returning on the first match means a notifyError never follows a notifyComplete.
                return;
            }
        }

        callback.notifyError(new FileNotFoundException(fileName));
    }
}
