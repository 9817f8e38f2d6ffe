/*
 * Lists the "Fx" effect group as FxUnit items, plus a none item inserted at position 0 after the
 * base constructor has added the sorted effects. Rows use two view types: 1 for that none row and
 * 0 for every effect, both rendered through FxItemViewFactory.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;

import glfx.param.Effect;
import com.torletro.powerdirector.rooms.unit.FxUnit;

public class FXEffectLibrary extends AbsEffectLibrary<FxUnit> {

    @Override
    protected String getEffectGroupName() {
        return "Fx";
    }

    @Override
    protected FxUnit createItem(Effect glfx) {
        return new FxUnit(glfx);
    }

    @Override
    protected ItemViewFactory<FxUnit> createItemFactory() {
        return new FxItemViewFactory(this);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final boolean isNoneRow = position == 0;
        return isNoneRow ? 1 : 0;
    }

    public FXEffectLibrary(Context context) {
        super(context);
        // Runs after AbsEffectLibrary's constructor, so the none item sits ahead of the
        // alphabetically sorted effects.
        insert(FxUnit.createNone(), 0);
    }

    @Override
    public void load() {
        super.load();
    }
}
