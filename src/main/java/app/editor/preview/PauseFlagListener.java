/*
 * On each event, sets the owner's releasing flag true and has its movie handler create a callback,
 * both under the flag object's own lock, so code locking that object can't run between the two
 * steps.
 */
package app.editor.preview;

import app.editor.EventBus;

public class PauseFlagListener extends EventBus.Subscriber
{
	public final MovieController owner;

	public PauseFlagListener(MovieController owner, EventBus.EventType type)
	{
		super(type);
		this.owner = owner;
	}

	@Override
	public void onEvent(Object object)
	{
		synchronized(MovieController.getReleasing(owner))
		{
			MovieController.getReleasing(owner).set(true);
			MovieController.getMovieHandler(owner).createCallback();
		}
	}
}
