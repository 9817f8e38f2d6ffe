package app.effect.adjust;

public class SecondSliderListener implements ParamWidgetBase.ValueListener {
    public final AdjustPanel owner;

    public SecondSliderListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(int changeTo) {
        // The new value drives white balance scrolling.
        AdjustPanel.scrollWhiteBalance(owner, changeTo);
    }
}
