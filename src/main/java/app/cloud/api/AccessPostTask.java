/*
 * Sends an authenticated POST to a path the caller supplies. It returns true when the response
 * succeeds and otherwise throws the response's error, so it never returns false.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import java.util.concurrent.Callable;

public class AccessPostTask implements Callable<Boolean> {
    public final CloudClient account;

    /**
     * Used as the full request target, unlike most tasks, which look their URL up through
     * ApiMethod.
     */
    public final String path;

    public AccessPostTask(CloudClient account, String path) {
        this.account = account;
        this.path = path;
    }

    @Override
    public Boolean call() throws Exception {
        CloudClient.initializeAsync(this.account);
        ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, this.path);
        request.addParam("accessToken", CloudClient.getAccessToken(this.account));
        ApiResponse response = HttpHelper.execute(request);
        if (response.isSuccess()) {
            return true;
        } else {
            throw response.getError();
        }
    }
}
