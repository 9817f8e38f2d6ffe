/*
 * Bridges the blending preset fragment to a BlendingPanel: getParam hands out the panel's current
 * blending transition, and onPresetApplied installs the chosen one.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.adjust.BlendingFragment;
import glfx.param.FloatParam;
import app.timeline.EffectWrapper;

public class OpacityParamListener implements BlendingFragment.BlendingPresetCallback {
	private final BlendingPanel owner;

	public OpacityParamListener(BlendingPanel blendingPanel) {
		owner = blendingPanel;
	}

	@Override
	public EffectWrapper getParam() {
		return BlendingPanel.getBlendingTransition(owner);
	}

	@Override
	public void onPresetApplied(View sender, EffectWrapper param) {
		// The panel's current opacity value is copied onto the newly set transition, so a preset
		// change keeps the slider's opacity; the cast requires that parameter to be a FloatParam.
		BlendingPanel.setBlendingTransition(owner, param);
		FloatParam alpha = (FloatParam)BlendingPanel.getBlendingTransition(owner).effect.getParameter("IDS_Tr_Param_Src_Opacity");
		alpha.setValue(BlendingPanel.getCurrentValue(owner));
		BlendingPanel.notifyCallbackOf(owner, sender, BlendingPanel.getBlendingClip(owner));
	}
	
}
