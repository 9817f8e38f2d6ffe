/*
 * Base for libraries filled from one EffectManager effect group. The constructor asks the subclass
 * for the item factory and group name, lists that group's effect names, and adds one item per name
 * through createItem. These subclass hooks run inside this constructor, before the subclass's own
 * field initializers and constructor body, so they must not rely on subclass state.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.util.Log;

import glfx.param.Effect;
import app.effects.loader.EffectManager;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.EffectUnit;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

abstract class AbsEffectLibrary<T extends EffectUnit> extends BaseLibrary<T> {

    protected abstract String getEffectGroupName();

    protected abstract T createItem(Effect glfx);

    protected ItemViewFactory<T> createItemFactory() {
        return new BasicItemViewFactory<>(new EffectViewBinder<>());
    }

    public AbsEffectLibrary(Context context) {
        super(context, R.layout.layout_library_item);

        itemFactory = createItemFactory();

        final String effectGroupName = getEffectGroupName();
        // The case-insensitive TreeSet sorts names alphabetically regardless of case, and names
        // differing only in case collapse to one entry; for example "Blur" and "blur" yield a
        // single item.
        SortedSet<String> effectNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Set<String> tmp = EffectManager.getEffectNames(effectGroupName);
        // A null name set shows a load-failure message and leaves the library empty.
        if (tmp == null) {
            App.showMessage(App.getResString(R.string.load_effect_failed));
        } else {
            effectNames.addAll(tmp);
            for (String effectName : effectNames) {
                Log.v("AbsEffectLibrary", "effectName:" + effectName);
                add(createItem(EffectManager.getEffect(effectGroupName, effectName)));
            }
        }
    }

    // Effects are already loaded in the constructor.
    @Override
    public void load() {
    }
}
