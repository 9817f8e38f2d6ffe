/*
 * Abstract event that carries the CloudClient2 which raised it as its source, plus a fixed integer
 * code.
 */
package app.event;

import app.cloud.api.CloudClient2;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {
	public static final long serialVersionUID = -5938800208479972703L;

	public final int code;

	public BaseEvent(CloudClient2 source, int code) {
		super(source);
		this.code = code;
	}
		
}
