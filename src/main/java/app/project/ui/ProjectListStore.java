/*
 * Keeps the project list, keyed by file name, and moves it to and from JSON with Gson. Writers are
 * synchronized; each looks up an entry by file name and then replaces, adds, inserts or removes
 * it. put and insert replace an entry with the same file name instead of adding a second one. The
 * list is a CopyOnWriteArrayList, so reads and iteration outside the lock work on a consistent
 * snapshot. load reads a store from a file and falls back to an empty store on any failure.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectListStore
{
    @SerializedName("list")
    public List<ClipInfo> projects = new CopyOnWriteArrayList<ClipInfo>();

    synchronized public void putProject(ClipInfo p_info)
    {
        int idx = indexOfProject(p_info);
        // If projects already exists, replace the entry,
        // else add at the end.
        //
        if (idx >= 0)
        {
            projects.set(idx, p_info);
        }
        else
        {
            projects.add(p_info);
        }
    }

    synchronized public void insertProject(int p_position, ClipInfo p_info)
    {
        int idx = indexOfProject(p_info);

        // If projects already exists, replace the entry,
        // else insert it at the given location.
        //
        if (idx >= 0)
        {
            projects.set(idx, p_info);
        }
        else
        {
            // p_position must lie between 0 and size(), or the list throws
            // IndexOutOfBoundsException; e.g. with 3 entries, 0 to 3 is allowed.
            projects.add(p_position, p_info);
        }
    }

    synchronized public void replaceProject(ClipInfo p_new, ClipInfo p_old)
    {
        // A null old entry is ignored, and an old entry whose file name is absent leaves the list
        // unchanged, so this method never adds.
        if (p_old == null) return;

        int idx = indexOfProject(p_old);
        if (idx >= 0)
        {
            projects.set(idx, p_new);
        }
    }

    synchronized public void removeProject(ClipInfo p_info)
    {
        int idx = indexOfProject(p_info);
        if (idx >= 0)
        {
            projects.remove(idx);
        }
    }

    /**
     * Linear scan comparing file names that returns the first match or -1. It takes no lock
     * itself; the writers call it while holding theirs.
     */
    public final int indexOfProject(ClipInfo p_info)
    {
        for (int i = 0; i < projects.size(); i++)
        {
            if (StringUtils.isEqual(projects.get(i).getFilename(), p_info.getFilename()))
                return i;
        }
        return -1;
    }

    public int size()
    {
        return projects.size();
    }

    public boolean containsProjectName(String p_name)
    {
        for (int i = 0; i < projects.size(); i++)
        {
            if (StringUtils.isEqual(projects.get(i).getFilename(), p_name))
                return true;
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy; changes made through it do not go through the
     * synchronized writers.
     */
    public List<ClipInfo> getProjects()
    {
        return projects;
    }


    public String toJson()
    {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Attempts to open a ProjectListStore in plain JSON form.
     *
     * @param p_file file to open.
     * @return ProjectListStore instance read from the file, or a new empty one if reading fails.
     */
    public static ProjectListStore load(File p_file)
    {
        Gson gson = new GsonBuilder().create();
        BufferedReader reader = null;
        ProjectListStore database = null;
        try
        {
            reader = new BufferedReader(new FileReader(p_file));
            database = gson.fromJson(reader, ProjectListStore.class);
        }
        catch (Exception e)
        {
            // Any open or parse failure is logged, replaced by an empty store and reported with a
            // toast.
            Log.e("ProjectList", "Cannot load projects list.\nFile " + p_file.getAbsolutePath() +
                  " might be corrupted.\nFile exist? " + p_file.exists(), e);
            e.printStackTrace();
            database = new ProjectListStore();
            App.showLongToast(R.string.load_projects_list_failed);
        }
        finally
        {
            IoUtils.closeQuietly(reader);
        }
        // Gson returns null for an empty file; this turns that into an empty store, so callers
        // always get a non-null result.
        if (database == null) database = new ProjectListStore();
        return database;
    }

}
