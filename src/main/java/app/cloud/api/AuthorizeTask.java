/*
 * Exchanges an access token for a UserInfo by POSTing the token and the current locale code to the
 * authorize URL. On success it stores the token from the response in the account. It then
 * registers every entry of the response's "api" object with ApiMethod, so later tasks resolve
 * their endpoints from those URLs. A failed response is thrown as its error.
 */
package app.cloud.api;

import android.util.Log;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import c.d.i.model.UserInfo;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeTask implements Callable<UserInfo> {
   public final CloudClient account;
   public final String accessToken;

   public AuthorizeTask(CloudClient account, String accessToken) {
      this.account = account;
      this.accessToken = accessToken;
   }

   @Override
   public UserInfo call() throws Exception {
      CloudClient.initializeAsync(this.account);
      ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.AUTHORIZE.getUrl());
      request.addParam("accessToken", this.accessToken);
      request.addParam("locale", CloudClient.LocaleCode.getCode(CloudClient.getLocale()));
      ApiResponse response = HttpHelper.execute(request);
      if (response.isSuccess()) {
         JSONObject json = response.getJson();
         UserInfo userInfo = new UserInfo(json);
         // The token saved here is the one the server returned, which may differ from the
         // accessToken that was sent.
         CloudClient.setAccessToken(this.account, userInfo.getAccessToken());
         // If "api" is missing, getJSONObject throws after the new token has already been stored.
         JSONObject apiUrls = json.getJSONObject("api");
         Iterator<String> keys = apiUrls.keys();

         while(keys.hasNext()) {
            String apiName = keys.next();

            // An entry whose value can't be read as a string is logged and skipped, so the
            // remaining entries still get mapped.
            try {
               ApiMethod.setUrlForApi(apiName, apiUrls.getString(apiName));
            } catch (JSONException e) {
               StringBuilder message = new StringBuilder();
               message.append("Method of [");
               message.append(apiName);
               message.append("] doesn't have any mapping URL.");
               Log.w(CloudClient.getTag(), message.toString());
            }
         }

         return userInfo;
      } else {
         throw response.getError();
      }
   }
}
