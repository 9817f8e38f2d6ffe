/*
 * Describes an HTTP API call as a URL, a method name and an ordered list of name/value parameters,
 * and leaves it to each subclass to build the executable HttpClient request. The static create
 * factory picks the subclass from the Method constant. Callers then add parameters and call
 * createRequest.
 */
package app.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class ApiRequest {
	
	/**
	 * Maps each Method to its subclass; the default branch cannot be reached with the two current
	 * constants.
	 */
	public static final ApiRequest create(Method method, String url) {
		final ApiRequest item;
		switch (method) {
		case POST:
			item = new PostRequest(url);
			break;
			
		case GET:
			item = new GetRequest(url);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid request method.");
		}
		return item;
	}
	
	public final String url;
	public final String methodName;
	public final List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public ApiRequest(Method method, String url) {
		this.url = url;
		this.methodName = method.name();
	}
	
	/**
	 * A null Long resolves to String.valueOf(Object), so it is sent as the text "null". The
	 * Integer overload behaves the same way.
	 */
	public void addParam(String key, Long value) {
		addParam(key, String.valueOf(value));
	}

	public void addParam(String key, Integer value) {
		addParam(key, String.valueOf(value));
	}

	public void addParam(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Create HttpUriRequest which can be executed.
	 * @return HttpUriRequest
	 */
	public abstract HttpUriRequest createRequest();
	
    
    public static enum Method {
    	POST,
    	GET;
    }
    
}
