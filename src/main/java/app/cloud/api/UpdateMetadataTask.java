/*
 * Updates a file's metadata at a path and returns the server's resulting FileMetadata. The request
 * always sends the access token, the path, a modification time in seconds and tags. It adds a
 * media type and a revision only when they are set. Unlike folder creation, an unset time is
 * replaced rather than sent as zero.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;

import java.util.concurrent.Callable;

public class UpdateMetadataTask implements Callable<FileMetadata> {
   public final CloudClient account;
   public final long clientModified;
   public final MediaType mediaType;
   public final String path;
   public final int revision;
   public final BaseJsonModel tags;

   public UpdateMetadataTask(CloudClient account, String path, long clientModified, BaseJsonModel tags, MediaType mediaType, int revision) {
      this.account = account;
      this.path = path;
      this.clientModified = clientModified;
      this.tags = tags;
      this.mediaType = mediaType;
      this.revision = revision;
   }

   @Override
   public FileMetadata call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.UPDATE_METADATA.getUrl());
      request.addParam("accessToken", CloudClient.getAccessToken(this.account));
      request.addParam("path", this.path);
      // 1500 ms is sent as 1, but 999 ms is sent as 0 because the division truncates. Zero or a
      // negative value uses the current time instead.
      long modified = this.clientModified;
      // Server expects seconds; falls back to the current time when unset
      if (modified > 0L) {
         request.addParam("clientModified", Long.valueOf(modified / 1000L));
      } else {
         request.addParam("clientModified", Long.valueOf(System.currentTimeMillis() / 1000L));
      }

      // Null tags become "{}", so the tags parameter is never missing.
      if (this.tags != null) {
         request.addParam("tags", this.tags.toJsonString());
      } else {
         request.addParam("tags", "{}");
      }

      if (this.mediaType != null) {
         request.addParam("mediaType", this.mediaType.getName());
      }

      // A revision of 0 or less is treated as unset and omitted.
      if (this.revision > 0) {
         request.addParam("revision", Integer.valueOf(this.revision));
      }

      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         return new FileMetadata(response.getJson());
      } else {
         throw response.getError();
      }
   }
}
