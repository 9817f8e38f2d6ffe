/*
 * Subscribes to one event type for a MovieController and passes SeekRequest payloads to
 * MovieController.seekFromEvent, ignoring any other payload.
 */
package app.editor.preview;

import app.editor.EventBus;
import app.iap.SeekRequest;

public class CaptureResultListener extends EventBus.Subscriber
{
	public final MovieController owner;

	public CaptureResultListener(MovieController owner, EventBus.EventType type)
	{
		super(type);
		this.owner = owner;
	}

	@Override
	public void onEvent(Object result)
	{
		if(result instanceof SeekRequest)
		{
			MovieController.seekFromEvent(owner, (SeekRequest) result);
		}
	}
}
