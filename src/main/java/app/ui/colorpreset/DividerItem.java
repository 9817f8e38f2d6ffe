/*
 * Separator row placed among a group's sub-items; it binds no data and only inflates its layout.
 * ColorPresetAdapter drops it when it ends the last group, and drops a whole group left holding
 * only a divider.
 */
package app.ui.colorpreset;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class DividerItem extends AbstractFlexibleItem<DividerItem.DividerViewHolder> {

    class DividerViewHolder extends FlexibleViewHolder {

        public DividerViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
        }
    }

    public String key;

    public DividerItem(String previousGroupName) {
        super();
        // Identity comes only from this key, so dividers built from the same group name compare
        // equal. A null name still yields a key through string concatenation.
        key = "Divider" + previousGroupName;
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof DividerItem
                && ((DividerItem) object).key != null
                && ((DividerItem) object).key.equals(key);
    }

    @Override
    public int hashCode() {
        return (key == null) ? 0 : key.hashCode();
    }

    @Override
    public DividerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new DividerViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_library_divider;
    }

    /**
     * Nothing in the divider layout depends on data, so every payload is ignored.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, DividerViewHolder holder, int position,
                  List<Object> payload) {

    }
}
