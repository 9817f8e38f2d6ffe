/*
 * Value listener that passes each new slider value straight to the owner's scrollColorAdj.
 */
package app.effect.adjust;

public class FirstSliderListener implements ParamWidgetBase.ValueListener {
    public final EffectAdjustFragment owner;

    public FirstSliderListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        owner.scrollColorAdj(changeTo);
    }
}
