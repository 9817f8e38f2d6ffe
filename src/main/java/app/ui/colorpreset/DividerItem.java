package app.ui.colorpreset;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

import e.a.b.j_2;
import e.a.b.c.b_2;
import e.a.b.c.e_2;
import e.a.c.d_2;

import java.util.List;

/**
 * Separator row between groups with no bound data.
 */
public class DividerItem extends b_2<DividerItem.DividerViewHolder> {

    class DividerViewHolder extends d_2 {

        public DividerViewHolder(View itemView, j_2 adapter) {
            super(itemView, adapter);
        }
    }

    public String key;

    public DividerItem(String previousGroupName) {
        super();
        // The key comes from the previous group name, e.g. "Color" gives "DividerColor", so
        // dividers after different groups are not equal.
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
        // The hash follows the key, consistent with equals.
        return (key == null) ? 0 : key.hashCode();
    }

    @Override
    public DividerViewHolder a(View view, j_2 adapter) {
        return new DividerViewHolder(view, adapter);
    }

    @Override
    public int c() {
        return R.layout.view_library_divider;
    }

    /**
     * Nothing to bind because the layout is static.
     */
    @Override
    public void a(j_2<e_2> adapter, DividerViewHolder holder, int position,
                  List<Object> payload) {

    }
}
