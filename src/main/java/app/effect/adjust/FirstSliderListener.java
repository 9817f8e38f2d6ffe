package app.effect.adjust;

public class FirstSliderListener implements ParamWidgetBase.ValueListener {
    public final AdjustPanel owner;

    public FirstSliderListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        // The new value drives color adjustment scrolling.
        AdjustPanel.scrollColorAdj(owner, changeTo);
    }
}
