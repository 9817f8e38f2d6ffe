package app.ui.dialog;

public class TextLayoutCompleteListener implements InterstitialTrialDialog.CompleteListener {

    public final PriceTextUpdater owner;

    public TextLayoutCompleteListener(PriceTextUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // After layout completes, both buttons are re-rendered from their current text through the
        // price formatter.
        PriceTextUpdater.applyPriceText(owner, InterstitialTrialDialog.getLeftButton(owner.owner.dialog),
                InterstitialTrialDialog.getLeftButton(owner.owner.dialog).getText().toString());
        PriceTextUpdater.applyPriceText(owner, InterstitialTrialDialog.getRightButton(owner.owner.dialog),
                InterstitialTrialDialog.getRightButton(owner.owner.dialog).getText().toString());
    }
}
