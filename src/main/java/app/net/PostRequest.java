/*
 * Builds an HttpPost whose body is the parameters encoded as a UTF-8 form.
 */
package app.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTTP Request
 */
public class PostRequest extends ApiRequest {

	public final static String TAG = "c";
	
	public PostRequest(String url) {
		super(ApiRequest.Method.POST, url);
	}

	/**
	 * Create HttpPost which can be executed.
	 * @return HttpPost
	 */
	@Override
	public HttpUriRequest createRequest() {
		HttpPost request = new HttpPost(url);
		// With no parameters no entity is set. If encoding fails, a warning is logged and the post
		// goes out without a body.
		if (params.size() > 0) {
			try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, "HttpPost.setEntity failed. The request would fail.", e);
			}
		}
		
		return request;
	}
	
}
