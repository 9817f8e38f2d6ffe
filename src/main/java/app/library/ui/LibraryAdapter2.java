/*
 * Adapter for library folder tiles, each of which is either a color preset folder or a particle
 * unit and can carry a new badge. Views are built without a recycled view. Binding and selection
 * styling show the badge only while the unit still needs a check, and selecting or long-pressing a
 * unit calls setChecked(false) and hides the badge. addNewItem hands a new LibraryAdapter3 named
 * NEW to the item listener. release sets the released flag before the base release.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.editor.BaseActivity;
import app.editor.items.ColorPresetFolderItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LibraryAdapter2 extends LibraryAdapter<LibraryUnit> {
    public static String newLabel = null;
    public static String newLabelTag = null;
    /**
     * volatile, so another thread reading it sees a release made on the main thread.
     */
    public volatile boolean released = false;

    /**
     * One executor shared by every instance. Its single thread runs submitted tasks one at a time,
     * in submission order.
     */
    public static Executor executor = Executors.newFixedThreadPool(1);
    public Executor taskExecutor = executor;
    public LibraryTabs.ItemListener listener;

    public LibraryAdapter2(BaseActivity activity, boolean isArchived, LibraryTabs.ItemListener listener) {
        super(activity, R.layout.layout_library_item);
        this.listener = listener;

        this.setHolderFactory(new DefaultHolderFactory(new ItemViewCreator()));
    }

    /**
     * When a color preset folder isUnchecked, or a particle unit needsCheck, this calls
     * setChecked(false) and hides the badge in the given view. A null item, an already checked
     * unit or any other unit type leaves the view untouched.
     */
    public final void clearNewBadge(View view, int position) {
        LibraryUnit unit = getItem(position);

        if (unit == null)
            return;

        if (unit instanceof ColorPresetFolderItem) {
            ColorPresetFolderItem product = (ColorPresetFolderItem) unit;
            if (product.isUnchecked()) {
                product.setChecked(false);
                // The badge view may be missing from the layout, so a null lookup is tolerated.
                ImageView newBadge = (ImageView) view.findViewById(R.id.library_unit_new);
                if (newBadge != null)
                    newBadge.setVisibility(View.INVISIBLE);
            }
        } else if (unit instanceof ParticleUnit) {
            ParticleUnit movie = (ParticleUnit) unit;
            if (movie.needsCheck()) {
                movie.setChecked(false);
                ImageView newBadge = (ImageView) view.findViewById(R.id.library_unit_new);
                if (newBadge != null) {
                    newBadge.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView always receives null instead of a recycled view.
        convertView = null;
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 returns false, so a long press there is not consumed and the base handler
        // does not run.
        if (position == 0)
            return false;

        // cancel the current selection and item state
        invalidateData();

        // Must follow invalidateData and precede the base call so the badge is hidden first.
        clearNewBadge(view, position);

        return super.onItemLongClick(parent, view, position, id);
    }

    public void addNewItem() {
        // The new adapter shares this adapter's context and item listener.
        this.listener.onItemLoaded(new LibraryAdapter3(this.context, "NEW", this.listener));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void release() {
        released = true;
        super.release();
    }

    /**
     * Its holders are LibraryAdapter3.ItemViewHolder, which expose the frame, second caption, new
     * badge and animate icon used below.
     */
    private static class ItemViewCreator extends UnitViewHelper.LabeledUnitAdapter<LibraryUnit> {
        @Override
        public Object createViewHolder(View view) {
            return new LibraryAdapter3.ItemViewHolder(view);
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<LibraryUnit> aViewHolder, boolean isSelected) {

            // Both unit kinds take the same steps, and any unit that is not a ParticleUnit is cast
            // to ColorPresetFolderItem. When selected, the frame and caption2 are shown, the badge
            // is hidden and the unit is marked checked. When not selected, the frame is hidden,
            // caption2 is shown and the badge appears only while the unit still needs a check.
            ItemBinder.ItemViewHolder<LibraryUnit> holder = (ItemBinder.ItemViewHolder<LibraryUnit>) aViewHolder;
            if (holder.item instanceof ParticleUnit) {
                super.setSelectedState(aViewHolder, isSelected);
                ParticleUnit movie = (ParticleUnit) holder.item;
                LibraryAdapter3.ItemViewHolder b = (LibraryAdapter3.ItemViewHolder) aViewHolder.tag;
                b.newBadge.setVisibility(View.VISIBLE);

                if (isSelected) {
                    b.frame.setVisibility(View.VISIBLE);
                    b.caption2.setVisibility(View.VISIBLE);
                    b.newBadge.setVisibility(View.INVISIBLE);
                    if (movie.needsCheck()) {
                        movie.setChecked(false);
                    }
                } else {
                    if (movie.needsCheck())
                        b.newBadge.setVisibility(View.VISIBLE);
                    else
                        b.newBadge.setVisibility(View.INVISIBLE);
                    b.frame.setVisibility(View.INVISIBLE);
                    b.caption2.setVisibility(View.VISIBLE);
                }
            } else {
                super.setSelectedState(aViewHolder, isSelected);
                ColorPresetFolderItem product = (ColorPresetFolderItem) holder.item;
                LibraryAdapter3.ItemViewHolder b = (LibraryAdapter3.ItemViewHolder) aViewHolder.tag;
                b.newBadge.setVisibility(View.VISIBLE);

                if (isSelected) {
                    b.frame.setVisibility(View.VISIBLE);
                    b.caption2.setVisibility(View.VISIBLE);
                    b.newBadge.setVisibility(View.INVISIBLE);
                    if (product.isUnchecked()) {
                        product.setChecked(false);
                    }
                } else {
                    if (product.isUnchecked()) {
                        b.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        b.newBadge.setVisibility(View.INVISIBLE);
                    }
                    b.frame.setVisibility(View.INVISIBLE);
                    b.caption2.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<LibraryUnit> aViewHolder) {
            super.bindItem(aViewHolder);

            // needsCheck becomes true when a color preset folder isUnchecked or a particle unit
            // needsCheck. Other unit types never show the badge.
            LibraryUnit unit = aViewHolder.item;
            boolean needsCheck = false;
            if (unit instanceof ColorPresetFolderItem) {
                ColorPresetFolderItem product = (ColorPresetFolderItem) unit;
                if (product.isUnchecked())
                    needsCheck = true;
            }
            unit = aViewHolder.item;
            if (unit instanceof ParticleUnit) {
                ParticleUnit movie = (ParticleUnit) unit;
                if (movie.needsCheck())
                    needsCheck = true;
            }

            LibraryAdapter3.ItemViewHolder b = (LibraryAdapter3.ItemViewHolder) aViewHolder.tag;

            {
                // The animate icon is always hidden on these tiles.
                b.animateIcon.setVisibility(View.INVISIBLE);

                if (needsCheck)
                    b.newBadge.setVisibility(View.VISIBLE);
                else
                    b.newBadge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
