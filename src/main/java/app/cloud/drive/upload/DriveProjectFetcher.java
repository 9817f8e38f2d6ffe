/*
 * Lists the app's Drive folder on a background thread and turns each set of files that share a
 * title stem into a ProjectInfo. fetchFiles pages through the listing, keeps .pdrproj, .webp and
 * .zip files, and groups them by the text before the first dot. Each group of two or more goes to
 * buildProject, which downloads the project file and the optional thumbnail through downloadFile
 * and parses the project entry. Built projects go to onGroup from the worker thread as soon as
 * they are ready and are also collected in results, which onPostExecute passes to onProjects. A
 * failure stores lastException and cancels the task, so onCancelled reports it through onError.
 */
package app.cloud.drive.upload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.project.ui.ProjectInfo;
import app.project.ui.ProjectManager;
import app.render.StorageUtils;

import com.torletro.powerdirector.App;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveProjectFetcher extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "f";

    public interface ProjectCallback {
        void onProjects(List<ProjectInfo> rst);
        void onError(Exception e);
        void onStart();
        void onGroup(List<ProjectInfo> group);
    }

    public ProjectCallback                  listener        ;
    public Exception lastException   = null                 ;
    public Drive                            drive           ;
    /**
     * fetchFiles appends the folder restriction to query, so each call adds to this string rather
     * than replacing it.
     */
    public String                           orderBy         = "createdDate desc";
    public String                           query           = "trashed=false";
    /**
     * Created fresh in onPreExecute, filled by fetchFiles on the worker thread, and passed to the
     * listener by onPostExecute.
     */
    public List<ProjectInfo>                results         ;
    /**
     * Built once, before the first page, and reused, so later pages only change the page token.
     */
    public Drive.Files.List listRequest;

    public DriveProjectFetcher(ProjectCallback listener) {
        Drive                               service         = DriveManager.getInstance().createDriveService();
        this.drive                  = service       ;
        this.listener               = listener      ;
    }

    public void setListener(ProjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancelled() {
        // Also runs after an external cancel, and in that case lastException is null.
        if (null != listener) listener.onError(lastException);
    }

    @Override
    public void onPreExecute() {
        results = new ArrayList<>();
        if(null != listener)
            listener.onStart();
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            fetchFiles();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            lastException = e;
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so the
            // listener gets onError and not onProjects.
            cancel(true);
        }
        return null;
    }

    public final void fetchFiles() throws IOException {
        // Limits the response to the paging token and the item fields that grouping, buildProject
        // and downloadFile read.
        final String fields = "nextPageToken, items(id, title, downloadUrl, fileExtension, fileSize)";

        // Insertion order follows the listing, which is newest first, so groups are built in the
        // order of each stem's newest file.
        Map<String, List<File>> groups = new LinkedHashMap<>();

        // The listing is limited to direct children of the folder id returned here.
        String folderId = DriveManager.getInstance().findOrCreateAppFolder(true);
        query += " and '" + folderId + "' in parents";

        do {
            if (null == listRequest)
                listRequest = drive.files().list().setOrderBy(orderBy).setQ(query).setFields(fields);

            FileList files = listRequest.execute();
            // The first page uses the service's default page size; each later request asks for up
            // to 300 items.
            listRequest.setMaxResults(300);

            for (File file : files.getItems()) {
                if (isRelevantFile(file)) {
                    String fileName = file.getTitle();
                    if (!TextUtils.isEmpty(fileName)) {
                        // The key is the title up to its first dot: "trip.pdrproj", "trip.zip" and
                        // "trip.webp" all go to group "trip", and "a.b.zip" goes to group "a".
                        String embedName = fileName.substring(0, fileName.indexOf("."));
                        List<File> group = groups.get(embedName);
                        if (null == group) {
                            group = new ArrayList<>();
                            groups.put(embedName, group);
                        }
                        group.add(file);
                    }
                }
                // Returning here skips the grouping phase, so results stays empty for this run.
                if (isCancelled()) return;
            }
            // A null or empty next token ends the paging loop below.
            listRequest.setPageToken(files.getNextPageToken());

            if (isCancelled()) break;
        } while (null != listRequest.getPageToken() && listRequest.getPageToken().length() > 0);

        if (isCancelled()) return;

        // filter group size >= 2
        for (String key : groups.keySet()) {
            if (isCancelled()) return;
            List<File> files = groups.get(key);
            // A lone file cannot form a project, because buildProject needs both a .pdrproj and a
            // .zip; a larger group without both still yields null there.
            if (files.size() < 2) {
                continue;
            }
            ProjectInfo project = buildProject(files);
            if (null != project) {
                // Each project is sent in its own one-element list, so it reaches the listener
                // before later groups are downloaded.
                List<ProjectInfo> rsts = new ArrayList<>();
                rsts.add(project);
                if(null != listener)
                    listener.onGroup(rsts);
                results.add(project);
            }
        }
    }

    /**
     * When a group has several files with the same extension, the last one in listing order wins.
     */
    public final ProjectInfo buildProject(List<File> files) {
        File pdrFile = null    ;
        File zipFile = null    ;
        File webpFile = null   ;

        for (File file : files) {
            String extension = file.getFileExtension();
            if (TextUtils.isEmpty(extension)) continue;

            if (extension.equals("zip"))
                zipFile = file;
            else if (extension.equals("webp"))
                webpFile = file;
            else if (extension.equals("pdrproj")) {
                pdrFile = file;
            }
        }
        // The .zip is only recorded as Drive metadata and is not downloaded here; a group lacking
        // a downloadable .pdrproj or .zip yields no project.
        if (null == pdrFile || null == zipFile ||
                null == pdrFile.getDownloadUrl() || null == zipFile.getDownloadUrl())
            return null;

        java.io.File cacheDir = new java.io.File(App.getTempBrowsingPath());
        if(!cacheDir.exists())
            cacheDir.mkdirs();

        java.io.File localPdrFile = downloadFile(pdrFile, cacheDir);
        // Without a local project file there is nothing to parse, while a missing thumbnail only
        // leaves the thumbnail fields unset.
        if (null == localPdrFile || !localPdrFile.exists()) return null;

        java.io.File localWebpFile = null;
        if(null != webpFile)
            localWebpFile = downloadFile(webpFile, cacheDir);
        ProjectInfo rstData = ProjectManager.readProjectEntry(localPdrFile);
        // The remote URL and id are set on top of what readProjectEntry parsed from the local
        // copy.
        rstData.setProjectUrl(pdrFile.getDownloadUrl());
        rstData.setProjectId(pdrFile.getId());
        rstData.setZipFile(zipFile);
        if(null != localWebpFile && localWebpFile.exists()) {
            rstData.setThumbnailPath(localWebpFile.getAbsolutePath());
            rstData.setThumbnailId(webpFile.getId());
        }
        return rstData;
    }

    /**
     * Returns the cached copy named after the remote title if it already exists, so repeat fetches
     * skip the network. Otherwise it downloads into a temp file and renames that file to the
     * title. Any IOException is logged and the method returns null.
     */
    public final java.io.File downloadFile(File file, java.io.File cacheDir) {

        if (file.getDownloadUrl() == null)
            return null;
        java.io.File f = new java.io.File(cacheDir, file.getTitle());
        // createTempFile builds its name from this prefix of at most 10 title characters, so the
        // prefix is checked against the cache directory as well as the full title;
        // "holidaytrip.pdrproj" gives "holidaytri".
        String prefix = file.getTitle().substring(0, Math.min(file.getTitle().length(), 10));
        try {
            if (!isInsideDir(cacheDir, f) || !isInsideDir(cacheDir, new java.io.File(cacheDir, prefix)))
                return null;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
        if(f.exists())
            return f;
        HttpResponse resp = null;
        java.io.File cacheFile = null;
        try {
            cacheFile = java.io.File.createTempFile(prefix, null, cacheDir);
            resp = drive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
            InputStream input = resp.getContent();
            long totalBytes = file.getFileSize();
            if(totalBytes == 0) {
                Long contentLength = resp.getHeaders().getContentLength();
                totalBytes = null != contentLength ? contentLength : 0;
            }
            long freeSize = StorageUtils.getAvailableBytes(cacheFile.getParentFile().getPath());
            // As in the single-file downloader, a reported size of 0 falls back to Content-Length
            // before the free-space check.
            if(totalBytes > freeSize) {
                throw new IOException("totalBytes > freeSize");
            }
            // The stream keeps a reference to this fetcher, and its writes reach the temp file
            // unchanged.
            OutputStream output = new DownloadOutputStream(this, cacheFile.toString());
            try {
                byte[] buffer = new byte[1024];
                int numRead;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while((numRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, numRead);
                }
            } finally {
                ((DownloadOutputStream)output).close();
            }
            // After the rename the finally block finds no temp file to delete; the title-based
            // file f is returned.
            if (cacheFile.exists()) {
                cacheFile.renameTo(f);
                return f;
            }
        } catch(IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != resp) try {
                resp.disconnect();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            if (null != cacheFile && cacheFile.exists())
                cacheFile.delete();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if(null != listener)
            listener.onProjects(results);
    }

    private static boolean isInsideDir(java.io.File dir, java.io.File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(java.io.File.separator))
            base += java.io.File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * The extension match is exact and case-sensitive, so "ZIP" or "Pdrproj" is not treated as
     * relevant.
     */
    public final boolean isRelevantFile(File file) {
        String extension = file.getFileExtension();
        if (TextUtils.isEmpty(extension)) return false;

        return extension.equals("pdrproj") ||
                extension.equals("webp")  ||
                extension.equals("zip");
    }
}
