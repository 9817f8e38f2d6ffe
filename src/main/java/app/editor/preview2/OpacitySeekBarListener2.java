/*
 * Maps seek-bar progress to the BlendingPanel's opacity as progress/100. Each change is written to
 * the transition and reported to the panel's callback, and the callback is notified again on
 * release.
 */
package app.editor.preview2;

import android.widget.SeekBar;

import app.ui.dialog.TextFader;
import glfx.param.FloatParam;

public class OpacitySeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	private final BlendingPanel owner;

	public OpacitySeekBarListener2(BlendingPanel blendingPanel) {
		owner = blendingPanel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Repeated progress values are skipped. With no blending transition yet, the change is
		// ignored and currentPercent stays unchanged.
		if(BlendingPanel.getCurrentPercent(owner) != progress) {
			if(BlendingPanel.getBlendingTransition(owner) == null) {
				return;
			}
			BlendingPanel.setCurrentPercent(owner, progress);
			BlendingPanel.showPercentOf(owner, progress);
			// Example: progress 45 becomes 0.45, which is written to the transition's source
			// opacity parameter.
			BlendingPanel.setCurrentValue(owner, (float)progress/100);
			FloatParam alpha = (FloatParam)BlendingPanel.getBlendingTransition(owner).effect.getParameter("IDS_Tr_Param_Src_Opacity");
			alpha.setValue(BlendingPanel.getCurrentValue(owner));
			BlendingPanel.notifyCallbackOf(owner, BlendingPanel.getBlendingView(owner), BlendingPanel.getBlendingClip(owner));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pinning keeps the toast visible for the whole drag; onStopTrackingTouch unpins it and
		// restarts its auto-hide timer.
		BlendingPanel.getToastView(owner).setPinned(true);
		BlendingPanel.showPercentOf(owner, seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		BlendingPanel.notifyCallbackOf(owner, BlendingPanel.getBlendingView(owner), BlendingPanel.getBlendingClip(owner));
		TextFader toast = BlendingPanel.getToastView(owner);
		toast.setPinned(false);
		toast.restartAutoHideTimer();
		
	}
}
