/*
 * Opens a multipart upload at a path the caller supplies, sending the access token and the total
 * part count, and returns the server's FileMetadata.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import c.d.i.model.FileMetadata;

import java.util.concurrent.Callable;

public class StartUploadTask implements Callable<FileMetadata> {
   public final CloudClient account;
   public final String path;
   /**
    * Sent unchecked as totalPartAmount, so zero or negative values reach the server as they are.
    */
   public final int totalParts;

   public StartUploadTask(CloudClient account, String path, int totalParts) {
      this.account = account;
      this.path = path;
      this.totalParts = totalParts;
   }

   @Override
   public FileMetadata call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, this.path);
      request.addParam("accessToken", CloudClient.getAccessToken(this.account));
      request.addParam("totalPartAmount", Integer.valueOf(this.totalParts));
      ApiResponse response = HttpHelper.execute(request);
      // An error response is thrown, never turned into null metadata.
      if (response.isSuccess()) {
         return new FileMetadata(response.getJson());
      } else {
         throw response.getError();
      }
   }
}
