/*
 * Backs the speed control fragment with a SpeedPanel. Ease-in and ease-out are read from and
 * written to the panel's speed setting, and mute to its clip. Each setter then calls
 * notifyListener so the change is reported.
 */
package app.editor.preview2;

import app.ui.dialog.SpeedControlFragment;

public class ZoomParamListener implements SpeedControlFragment.SpeedControlCallback {
	private final SpeedPanel owner;

	public ZoomParamListener(SpeedPanel speedPanel) {
		owner = speedPanel;
	}

	@Override
	public boolean isEaseInEnabled() {
		return SpeedPanel.getSpeedSetting(owner).isEaseIn();
	}

	@Override
	public void setEaseInEnabled(boolean enable) {
		SpeedPanel.getSpeedSetting(owner).setEaseIn(enable);
		owner.notifyListener();
	}

	@Override
	public boolean isEaseOutEnabled() {
		return SpeedPanel.getSpeedSetting(owner).isEaseOut();
	}

	@Override
	public void setEaseOutEnabled(boolean enable) {
		SpeedPanel.getSpeedSetting(owner).setEaseOut(enable);
		owner.notifyListener();
	}

	@Override
	public boolean isMuteEnabled() {
		return SpeedPanel.getClip(owner).isMute();
	}

	@Override
	public void setMuteEnabled(boolean enable) {
		SpeedPanel.getClip(owner).setMute(enable);
		owner.notifyListener();
	}
}
