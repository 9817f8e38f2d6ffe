/*
 * Creates a folder at a path through the create-folder endpoint and returns the server's
 * FileMetadata for it. The request always carries the access token, the path, a modification time
 * and tags. A media type is added only when one is given.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;

import java.util.concurrent.Callable;

public class CreateFolderTask implements Callable<FileMetadata> {
   public final CloudClient account;
   /**
    * Holds milliseconds, which are divided by 1000 with truncation, so 1500 becomes 1. A zero is
    * sent as 0 and is not replaced by the current time.
    */
   public final long clientModified;
   public final MediaType mediaType;
   public final String path;
   public final BaseJsonModel tags;

   public CreateFolderTask(CloudClient account, String path, long clientModified, BaseJsonModel tags, MediaType mediaType) {
      this.account = account;
      this.path = path;
      this.clientModified = clientModified;
      this.tags = tags;
      this.mediaType = mediaType;
   }

   @Override
   public FileMetadata call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.CREATE_FOLDER.getUrl());
      request.addParam("accessToken", CloudClient.getAccessToken(this.account));
      request.addParam("path", this.path);
      // Server expects seconds
      request.addParam("clientModified", Long.valueOf(this.clientModified / 1000L));
      // Null tags are sent as an empty JSON object, so the tags parameter is always present.
      if (this.tags != null) {
         request.addParam("tags", this.tags.toJsonString());
      } else {
         request.addParam("tags", "{}");
      }

      // With no media type, the parameter is left out entirely.
      if (this.mediaType != null) {
         request.addParam("mediaType", this.mediaType.getName());
      }

      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         return new FileMetadata(response.getJson());
      } else {
         throw response.getError();
      }
   }
}
