package app.editor.preview;

/**
 * Runs on the main thread. Sets the enabled state of the play controls.
 */
public class SetControlsEnabledTask implements Runnable
{
	public final PlayerControls owner;
	public final boolean enabled;

	public SetControlsEnabledTask(PlayerControls owner, boolean enabled)
	{
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		PlayerControls.setControlsEnabled(owner, enabled);
	}
}
