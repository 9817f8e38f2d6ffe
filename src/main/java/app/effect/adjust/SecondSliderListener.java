/*
 * Value listener that forwards each new slider value directly to the owner's scrollWhiteBalance.
 */
package app.effect.adjust;

public class SecondSliderListener implements ParamWidgetBase.ValueListener {
    public final EffectAdjustFragment owner;

    public SecondSliderListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        owner.scrollWhiteBalance(changeTo);
    }
}
