/*
 * Keeps a static step counter that switches a backup flag on and off and notifies registered
 * listeners of the flag. It also writes timestamped project backups under PowerDirector/backup on
 * external storage. A backup first exports the project through ProjectXmlExporter into the folder.
 * It then takes the editor's JSON, rewrites each original path with the path the exporter
 * recorded, and writes the result there as a project file.
 */
package app.project.ui.backup;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;
import app.iap.ToastCompat;
import app.project.io.ProjectXmlExporter;
import app.project.ui.ProjectManager;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class BackupManager
{
    /**
     * notifyListeners calls exactly one of these two methods on each listener, chosen by the
     * current flag.
     */
    public static interface BackupStateListener {
         void onBackupEnabled();
         void onBackupDisabled();
    }

    public static final String logTag;

    static {
        logTag = "b";
    }

    /**
     * Counts updateBackupState calls; the flag changes only when the count reaches 3 or 6.
     */
    public static int backupStep = 0;
    public static boolean backupEnabled = false;
    /**
     * Created lazily by addListener. The same listener can be added twice, and each copy is then
     * notified.
     */
    public static ArrayList<BackupStateListener> listeners = null;

    public static String getLogTag()
    {
        return logTag;
    }

    public static void addListener(BackupStateListener e) {
        if (listeners == null)
            listeners = new ArrayList<BackupStateListener>();

        listeners.add(e);
    }

    public static void removeListener(BackupStateListener e) {
        if (listeners == null)
            return;

        // ArrayList.remove drops only the first occurrence of a listener that was added more than
        // once.
        listeners.remove(e);
    }

    public static void notifyListeners() {
        // listeners stays null until the first add.
        if (listeners == null)
            return;

        // Listeners get the flag as it is now, so calling this without a change still fires the
        // callbacks.
        for (BackupStateListener e : listeners)
            if (backupEnabled)
                e.onBackupEnabled();
            else
                e.onBackupDisabled();
    }

    public static boolean isBackupEnabled() {
        return backupEnabled;
    }

    /**
     * Steps back one, then updateBackupState steps forward again, so the count is unchanged while
     * the folder exists. Example: at step 3 the count drops to 2 and rises back to 3, which sets
     * the flag on and notifies listeners again.
     */
    public static void rollbackStep() {
        --backupStep;
        updateBackupState();
    }

    // Backup turns on at step 3 and turns off (resetting the counter) at step 6.
    public static boolean updateBackupState() {
        // With no folder the count is forced to 5, so the increment below always lands on 6. Each
        // call then turns the flag off, resets the count to 0 and notifies listeners.
        if (!hasBackupFolder()) {
            Log.w(logTag, "No backup is enabled!");
            backupStep = 5;
        }

        // With the folder present and starting from 0, calls one and two leave the flag off. Call
        // three sets it on, calls four and five keep it on, and call six turns it off.
        switch (++backupStep) {
            case 3: {
                backupEnabled = true;
                notifyListeners();
                break;
            }
            case 6: {
                backupEnabled = false;
                backupStep = 0;
                notifyListeners();
                break;
            }
        }

        return backupEnabled;
    }

    /**
     * Only tests for PowerDirector/backup under the external storage root; it creates nothing.
     */
    public static boolean hasBackupFolder() {
        File externalDir = Environment.getExternalStorageDirectory();
        String backupFolderName = new StringBuilder().append("PowerDirector").append(File.separator).append("backup").toString();
        File backupPath = new File(externalDir, backupFolderName);

        return backupPath.exists();
    }

    public static File getBackupFolder(String projectName)
    {
        Calendar now = Calendar.getInstance();
        Date dateNow = now.getTime();
        // The time part uses underscores instead of colons. The quoted 'Z' is a literal letter,
        // and the last Z pattern letter appends the numeric zone offset, such as +0000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss'Z'Z");
        String dateTimeStamp = sdf.format(dateNow);

        File externalDir = Environment.getExternalStorageDirectory();
        // Folders are keyed by project name and a timestamp with one-second resolution, so two
        // backups of one project within the same second share a folder.
        String backupFolderName = new StringBuilder().append("PowerDirector").append(File.separator).append("backup").append(File.separator).append(projectName).append(File.separator).append(dateTimeStamp).toString();
        File backupPath = new File(externalDir, backupFolderName);
        // mkdirs also creates any missing parent folders, such as backup and the project folder.
        if (!backupPath.exists())
            backupPath.mkdirs();

        return backupPath;
    }

    /**
     * The exporter must run before the JSON step because its path map supplies the path rewrites
     * applied to the JSON.
     */
    public static void writeBackup(TimelineEditor editor, File backupFolder, String projectName)
    {
        ToastCompat.showToast(App.getAppContext(), new StringBuilder().append("Backup PDM to ").append(backupFolder.getAbsolutePath()).toString(), Toast.LENGTH_SHORT);
        ProjectXmlExporter bu = new ProjectXmlExporter(editor, backupFolder, projectName, null);
        bu.setListener(new BackupProgressListener(backupFolder));
        // Only Error is caught here, and it ends the method before any JSON is written.
        try {
            bu.exportProject();
        } catch (Error e) {
            // The PDM could not be written: no backup is reported done.
            Log.e(logTag, e.toString());
            ToastCompat.showToast(App.getAppContext(), "Backup failed", Toast.LENGTH_SHORT);
            return;
        }
        Map pathMap = bu.getPathMap();
        ToastCompat.showToast(App.getAppContext(), new StringBuilder().append("Backup PDRPROJ to ").append(backupFolder.getAbsolutePath()).toString(), Toast.LENGTH_SHORT);
        String json = editor.toJson();
        Iterator keyIterator = pathMap.keySet().iterator();

        // Each old path is replaced as a plain substring everywhere in the JSON text, one key at a
        // time in the map's iteration order.
        while (keyIterator.hasNext()) {
            String oldPath = (String)keyIterator.next();
            String newPath = (String) pathMap.get(oldPath);
            json = json.replace(oldPath, newPath);
        }

        PrintWriter writer = null;
        // The file name is the project name passed through toFileName, followed by the project
        // extension.
        String filename = new StringBuilder().append(StringUtils.toFileName(projectName)).append(ProjectManager.getProjectExtension()).toString();
        File outFile = new File(backupFolder, filename);
        try {
            // The file is opened with explicit UTF-8 and is created or truncated. An open error
            // shows the failed toast instead of the done one.
            writer = new PrintWriter(outFile, "UTF-8");
            writer.println(json);
            writer.flush();
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder .append("Saved to: ").append(outFile.getAbsolutePath());
            Log.i(logTag, stringbuilder.toString());
        } catch (FileNotFoundException fnfe) {
            Log.e(logTag, fnfe.toString());
            ToastCompat.showToast(App.getAppContext(), "Backup failed", Toast.LENGTH_SHORT);
            return;
        } catch (UnsupportedEncodingException uee) {
            // An unsupported encoding is only logged; execution continues to the done toast after
            // the finally block.
            Log.e(logTag, uee.toString());
        } finally {
            // writer is still null here if the PrintWriter constructor threw.
            IoUtils.closeQuietly(writer);
        }
        ToastCompat.showToast(App.getAppContext(), new StringBuilder().append("PDRPROJ Done in ").append(backupFolder.getAbsolutePath()).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Each call makes a fresh timestamped folder for the editor's project name and writes the
     * backup into it.
     */
    public static void backupProject(TimelineEditor editor)
    {
        String projectName = editor.getProjectName();
        writeBackup(editor, getBackupFolder(projectName), projectName);
    }
}
