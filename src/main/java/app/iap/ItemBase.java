package app.iap;

import android.view.View;

import app.timeline.Transition;
import app.timeline.CutConfig;
import app.timeline.EffectWrapper;
import app.timeline.SpeedConfig;

/** A selected timeline or library item: its view, its data, and what may be done with it. */
public abstract class ItemBase implements Cloneable {
    private View view;
    private Object data;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void attach(View view) {
        setView(view);
    }

    public void selectView(View view) {
        setView(view);
    }

    public void setTarget(View view) {
        setView(view);
    }

    public void select(EffectWrapper effect) {
        setData(effect);
    }

    public void bindEffect(EffectWrapper effect) {
        setData(effect);
    }

    public void bindTransition(Transition transition) {
        setData(transition);
    }

    public void setSpeedControl(SpeedConfig speed) {
        setData(speed);
    }

    public void setStabilization(CutConfig cut) {
        setData(cut);
    }

    /** True when o is an item holding the same view and the same data as this one. */
    public boolean matchesData(Object o) {
        if (!(o instanceof ItemBase)) {
            return false;
        }
        ItemBase other = (ItemBase) o;
        return other.view == view && other.data == data;
    }

    /** True when o is this same selection, so that it may stay selected. */
    public boolean isSelectable(Object o) {
        return matchesData(o);
    }

    public boolean canEdit() {
        return true;
    }

    public boolean canDelete() {
        return true;
    }

    public boolean canSplit() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** An item that allows all that the base allows. */
    public static class DefaultItemOptions extends ItemBase {
    }
}
