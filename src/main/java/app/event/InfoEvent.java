/*
 * Concrete BaseEvent subclass that only forwards its source client and code.
 */
package app.event;

import app.cloud.api.CloudClient2;

public class InfoEvent extends BaseEvent {

	public static final long serialVersionUID = 365580408255887064L;

	public InfoEvent(CloudClient2 source, int code) {
		super(source, code);
	}

}
