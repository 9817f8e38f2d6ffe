/*
 * Runs an ApiRequest on one lazily created shared HttpClient and turns the reply body into an
 * ApiResponse, folding failures into an error response.
 */
package app.net;

import android.util.Log;

import app.cloud.api.CloudException;
import app.net.client.HttpClientFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpHelper {
	public static final String TAG = "a";

	public static HttpClient client;

	public synchronized static HttpClient getClient() {
		if (client == null) {
			// Built on first use. The method is synchronized, so concurrent first callers cannot
			// create two clients.
			client = HttpClientFactory.createClient(10 * 1000, 60 * 1000);
		}

		return client;
	}

	public static ApiResponse execute(ApiRequest item) {
		ApiResponse response = null;
		HttpEntity entity = null;

		HttpUriRequest request = item.createRequest();
		Log.v(TAG, "request: " + request.getURI().toString());
		try {
			HttpResponse httpResponse = getClient().execute(request);
			entity = httpResponse.getEntity();

			JSONObject jsonObject = new JSONObject(EntityUtils.toString(entity));
			response = new ApiResponse(jsonObject);

		} catch (Exception e) {
			response = new ApiResponse(CloudException.fromException(e));
		} finally {
			if (entity != null) {
				try {
					// Consuming the entity releases its stream, so the shared client's connection
					// can be reused.
					entity.consumeContent();
				} catch (Exception e) {
					Log.e(TAG, "Cannot consume HttpEntity", e);
				}
			}
		}

		Log.v(TAG, "return.");
		return response;
	}
}
