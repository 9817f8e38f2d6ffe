/*
 * Lets an EffectFragment read and change the cut level of the owner panel's CutConfig. A new value
 * is stored and the owner's listener notified only when a CutConfig exists; otherwise the change
 * is ignored.
 */
package app.editor.preview2;

import app.timeline.CutConfig;
import app.ui.adjust.EffectFragment;

public class ProviderAdapter implements EffectFragment.EffectCallback
{
    public final EditorControlPanel owner;

    public ProviderAdapter(EditorControlPanel panel)
    {
        this.owner = panel;
    }

    @Override
    public CutConfig getEffectParam()
    {
        return EditorControlPanel.getCutConfig(owner);
    }

    @Override
    public void onValueChanged(int nValue)
    {
        if (EditorControlPanel.getCutConfig(owner) != null)
        {
            EditorControlPanel.getCutConfig(owner).setCutLevel(nValue);
            EditorControlPanel.notifyListenerOf(owner);
        }
    }
}
