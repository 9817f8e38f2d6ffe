/*
 * Wraps a server reply as JSON, a success flag and, on failure, a CloudException. The JSON
 * constructor reads status, errorCode and errorMessage. The CloudException constructor records a
 * failure that produced no reply.
 */
package app.net;

import android.util.Log;

import app.cloud.api.CloudException;
import app.cloud.api.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	public static final String TAG = "f";

	public JSONObject json;
	public boolean success = true;
	public CloudException error;

	public ApiResponse(JSONObject json) {
		this.json = json;

		try {
			// Only the exact string "success" counts as success. Any other status value leads into
			// parsing of the error fields.
			success = "success".equals(json.getString("status"));
			
			if (!success) {
				int code = json.getInt("errorCode");
				ErrorCode errorCode = ErrorCode.fromCode(code);
				
				String message = json.getString("errorMessage");
				error = new CloudException(errorCode, message);
	
				Log.e(TAG, "Cloud server said error occurred: [" + code + "] "
						+ message);
				
				if (ErrorCode.UNKNOWN == errorCode) {
					Log.w(TAG, "Error code is undefined in spec: " + code);
				}
			}

		} catch (JSONException e) {
			success = false;
			if (error == null) error = CloudException.fromException(e);
			Log.w(TAG, "Cannot recognize request result is successful or not.");
			Log.d(TAG, "> JSON: " + json.toString());
		}
	}
	
	/**
	 * Leaves json null, so getJson returns null for responses built this way.
	 */
	public ApiResponse(CloudException e) {
		success = false;
		error = e;
	}

	public JSONObject getJson() {
		return json;
	}

	public CloudException getError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}

}
