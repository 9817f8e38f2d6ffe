/*
 * Carries an ErrorCode alongside the message of a failed cloud operation, and fromException turns
 * any exception from task execution into one. The checks run in a fixed order and the first match
 * wins. Anything unmatched becomes UNKNOWN.
 */
package app.cloud.api;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * Exception of cloud operations.
 * 
 */
public class CloudException extends Exception {
	private static final long serialVersionUID = 1199484753766092504L;

	/**
	 * Public so callers can branch on the kind of failure without parsing the message.
	 */
	public final ErrorCode errorType;
	private final String errorMessage;

    /**
     * Instantiates a new cloud exception.
     *
     * @param errorType the error type
     * @param message the message
     */
    public CloudException(ErrorCode errorType, String message) {
		super(message);
		this.errorType = errorType;
		this.errorMessage = message;
	}

	/**
	 * From exception.
	 *
	 * @param e the e
	 * @return the cloud exception
	 */
	public static CloudException fromException(Exception e) {
		if (e instanceof InterruptedException) {
			return new CloudException(ErrorCode.INTERRUPTED, e.getMessage());
		} else if (e instanceof CancellationException) {
			return new CloudException(ErrorCode.CANCELLED, e.getMessage());
		} else if (e.getCause() instanceof CloudException) {
			return (CloudException) e.getCause();
		} else if (e instanceof CloudException) {
			return (CloudException) e;
		} else if (e instanceof UnknownHostException) {
			return new CloudException(ErrorCode.UNKNOWN_HOST, e.getMessage());
		} else if (e instanceof ConnectTimeoutException) {
			return new CloudException(ErrorCode.CONNECTION_TIME_OUT, e.getMessage());
		} else if (e instanceof SocketTimeoutException) {
			return new CloudException(ErrorCode.SOCKET_TIME_OUT, e.getMessage());
		} else if (e instanceof JSONException) {
			// Malformed JSON and TLS failures both map to SERVICE_TEMPORARILY_UNAVAILABLE, so
			// callers cannot tell them apart by code.
			return new CloudException(ErrorCode.SERVICE_TEMPORARILY_UNAVAILABLE, e.getMessage());
		} else if (e instanceof SSLException) {
			return new CloudException(ErrorCode.SERVICE_TEMPORARILY_UNAVAILABLE, e.getMessage());
		} else if (e instanceof HttpHostConnectException) {
			return new CloudException(ErrorCode.SERVER_REJECTED, e.getMessage());
		}
		return new CloudException(ErrorCode.UNKNOWN, e.getMessage());
	}
}
