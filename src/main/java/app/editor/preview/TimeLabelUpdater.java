/*
 * Writes current/total into the owner's time label, each time divided by 1000 before formatting;
 * with times of 12,000 and 60,000 the label reads formatTime(12), a slash, then formatTime(60).
 */
package app.editor.preview;

import app.diagnostics.StringUtils;

public class TimeLabelUpdater implements Runnable
{
	public final PlayerControls owner;

	public TimeLabelUpdater(PlayerControls owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		StringBuilder sb = new StringBuilder();
		String ct = StringUtils.formatTime(PlayerControls.getCurrentTime(owner) / 1000L);
		String tt = StringUtils.formatTime(PlayerControls.getTotalTime(owner) / 1000L);
		sb.append(ct).append("/").append(tt);
		PlayerControls.getTimeLabel(owner).setText(sb.toString());
	}
}
