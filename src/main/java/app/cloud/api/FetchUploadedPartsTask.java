/*
 * Asks the server which parts of an upload already exist at a path the caller supplies, and
 * returns their numbers as a set. The part numbers are read from the keys of the response's
 * "parts" object, and the values are ignored.
 */
package app.cloud.api;

import android.util.Log;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

public class FetchUploadedPartsTask implements Callable<Set<Integer>> {
   public final CloudClient account;
   public final String path;

   public FetchUploadedPartsTask(CloudClient account, String path) {
      this.account = account;
      this.path = path;
   }

   @Override
   public Set<Integer> call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, this.path);
      request.addParam("accessToken", CloudClient.getAccessToken(this.account));
      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         HashSet<Integer> parts = new HashSet<>();
         // If "parts" is absent, getJSONObject throws, so a success without it fails instead of
         // returning an empty set.
         Iterator<String> keys = response.getJson().getJSONObject("parts").keys();

         while(keys.hasNext()) {
            // A key that doesn't parse as an integer is logged and skipped. For example, keys "1",
            // "3" and "x" give the set {1, 3}.
            try {
               parts.add(Integer.parseInt(keys.next()));
            } catch (Exception e) {
               Log.e(CloudClient.getTag(), "Parse uploaded part number failed", e);
            }
         }

         return parts;
      } else {
         throw response.getError();
      }
   }
}
