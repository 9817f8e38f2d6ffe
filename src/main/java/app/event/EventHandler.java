/*
 * Typed handler whose dispatch casts any BaseEvent to E without a check before calling handle.
 */
package app.event;

public abstract class EventHandler<E extends BaseEvent> {
	
	public final void dispatch(BaseEvent source) {
		@SuppressWarnings("unchecked")
		E event = (E) source;
		handle(event);
	}
	
	public abstract void handle(E event);
	
}
