/*
 * Value listener that forwards each new value to the owner's scrollColorAdj, the same target
 * FirstSliderListener uses.
 */
package app.effect.adjust;

public class ThirdSliderListener implements ParamWidgetBase.ValueListener {
    public final EffectAdjustFragment owner;

    public ThirdSliderListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        owner.scrollColorAdj(changeTo);
    }
}
