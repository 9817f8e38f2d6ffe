package app.cloud.api;

import c.d.i.model.ApiUrls;
import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileList2;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;
import c.d.i.model.UserInfo;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * Interface of cloud client.
 */
public interface CloudApi {

	public Future<Void> signOut();

	public Future<UserInfo> authorize(String redirecUri);

	/**
	 * These parameter names differ from the implementation's (partNum, partSize). Arguments bind
	 * by position, so the fifth is the int count and the sixth the long size.
	 */
	public Future<ApiUrls> getUploadRequest(String path, long clientModified, MediaType fileType, MediaInfo mediaInfo, int totalParts, long totalBytes);

	public Future<FileList2> metadata(String[] path, int oid);

	/**
	 * Create a folder at cloud directly.
	 * @param remoteFolder path of folder to create
	 * @param metadata App customized metadata
	 * @param clientModified Last modified time set by device to occur time of the file
	 * @param fileType Remote file type
	 * @return The metadata of the created folder
	 */
	public Future<FileMetadata> createFolder(String remoteFolder, BaseJsonModel metadata, long clientModified, MediaType fileType);

	/**
	 * Update a file or folder at cloud directly.
	 * @param path path of folder to update
	 * @param metadata App customized metadata
	 * @param clientModified Last modified time set by device to occur time of the file
	 * @param fileType Remote file type
	 * @param revision A specific revision number
	 * @return The metadata of the updated file or folder
	 */
	public Future<FileMetadata> updateMetadata(String path, BaseJsonModel metadata, long clientModified, MediaType fileType, int revision);

    /**
     * Complete the multipart upload.
     * Returns the file metadata.
     *
     * @param uploadId The unique Id cloud used to identify the each upload request
     * @param partCount The total number of parts uploaded to cloud
     * @return The metadata of the uploaded file
     */
    public Future<FileMetadata> completeUpload(String uploadId, int partCount);

    /**
     * List the uploaded parts.
     * Returns the list of part numbers.
     *
     * @return The part number list.
     */
    public Future<Set<Integer>> listUpload(String uploadId);

    /**
     * Abort the multipart upload.
     *
     * @return The success of abort upload
     */
    public Future<Boolean> abortUpload(String uploadId);

    /**
     * Repeated calls return the same Future while an attempt is pending or has succeeded. Only a
     * failed wait through CloudClient.initializeAsync lets a later call start a new attempt.
     */
    public Future<Boolean> startInit();
}
