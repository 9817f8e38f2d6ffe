/*
 * Reapplies the owner's watermark visibility on every event of its type, ignoring the payload;
 * PlayerControls registers it for ACTION_UPGRADE_TO_FULL.
 */
package app.editor.preview;

import app.editor.EventBus;

public class ControllerRefreshListener extends EventBus.Subscriber
{
	public final PlayerControls owner;

	public ControllerRefreshListener(PlayerControls owner, EventBus.EventType type)
	{
		super(type);
		this.owner = owner;
	}

	@Override
	public void onEvent(Object object)
	{
		PlayerControls.hideWatermarkIfNeeded(this.owner);
	}
}
