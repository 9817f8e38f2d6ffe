/*
 * Base for list items that pair an Effect with a caption and a duration, all fixed once in the
 * constructor.
 */
package app.effect.model;

import glfx.param.Effect;

public abstract class EffectItem {

    public final String caption;
    public final long duration;
    public final Effect effect;

    public EffectItem(Effect effect, String caption, long duration) {
        this.caption = resolveCaption(caption, effect);
        this.duration = duration;
        this.effect = effect;
    }

    public static String resolveCaption(String caption, Effect effect) {
        // A null caption falls back to the effect's localized name, so the effect must then be
        // non-null.
        if (caption != null) return caption;
        return effect.getLocalizedName();
    }

    public Effect getEffect() {
        return effect;
    }

    @Override
    public String toString() {
        return "(" + getClass() + ", caption = " + caption + ", duration = " + duration + ", effect = " + effect + ")";
    }

    public String getCaption() {
        return caption;
    }
}
