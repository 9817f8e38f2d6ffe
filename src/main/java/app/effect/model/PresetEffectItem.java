/*
 * Models a preset effect entry keyed by its effect ID, with a list index, level, subtitle and
 * highlight flag. It tracks clicks with an "id_isClicked" preference flag, showing the new badge
 * only when newBadgeLevel is 2 or more and that flag is absent.
 */
package app.effect.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import glfx.param.Effect;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;

public class PresetEffectItem extends EffectItem {
    public final int index;
    public int level;
    public String subtitle;
    public int newBadgeLevel;
    public boolean highlighted;
    public String id;

    public PresetEffectItem(Effect effect, int index, String caption, boolean highlighted, String subtitle, int level, int newBadgeLevel) {
        super(effect, caption, 0L);
        // The effect must be non-null because its ID is read directly; the ID is the prefix of the
        // click flag.
        this.id = effect.getID();
        this.index = index;
        this.level = level;
        this.newBadgeLevel = newBadgeLevel;
        this.subtitle = subtitle;
        this.highlighted = highlighted;
    }

    /**
     * Passing true removes "id_isClicked" and passing false writes it, each only when the flag's
     * presence would change; an empty id does nothing.
     */
    public void setClicked(boolean isClicked) {
        if (StringUtils.isEmpty(id)) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        if (isClicked && prefs.contains(id + "_isClicked")) {
            prefs.edit().remove(id + "_isClicked").apply();
        } else if (!isClicked && !prefs.contains(id + "_isClicked")) {
            prefs.edit().putBoolean(id + "_isClicked", true).apply();
        }
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isNewBadgeVisible() {
        // For example, newBadgeLevel 1 keeps the badge hidden whatever is stored, while 2 with no
        // stored flag shows it.
        if (newBadgeLevel < 2) {
            return false;
        }

        if (StringUtils.isEmpty(id)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return !(prefs.contains(id + "_isClicked"));
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
