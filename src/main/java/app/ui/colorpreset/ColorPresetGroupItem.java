/*
 * Expandable group row of the color preset list, wrapping a ColorPresetItem together with the
 * directory and item count that the delete flow uses. Equality follows the wrapped preset, so the
 * adapter's contains and getGlobalPositionOf lookups match groups by preset. bindViewHolder first
 * sets the delete button from the adapter's edit mode, then returns early according to the
 * payload: a CHANGE-only payload stops there, and expand or collapse payloads also refresh the
 * badge, back arrow and background. A full bind also sets the caption and thumbnail. The delete
 * button opens ColorPresetAdapter.showDeleteDialog through DeleteButtonListener.
 */
package app.ui.colorpreset;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.AsyncDrawable;
import app.effect.model.ColorPresetItem;

import com.torletro.powerdirector.DRA140414_02.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.File;
import java.util.List;

public class ColorPresetGroupItem
        extends eu.davidea.flexibleadapter.items.AbstractExpandableItem<ColorPresetGroupItem.GroupViewHolder, AbstractFlexibleItem> {
    /**
     * A click on the group header always expands it and never collapses it. A long click collapses
     * it only while the delete button is GONE, which bindViewHolder sets whenever the
     * ColorPresetAdapter is out of edit mode.
     */
    static class GroupViewHolder extends ExpandableViewHolder {
        public TextView nameView;
        public ImageView backView;
        public ImageView thumbnailView;
        public View backgroundView;
        public View newBadge;
        public View deleteView;

        public static View getDeleteView(GroupViewHolder viewHolder) {
            return viewHolder.deleteView;
        }

        public static View getNewBadge(GroupViewHolder viewHolder) {
            return viewHolder.newBadge;
        }

        public static ImageView getBackView(GroupViewHolder viewHolder) {
            return viewHolder.backView;
        }

        public static View getBackgroundView(GroupViewHolder viewHolder) {
            return viewHolder.backgroundView;
        }

        public static TextView getNameView(GroupViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        public static ImageView getThumbnailView(GroupViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        /**
         * Views are looked up once per holder, so rebinding a recycled row reuses them without
         * another findViewById.
         */
        public GroupViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            backView = itemView.findViewById(R.id.colorPresetBack);
            nameView = itemView.findViewById(R.id.colorPresetName);
            thumbnailView = itemView.findViewById(R.id.colorPresetThumbnail);
            backgroundView = itemView.findViewById(R.id.colorPresetBackground);
            newBadge = itemView.findViewById(R.id.colorPresetNew);
            deleteView = itemView.findViewById(R.id.colorPresetDelete);
        }

        @Override
        public boolean isViewCollapsibleOnClick() {
            return false;
        }

        @Override
        public boolean isViewCollapsibleOnLongClick() {
            // In edit mode the delete button is VISIBLE or INVISIBLE, never GONE, so long-press
            // collapsing is disabled while deletions are possible.
            return deleteView.getVisibility() == View.GONE;
        }

        @Override
        public boolean isViewExpandableOnClick() {
            return true;
        }

        @Override
        protected boolean shouldNotifyParentOnClick() {
            return true;
        }
    }

    public ColorPresetItem preset;
    /**
     * Pack folder removed recursively by ColorPresetAdapter.handleDelete; a null directory makes
     * that delete fail and only log an error.
     */
    public File directory;
    /**
     * Number of presets shown in the delete dialog's warning text.
     */
    public int count;

    public ColorPresetGroupItem(ColorPresetItem preset) {
        this.preset = preset;
    }

    /**
     * Forwards to the preset's clicked flag; ColorPresetAdapter.selectPreset clears it on the
     * group it expands to reveal a match.
     */
    public void setSelected(boolean selected) {
        preset.setClicked(selected);
    }

    /**
     * A group whose preset is null never equals anything, not even another null-preset group.
     * hashCode still returns 0 for it, so the two stay consistent.
     */
    @Override
    public boolean equals(Object object) {
        return object != null
                && object instanceof ColorPresetGroupItem
                && ((ColorPresetGroupItem) object).getPreset() != null
                && ((ColorPresetGroupItem) object).getPreset().equals(preset);
    }

    @Override
    public int hashCode() {
        return (preset == null) ? 0 : preset.hashCode();
    }

    public int getCount() {
        return count;
    }

    public File getDirectory() {
        return directory;
    }

    public ColorPresetItem getPreset() {
        return preset;
    }

    @Override
    public GroupViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new GroupViewHolder(view, adapter);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_library_group_item_color_preset;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, GroupViewHolder holder, int position,
               List<Object> payload) {
        // The adapter is typed as FlexibleAdapter<IFlexible>, so it is cast through Object. This
        // step runs before any payload check so that the CHANGE payload setEditMode sends to every
        // row still toggles the button. INVISIBLE keeps the button's space for non-premium groups,
        // while GONE hides it outside edit mode.
        if ((Object) adapter instanceof ColorPresetAdapter) {
            if (((ColorPresetAdapter) (Object) adapter).isEditMode()) {
                GroupViewHolder.getDeleteView(holder).setVisibility(preset.isPremium() ? View.VISIBLE : View.INVISIBLE);
            } else {
                GroupViewHolder.getDeleteView(holder).setVisibility(View.GONE);
            }
        }
        // A payload of only CHANGE means edit mode flipped, and the delete button above is all
        // that depends on it.
        if (payload.size() == 1 && payload.contains(Payload.CHANGE)) {
            return;
        }
        GroupViewHolder.getNewBadge(holder).setVisibility(preset.isNewBadgeVisible() ? View.VISIBLE : View.GONE);
        // The back arrow and background are shown only while this group is expanded, so they must
        // follow every expand or collapse.
        GroupViewHolder.getBackView(holder).setVisibility(isExpanded() ? View.VISIBLE : View.INVISIBLE);
        GroupViewHolder.getBackgroundView(holder).setVisibility(isExpanded() ? View.VISIBLE : View.INVISIBLE);
        // Expand and collapse change nothing below, so the caption, thumbnail load and listener
        // from the last full bind are kept.
        if (payload.contains(Payload.COLLAPSED) || payload.contains(Payload.EXPANDED)) {
            return;
        }
        GroupViewHolder.getNameView(holder).setText(preset.getCaption());
        // TextView only runs a marquee ellipsize while selected, so this keeps a long caption
        // scrolling if the layout asks for one.
        GroupViewHolder.getNameView(holder).setSelected(true);
        if (preset instanceof ColorPresetItem.GetMoreItem) {
            Drawable d = ((ColorPresetItem.GetMoreItem)preset).getDrawable();
            AsyncDrawable.setDrawableOn(d, GroupViewHolder.getThumbnailView(holder));
            // Calling stop then start makes an AnimationDrawable replay from its first frame on
            // each full bind. A bare start does nothing if it is already running.
            if (d instanceof AnimationDrawable) {
                AnimationDrawable gifAnimation = (AnimationDrawable)d;
                gifAnimation.stop();
                gifAnimation.start();
            }
        } else {
            // Premium groups load the thumbnail from getSubtitle and others from getPosition. Both
            // use the same placeholder, center crop and fade-in transition.
            if (preset.isPremium()) {
                com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(preset.getSubtitle());
                request.placeholder(R.drawable.icon_editor_main_color_p);
                request.centerCrop();
                request.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
                request.into(GroupViewHolder.getThumbnailView(holder));
            } else {
                com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(preset.getPosition());
                request.placeholder(R.drawable.icon_editor_main_color_p);
                request.centerCrop();
                request.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
                request.into(GroupViewHolder.getThumbnailView(holder));
            }
        }

        // The description carries the adapter position, so it is only correct again after a full
        // rebind once the row has moved.
        GroupViewHolder.getThumbnailView(holder).
                setContentDescription("[AID]ColorPresetThumbnail_"+ position);

        // A new listener is made on each full bind so it captures this group and the adapter that
        // is binding it.
        GroupViewHolder.getDeleteView(holder)
                .setOnClickListener(new DeleteButtonListener(this, adapter));
    }
}
