/*
 * Callback that receives an integer delta; EffectFragment's callback interface extends it.
 */
package app.ui.adjust;

public interface ValueListener {
    void onValueChanged(int delta);
}
