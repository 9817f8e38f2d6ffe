package app.effect.adjust;

public class ThirdSliderListener implements ParamWidgetBase.ValueListener {
    public final AdjustPanel owner;

    public ThirdSliderListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        // The new value drives color adjustment scrolling, the same as the first slider.
        AdjustPanel.scrollColorAdj(owner, changeTo);
    }
}
