package app.editor.preview;

/**
 * Runs on the main thread. The visible flag is passed on as the enabled state.
 */
public class SetControlsEnabledTask implements Runnable
{
	public final PlayerControls owner;
	public final boolean visible;

	public SetControlsEnabledTask(PlayerControls owner, boolean visible)
	{
		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public void run()
	{
		PlayerControls.setControlsEnabled(owner, visible);
	}
}
