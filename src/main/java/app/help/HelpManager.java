package app.help;

/**
 * The editor's help tips.
 */
public class HelpManager {

    /** The tip the editor help overlay shows; FINISH means no further tip. */
    public enum TipType {
        LEFT_TIP,
        LEFT_PORTRAIT_TIP,
        FINISH
    }
}
