/*
 * Signs the account out by POSTing its access token to the sign-out URL. It returns null on
 * success and throws the response's error otherwise.
 */
package app.cloud.api;

import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import java.util.concurrent.Callable;

public class SignOutTask implements Callable<Void> {
    public final CloudClient account;

    public SignOutTask(CloudClient account) {
        this.account = account;
    }

    @Override
    public Void call() throws Exception {
        CloudClient.initializeAsync(this.account);
        ApiRequest request = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.SIGN_OUT.getUrl());
        // The token is copied into the request before it is cleared, so the request still carries
        // it. The local token stays cleared even if the call fails.
        request.addParam("accessToken", CloudClient.getAccessToken(this.account));
        // The local token is cleared before the request is sent.
        CloudClient.setAccessToken(this.account, null);
        ApiResponse response = HttpHelper.execute(request);
        if (response.isSuccess()) {
            return null;
        } else {
            throw response.getError();
        }
    }
}
