/*
 * Requests metadata for zero or more paths and returns the reply as a FileList2. Each path becomes
 * its own "path" parameter, so several paths repeat the same key in one request.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import c.d.i.model.FileList2;

import java.util.concurrent.Callable;

public class FetchMetadataTask implements Callable<FileList2> {
   public final CloudClient account;
   public final String[] paths;
   public final int revision;

   public FetchMetadataTask(CloudClient account, String[] paths, int revision) {
      this.account = account;
      this.paths = paths;
      this.revision = revision;
   }

   @Override
   public FileList2 call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.METADATA.getUrl());
      request.addParam("accessToken", CloudClient.getAccessToken(this.account));
      // With null or empty paths, no path parameter is sent and the request carries only the token
      // and possibly a revision.
      if (this.paths != null && this.paths.length > 0) {
         for(int i = 0; i < this.paths.length; ++i) {
            request.addParam("path", this.paths[i]);
         }
      }

      // A zero or negative revision counts as unset and is omitted.
      if (this.revision > 0) {
         request.addParam("revision", Integer.valueOf(this.revision));
      }

      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         return new FileList2(response.getJson());
      } else {
         throw response.getError();
      }
   }
}
