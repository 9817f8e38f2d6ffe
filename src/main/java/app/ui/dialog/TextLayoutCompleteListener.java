/*
 * Completion callback for the price text fitting. When fitting ends, it reapplies the spans to the
 * interstitial trial dialog's left and right buttons, using each button's current text and the
 * sizes the updater holds at that point.
 */
package app.ui.dialog;

public class TextLayoutCompleteListener implements InterstitialTrialDialog.CompleteListener {

    public final PriceTextUpdater owner;

    public TextLayoutCompleteListener(PriceTextUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        PriceTextUpdater.callApplySpans(owner, InterstitialTrialDialog.getLeftButton(owner.priceTask.fragment),
                InterstitialTrialDialog.getLeftButton(owner.priceTask.fragment).getText().toString());
        PriceTextUpdater.callApplySpans(owner, InterstitialTrialDialog.getRightButton(owner.priceTask.fragment),
                InterstitialTrialDialog.getRightButton(owner.priceTask.fragment).getText().toString());
    }
}
