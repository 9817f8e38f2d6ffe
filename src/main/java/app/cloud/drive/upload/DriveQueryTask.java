/*
 * Runs a Drive file query on a background thread and streams the matches to a QueryCallback,
 * grouped by parent folder. The constructor builds the Drive client, and doInBackground picks one
 * of two paths by queryType. queryAllFiles gives a flat, paged listing. queryFoldersWithContent
 * first maps every folder by id and then reports each matching file together with the folder it
 * belongs to. Partial results go to onFolderFiles while paging continues, and the full list goes
 * to onResult. Any exception stores lastException and cancels the task, so onCancelled calls
 * onError instead.
 */
package app.cloud.drive.upload;

import android.os.AsyncTask;
import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveQueryTask extends AsyncTask<Void, Void, List<File>> {

	public enum QueryType { 
		QueryAllFiles,
		QueryAllFoldersWithContent
	}
	
    public static final String TAG = "g";

    public Exception 	lastException	= null; 				
    public Drive 		drive			= null;
    public QueryCallback listener;
    public String 		query;
    public QueryType 	queryType		= QueryType.QueryAllFiles;
    public String 		orderString;

    public DriveQueryTask(GoogleAccountCredential credential, String orderString, String queryString, QueryCallback listener, QueryType queryType) {
        HttpTransport transport     = AndroidHttp.newCompatibleTransport();
        AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
        this.drive = new Drive.Builder(transport, jsonFactory, credential).setRootUrl(App.getStringRes(R.string.google_drive_root_url)).setApplicationName(App.getStringRes(R.string.app_name)).build();
        this.query      = queryString;
        this.orderString  = orderString;
        this.listener   = listener;
        this.queryType  = queryType;
    }

    @Override
    public List<File> doInBackground(Void... params) {
        // A task cancelled before it starts returns null without contacting Drive.
        if (isCancelled()) return null;

        Log.d(TAG, "mQueryType = " + queryType + ", mOrderString = " + orderString + ", mQueryString = " + query);
        List<File> retFiles = null;

        try {
        	if(queryType == QueryType.QueryAllFiles) {
        		retFiles = queryAllFiles(drive);
        	}
        	else if(queryType == QueryType.QueryAllFoldersWithContent) {
        		retFiles = queryFoldersWithContent(drive);
        	}
        	return retFiles;
        } catch(Exception e) {
        	Log.e(TAG, e.toString());
            lastException = e;
            // cancel(true) routes completion to onCancelled, which passes lastException to
            // onError.
            cancel(true);
        } 
        return null;
    }

    public final List<File> queryFoldersWithContent(Drive drive) throws IOException {
    	// root parent result of files in root, will be null. But, the folderId is root's id
		List<File> retFiles	= new ArrayList<File>();
		Map<String, File> folderMaps = new HashMap<String, File>(); 
		// Matching files are fetched three per page, and each page is processed before the next
		// request.
		Drive.Files.List request = drive.files().list().setMaxResults(3).setOrderBy(this.orderString).setQ(query);
		// Lists every non-trashed folder so that a file's parent id can be resolved to that
		// folder's metadata.
		Drive.Files.List folderRequest = drive.files().list().setOrderBy("").setQ("mimeType='application/vnd.google-apps.folder' and trashed=false");
		// Root's metadata is fetched once so it can be announced as a folder entry for files whose
		// first parent is root.
		com.google.api.services.drive.model.File root = drive.files().get("root").execute();
		File tempFolder;
		do {
			FileList files = null;
			try {
				files = folderRequest.execute();
				for(File folder : files.getItems()) {
					folderMaps.put(folder.getId(), folder);
				}
				folderRequest.setPageToken(files.getNextPageToken());
			} catch(IOException e) {
				Log.e(TAG, "retrieveAllFolders error = " + e);
				folderRequest.setPageToken(null);
				throw e;
			}
		} while(folderRequest.getPageToken() != null && folderRequest.getPageToken().length() > 0);
		
		do {
			FileList files = null;
			try {
				files = request.execute();
				for(File file : files.getItems()) {
					// Items without an extension are skipped; only the first parent of each
					// remaining file is considered.
					if(file.getFileExtension() == null || file.getFileExtension().equals(""))
						continue;
					List<ParentReference> parents = file.getParents();
					if(parents != null && parents.size() > 0) {
						tempFolder = folderMaps.get(parents.get(0).getId());
						// retFiles holds only folders already announced, so a file in one of them
						// is reported alone under its parent's id.
						if(retFiles.contains(tempFolder)) {
							List<File> singleFolderFile = new ArrayList<File>();
							singleFolderFile.add(file);
							if (isCancelled()) {
		                        // This break only leaves the item loop; the cancel check after the
		                        // page token update then ends paging.
		                        break;
							} else {
								listener.onFolderFiles(parents.get(0).getId(), singleFolderFile);
							}
						}
						else {
							// For a file directly under root, the file goes out under the parent's
							// id, and root goes out once under the key "rootFolder"; the contains
							// check keeps root from being announced twice.
							if(parents.get(0).getIsRoot()) {
								List<File> singleFolderFile = new ArrayList<File>();
								singleFolderFile.add(file);
								if (isCancelled()) {
			                        break;
								} else {
									listener.onFolderFiles(parents.get(0).getId(), singleFolderFile);
								}
								List<File> folderList = new ArrayList<File>();
								folderList.add(root);
								if (isCancelled()){
									break;
								} else if(!retFiles.contains(root)) {
									listener.onFolderFiles("rootFolder", folderList);
									retFiles.add(root);
								}
							}
							else if((tempFolder = folderMaps.get(parents.get(0).getId())) != null) {
								List<File> singleFolderFile = new ArrayList<File>();
								singleFolderFile.add(file);
								if (isCancelled()) {
			                        break;
								} else {
									listener.onFolderFiles(parents.get(0).getId(), singleFolderFile);
								}
								List<File> folderList = new ArrayList<File>();
								folderList.add(tempFolder);
								if (isCancelled()){
									break;
								} else {
									listener.onFolderFiles("rootFolder", folderList);
								}
								retFiles.add(tempFolder);
							}
						}
					}
				}
				request.setPageToken(files.getNextPageToken());
			} catch(IOException e) {
				Log.e(TAG, "retrieveAllFoldersWithContents error = " + e);
				request.setPageToken(null);
				throw e;
			}
			// Paging ends when no next token remains or the task has been cancelled.
			if(request.getPageToken() == null || request.getPageToken().length() <= 0 )
				break;
			if (isCancelled())
                break;
		} while (true);

		Log.d(TAG, "retrieveAllFoldersWithContents result size = " + retFiles.size());
    	return retFiles;
	}

	@Override
	public void onCancelled() {
		if(null != listener) {
			if (null != lastException) {
	            listener.onError(lastException);
	        } else {
	        	// onCancelled signals a cancel that had no error.
	        	listener.onCancelled();
	        }
		}
	}

	@Override
	public void onPreExecute() {
		if(null != listener)
			listener.onStart();
	}

	public final List<File> queryAllFiles(Drive drive) throws IOException{
		List<File> retFiles	= new ArrayList<File>();
		// Files are fetched twenty per page, and every page is forwarded as it arrives.
		Drive.Files.List request = drive.files().list().setMaxResults(20).setOrderBy(this.orderString).setQ(query);
		String folderId = null;
		do {
			FileList files = null;
			try {
				files = request.execute();
				List<File> folderFiles = files.getItems();
				List<File> parsableFiles = new ArrayList<File>();
				for(File file : folderFiles) {
					// folderId is taken from the first file seen that has a parent, and it then
					// serves as the key for every later page.
					if(folderId == null) {
						List<ParentReference> parents = file.getParents();
						if(parents != null && parents.size() > 0) {
							folderId = parents.get(0).getId();
						}
					}
					if(file.getFileExtension() != null && !file.getFileExtension().equals(""))
						parsableFiles.add(file);
				}
				retFiles.addAll(parsableFiles);
				// Pages that arrive before any file with a parent still go into retFiles, but they
				// are not sent to onFolderFiles.
				if(null != folderId) {
					if(isCancelled())
						break;
					// Only files with an extension are sent here, and the same files also appear
					// in the list later passed to onResult.
					listener.onFolderFiles(folderId, parsableFiles);
				}
				request.setPageToken(files.getNextPageToken());
			} catch(IOException e) {
				Log.e(TAG, "retrieveAllFiles error = " + e);
				request.setPageToken(null);
				throw e;
			}
			if(request.getPageToken() == null || request.getPageToken().length() <= 0 )
				break;
			if (isCancelled()) break;
		} while (true);
		Log.d(TAG, "retrieveAllFiles result size = " + retFiles.size());
		return retFiles;
	}

	/**
	 * Runs only when the task was not cancelled, so fetchedFiles here is the list from whichever
	 * query ran.
	 */
	@Override
    public void onPostExecute(List<File> fetchedFiles) {
        if(null != listener) {
        	listener.onResult(fetchedFiles);
        }
    }
	
	/**
	 * onFolderFiles is called from the worker thread, while onStart, onResult, onError and
	 * onCancelled run on the UI thread through AsyncTask's callbacks.
	 */
	public interface QueryCallback {
		public void onStart();
		public void onResult(List<File> fetchedFiles);
		public void onError(Exception e);
		public void onCancelled();
		public void onFolderFiles(String folderId, List<File> files); 
	}
}
