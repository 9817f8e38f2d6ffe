/*
 * Builds and sends the POST that starts a file upload. After the cloud client's initializeAsync
 * step it sends the access token, path, timestamp, media type, tags, part count and optional size.
 * A successful response's JSON becomes ApiUrls; otherwise the response's error is thrown.
 */
package app.cloud.api;

import c.d.i.model.ApiUrls;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;
import app.net.ApiRequest;
import app.net.ApiResponse;
import app.net.HttpHelper;

import java.util.concurrent.Callable;

public class UploadFileTask implements Callable<ApiUrls> {

    public final CloudClient client;
    public final String path;
    public final long clientModified;
    public final MediaType options;
    public final MediaInfo tags;
    public final int partAmount;
    public final long size;

    public UploadFileTask(CloudClient client, String path, long clientModified, MediaType options, MediaInfo tags, int partAmount, long size) {
        this.client = client;
        this.path = path;
        this.clientModified = clientModified;
        this.options = options;
        this.tags = tags;
        this.partAmount = partAmount;
        this.size = size;
    }

    @Override
    public ApiUrls call() throws Exception {
        CloudClient.initializeAsync(client);
        ApiRequest req = ApiRequest.create(ApiRequest.Method.POST, ApiMethod.UPLOAD_FILE.getUrl());
        req.addParam("accessToken", CloudClient.getAccessToken(client));
        req.addParam("path", path);
        // Milliseconds become whole seconds by integer division: 1500999 becomes 1500, with the
        // remainder dropped.
        req.addParam("clientModified", clientModified / 1000);
        // options must be non-null, since its name is read on every call.
        req.addParam("mediaType", options.getName());
        if (tags != null) {
            req.addParam("tags", tags.toJsonString());
        } else {
            // An empty JSON object stands for no tags.
            req.addParam("tags", "{}");
        }
        req.addParam("totalPartAmount", partAmount);
        // A size of 0 or less is left out of the request.
        if (size > 0) {
            req.addParam("size", size);
        }
        ApiResponse resp = HttpHelper.execute(req);
        if (resp.isSuccess()) {
            return new ApiUrls(resp.getJson());
        } else {
            throw resp.getError();
        }
    }

}
