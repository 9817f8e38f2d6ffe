package app.ui.colorpreset;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.AsyncDrawable;
import app.studio.editor.effect.model.ColorPresetItem;

import com.torletro.powerdirector.DRA140414_02.R;

import e.a.b.j_2;
import e.a.b.k_2;
import e.a.b.c.b_2;
import e.a.b.c.e_2;
import e.a.c.c_2;

import java.io.File;
import java.util.List;

/**
 * Expandable group row wrapping one preset. Its children are preset rows and dividers.
 */
public class ColorPresetGroupItem
        extends e.a.b.c.a_2<ColorPresetGroupItem.GroupViewHolder, b_2> {
    static class GroupViewHolder extends c_2 {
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

        public GroupViewHolder(View itemView, j_2 adapter) {
            super(itemView, adapter);

            backView = itemView.findViewById(R.id.colorPresetBack);
            nameView = itemView.findViewById(R.id.colorPresetName);
            thumbnailView = itemView.findViewById(R.id.colorPresetThumbnail);
            backgroundView = itemView.findViewById(R.id.colorPresetBackground);
            newBadge = itemView.findViewById(R.id.colorPresetNew);
            deleteView = itemView.findViewById(R.id.colorPresetDelete);
        }

        @Override
        public boolean l() {
            return false;
        }

        @Override
        public boolean m() {
            return deleteView.getVisibility() == View.GONE;
        }

        @Override
        public boolean n() {
            return true;
        }
    }

    public ColorPresetItem preset;
    public File directory;
    public int count;

    public ColorPresetGroupItem(ColorPresetItem preset) {
        this.preset = preset;
    }

    /**
     * Group selection state is kept in the preset's clicked flag.
     */
    public void setSelected2(boolean selected) {
        preset.setClicked(selected);
    }

    @Override
    public boolean equals(Object object) {
        return object != null
                && object instanceof ColorPresetGroupItem
                && ((ColorPresetGroupItem) object).getPreset() != null
                && ((ColorPresetGroupItem) object).getPreset().equals(preset);
    }

    @Override
    public int hashCode() {
        // The hash follows the preset, consistent with equals.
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
    public GroupViewHolder a(View view, j_2 adapter) {
        return new GroupViewHolder(view, adapter);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    @Override
    public int c() {
        return R.layout.view_library_group_item_color_preset;
    }

    @Override
    public void a(j_2<e_2> adapter, GroupViewHolder holder, int position,
               List<Object> payload) {
        // The delete button is updated for every payload, including the CHANGE sent when edit mode
        // toggles.
        if ((Object) adapter instanceof ColorPresetAdapter) {
            if (((ColorPresetAdapter) (Object) adapter).isEditMode()) {
                // In edit mode, non-premium groups use INVISIBLE so the row keeps its layout.
                // Outside edit mode, GONE removes the space.
                GroupViewHolder.getDeleteView(holder).setVisibility(preset.isPremium() ? View.VISIBLE : View.INVISIBLE);
            } else {
                GroupViewHolder.getDeleteView(holder).setVisibility(View.GONE);
            }
        }
        // A CHANGE-only payload stops here, after the delete button update.
        if (payload.size() == 1 && payload.contains(k_2.CHANGE)) {
            return;
        }
        GroupViewHolder.getNewBadge(holder).setVisibility(preset.isNewBadgeVisible() ? View.VISIBLE : View.GONE);
        GroupViewHolder.getBackView(holder).setVisibility(isExpanded() ? View.VISIBLE : View.INVISIBLE);
        GroupViewHolder.getBackgroundView(holder).setVisibility(isExpanded() ? View.VISIBLE : View.INVISIBLE);
        // Expanding or collapsing only changes the badge, back and background views. The text and
        // thumbnail stay as they were.
        if (payload.contains(k_2.COLLAPSED) || payload.contains(k_2.EXPANDED)) {
            return;
        }
        GroupViewHolder.getNameView(holder).setText(preset.getCaption());
        GroupViewHolder.getNameView(holder).setSelected(true);
        // GetMoreItem shows its own drawable. Stopping before starting makes an AnimationDrawable
        // replay from its first frame on each bind.
        if (preset instanceof ColorPresetItem.GetMoreItem) {
            Drawable d = ((ColorPresetItem.GetMoreItem)preset).getDrawable();
            AsyncDrawable.setDrawableOn(d, GroupViewHolder.getThumbnailView(holder));
            if (d instanceof AnimationDrawable) {
                AnimationDrawable gifAnimation = (AnimationDrawable)d;
                gifAnimation.stop();
                gifAnimation.start();
            }
        } else {
            // Premium groups build the thumbnail request from the subtitle, others from the
            // position.
            if (preset.isPremium()) {
                c.b.a.d_2 request = c.b.a.i_2.b(holder.itemView.getContext()).a(preset.getSubtitle());
                request.b_5(R.drawable.icon_editor_main_color_p);
                request.e();
                request.a_8(com.google.ads.conversiontracking.R.attr.defaultIntentAction);
                request.a(GroupViewHolder.getThumbnailView(holder));
            } else {
                c.b.a.d_2 request = c.b.a.i_2.b(holder.itemView.getContext()).a(preset.getPosition());
                request.b_5(R.drawable.icon_editor_main_color_p);
                request.e();
                request.a_8(com.google.ads.conversiontracking.R.attr.defaultIntentAction);
                request.a(GroupViewHolder.getThumbnailView(holder));
            }
        }

        // The description carries the adapter position, e.g. ColorPresetThumbnail_5 at position 5.
        GroupViewHolder.getThumbnailView(holder).
                setContentDescription("[AID]ColorPresetThumbnail_"+ position);

        // A new listener is set on each full bind, so it holds this group and the current adapter.
        GroupViewHolder.getDeleteView(holder)
                .setOnClickListener(new DeleteButtonListener(this, adapter));
    }
}
