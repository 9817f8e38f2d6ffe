/*
 * Forwards each height delta the widget reports to the owning EffectFragment's onValueChanged,
 * which resizes and recenters its panel.
 */
package app.ui.adjust;

import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class EffectValueListener implements AdjustValueWidgetView.ValueCallback {
    public final EffectFragment fragment;

    public EffectValueListener(EffectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(int delta) {
        fragment.onValueChanged(delta);
    }
}
