/*
 * Runs when TextFader's fade-out animation ends and restores the text color captured when the
 * fader was built.
 */
package app.ui.dialog;

public class FadeOutEndAction implements Runnable {
    public final TextFader textFader;

    public FadeOutEndAction(final TextFader textFader) {
        this.textFader = textFader;
    }

    @Override
    public void run() {
        TextFader.getTextView(textFader).setTextColor(TextFader.getDefaultColor(textFader));
    }
}
