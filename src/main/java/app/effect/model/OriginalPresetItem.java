/*
 * Marks the "Original" entry built by createOriginalItem as its own type, with no added state or
 * behavior.
 */
package app.effect.model;

import glfx.param.Effect;

public class OriginalPresetItem extends ColorPresetItem {
    public OriginalPresetItem(Effect effect, String caption, boolean premium, String subtitle, String presetName, int position, int tier) {
        super(effect, caption, premium, subtitle, presetName, position, tier);
    }
}
