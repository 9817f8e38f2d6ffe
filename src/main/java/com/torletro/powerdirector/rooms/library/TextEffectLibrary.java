/*
 * Lists the "Title" effect group as TitleUnit items, relying on AbsEffectLibrary for sorting, the
 * item view factory and its empty load().
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;

import glfx.param.Effect;
import com.torletro.powerdirector.rooms.unit.TitleUnit;

public class TextEffectLibrary extends AbsEffectLibrary<TitleUnit> {

    @Override
    protected final String getEffectGroupName() {
        return "Title";
    }

    @Override
    protected final TitleUnit createItem(Effect glfx) {
        return new TitleUnit(glfx);
    }

    public TextEffectLibrary(Context context) {
        super(context);
    }

    @Override
    public void load() {
        super.load();
    }
}
