/*
 * List row for a PresetEffectItem showing its name, thumbnail, a new badge and a mask that marks
 * the checked state. The checked flag lives in this item rather than in the preset, and checking
 * it clears the preset's clicked flag. bindViewHolder does nothing for a CHANGE-only payload, and
 * a SELECTION payload refreshes only the badge and mask. Any other bind also loads the caption and
 * thumbnail. Equality follows the wrapped preset, as in ColorPresetGroupItem.
 */
package app.ui.colorpreset;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.effect.model.PresetEffectItem;

import com.torletro.powerdirector.DRA140414_02.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PresetEffectListItem extends AbstractFlexibleItem<PresetEffectListItem.ColorPresetViewHolder> {
    /**
     * All four views are found once when the holder is created and are reused on every rebind.
     */
    static class ColorPresetViewHolder extends FlexibleViewHolder {
        public TextView nameView;
        public ImageView thumbnailView;
        public View maskView;
        public View newBadge;

        public static View getNewBadge(ColorPresetViewHolder viewHolder) {
            return viewHolder.newBadge;
        }

        public static View getMaskView(ColorPresetViewHolder viewHolder) {
            return viewHolder.maskView;
        }

        public static TextView getNameView(ColorPresetViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        public static ImageView getThumbnailView(ColorPresetViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        public ColorPresetViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            nameView = (TextView) itemView.findViewById(R.id.colorPresetName);
            thumbnailView = (ImageView) itemView.findViewById(R.id.colorPresetThumbnail);
            maskView = itemView.findViewById(R.id.colorPresetMask);
            newBadge = itemView.findViewById(R.id.colorPresetNew);
        }
    }

    public PresetEffectItem preset;
    /**
     * Drives the mask view; it is read only when the row is next bound, so callers must notify the
     * adapter after changing it.
     */
    public boolean checked;

    public PresetEffectListItem(PresetEffectItem preset) {
        this.preset = preset;
    }

    /**
     * Only checking clears the preset's clicked flag; unchecking leaves that flag as it was.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            preset.setClicked(false);
        }
    }

    @Override
    public boolean equals(Object object) {
        // A row whose preset is null equals nothing, while hashCode gives it 0.
        return object != null && object instanceof PresetEffectListItem
                && ((PresetEffectListItem) object).getPreset() != null
                && ((PresetEffectListItem) object).getPreset().equals(preset);
    }

    @Override
    public int hashCode() {
        return preset != null ? preset.hashCode() : 0;
    }

    public PresetEffectItem getPreset() {
        return preset;
    }

    /**
     * Dereferences the preset directly, so it throws NullPointerException for a row built with a
     * null preset.
     */
    public int getPresetId() {
        return preset.getIndex();
    }

    @Override
    public ColorPresetViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ColorPresetViewHolder(view, adapter);
    }
    
    @Override
    public int getLayoutRes() {
        return R.layout.view_library_item_color_preset;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ColorPresetViewHolder holder, int position,
               List<Object> payload) {
        // A CHANGE-only payload needs no change here, because this row has no edit-mode view.
        if (payload.size() == 1 && payload.contains(Payload.CHANGE)) {
            return;
        }
        ColorPresetViewHolder.getNewBadge(holder).setVisibility(preset.isNewBadgeVisible() ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the mask's layout space, so checking a row does not
        // shift its other views.
        ColorPresetViewHolder.getMaskView(holder).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

        // A selection change affects only the badge and mask, so the caption text and thumbnail
        // load are skipped.
        if (payload.contains(Payload.SELECTION)) {
            return;
        }
        ColorPresetViewHolder.getNameView(holder).setText(preset.getCaption());
        ColorPresetViewHolder.getNameView(holder).setSelected(true);
        // Highlighted presets load the thumbnail from getSubtitle and others from getLevel, with
        // the same placeholder, crop and fade-in.
        if (preset.isHighlighted()) {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(preset.getSubtitle());
            request.placeholder(R.drawable.icon_editor_main_color_p);
            request.centerCrop();
            request.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
            request.into(ColorPresetViewHolder.getThumbnailView(holder));
        } else {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(preset.getLevel());
            request.placeholder(R.drawable.icon_editor_main_color_p);
            request.centerCrop();
            request.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
            request.into(ColorPresetViewHolder.getThumbnailView(holder));
        }
        // The description embeds the adapter position and is refreshed only on full binds.
        ColorPresetViewHolder.getThumbnailView(holder).
                setContentDescription("[AID]BlendingThumbnail_"+ position);
    }
}
