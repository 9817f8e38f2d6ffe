/*
 * Builds an HttpGet by appending the parameters to the URL, with each value encoded as UTF-8.
 */
package app.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTTP Request
 */
public class GetRequest extends ApiRequest {

	public final static String TAG = "b";

	public GetRequest(String url) {
		super(ApiRequest.Method.GET, url);
	}

	/**
	 * Create HttpGet which can be executed.
	 * @return HttpGet
	 */
	@Override
	public HttpUriRequest createRequest() {
		StringBuilder buffer = new StringBuilder(url);
		
		if (params.size() > 0) {
			if (buffer.indexOf("?") < 0) {
				buffer.append("?");
			}
			
			for (NameValuePair pair : params) {
				try {
					// Only values are encoded; names are appended as they are. A pair whose
					// encoding fails is logged and left out.
					String value = URLEncoder.encode(pair.getValue(), "UTF-8");
					buffer.append("&");
					buffer.append(pair.getName());
					buffer.append("=");
					buffer.append(value);
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
		
		HttpGet request = new HttpGet(buffer.toString());
		return request;
	}
	
}
