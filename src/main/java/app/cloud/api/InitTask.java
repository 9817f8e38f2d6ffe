/*
 * Fetches the endpoint map with a GET to the init URL, carrying app, version, platform, build,
 * serial, locale and device identifiers. Every top-level key of the response is registered with
 * ApiMethod as an API name mapped to its URL. Unlike the other cloud tasks, it does not call
 * initializeAsync itself.
 */
package app.cloud.api;

import android.util.Log;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class InitTask implements Callable<Boolean> {
   public final CloudClient account;

   public InitTask(CloudClient account) {
      this.account = account;
   }

   @Override
   public Boolean call() throws CloudException {
      ApiRequest request = ApiRequest.create(ApiRequest.Method.GET, ApiMethod.INIT.getUrl());
      request.addParam("ap", "PowerDirector");
      request.addParam("version", CloudClient.getVersion());
      request.addParam("versionType", CloudClient.getPlatform());
      request.addParam("buildNumber", CloudClient.getSdkVersion());
      request.addParam("SR", CloudClient.getSerialNumber());
      request.addParam("locale", CloudClient.LocaleCode.getCode(CloudClient.getLocale()));
      request.addParam("apiVersion", "1.0");
      request.addParam("UUID", CloudClient.getDeviceId());
      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         JSONObject json = response.getJson();
         Iterator<String> keys = json.keys();

         while(keys.hasNext()) {
            String apiName = keys.next();

            // An entry whose value isn't readable as a string is logged and skipped, so the other
            // entries still register.
            try {
               ApiMethod.setUrlForApi(apiName, json.getString(apiName));
            } catch (JSONException e) {
               StringBuilder message = new StringBuilder();
               message.append("Method of [");
               message.append(apiName);
               message.append("] doesn't have any mapping URL.");
               Log.w(CloudClient.getTag(), message.toString());
            }
         }

         return true;
      } else {
         // On failure, the account's init future is cleared before the error is thrown, so the
         // stored future no longer refers to this failed run.
         CloudClient.setInitFuture(this.account, (Future)null);
         throw response.getError();
      }
   }
}
