/*
 * Concrete BaseEvent subclass that adds nothing and passes its source client and code up.
 */
package app.event;

import app.cloud.api.CloudClient2;

public class WarnEvent extends BaseEvent {

	public static final long serialVersionUID = -6852800044811698558L;
	
	public WarnEvent(CloudClient2 source, int code) {
		super(source, code);
	}

}
