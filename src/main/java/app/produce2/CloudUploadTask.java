package app.produce2;

/**
 * Third step of the export chain: after the export, it uploads the project from the same file.
 */
public class CloudUploadTask implements Runnable {
    public final PdmExportTask export;

    public CloudUploadTask(PdmExportTask task) {
        this.export = task;
    }

    @Override
    public void run() {
        export.owner.panel.uploadProject(export.file, new ExportCompleteTask(this));
    }
}
