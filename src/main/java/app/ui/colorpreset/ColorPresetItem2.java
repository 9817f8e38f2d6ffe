/*
 * List item for one color preset in a flexible adapter. Binding has three levels chosen by
 * payload: a lone CHANGE payload skips the bind, a SELECTION payload refreshes only the new badge
 * and the selected mask, and any other bind also sets the caption and loads the thumbnail.
 * Equality and hash code follow the wrapped preset, so list lookups find an item by its preset.
 */
package app.ui.colorpreset;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.effect.model.ColorPresetItem;
import app.ui.dialog.AsyncDrawable;

import com.torletro.powerdirector.DRA140414_02.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;

import java.util.List;

public class ColorPresetItem2 extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<ColorPresetItem2.ColorPresetHolder> {
    public ColorPresetItem preset;
    public boolean selected;

    public ColorPresetItem2(ColorPresetItem preset) {
        this.preset = preset;
    }

    /**
     * Selecting an item clears the preset's clicked flag; deselecting leaves that flag unchanged.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.preset.setClicked(false);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ColorPresetItem2)) {
            return false;
        }
        ColorPresetItem2 item = (ColorPresetItem2) obj;
        // Items match when the other item's preset is non-null and equal to this item's preset;
        // the selected state is not compared.
        if (item.getPreset() == null || !item.getPreset().equals(this.preset)) {
            return false;
        }
        return true;
    }

    public ColorPresetItem getPreset() {
        return preset;
    }

    @Override
    public int hashCode() {
        // Uses the preset's hash so it agrees with equals; an item without a preset hashes to 0.
        if (preset == null) return 0;
        return preset.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, ColorPresetHolder holder, int position, List<Object> payloads) {
        // Example: payloads [CHANGE] returns here, while [CHANGE, SELECTION] continues because the
        // list size is not 1.
        if (payloads.size() == 1 && payloads.contains(Payload.CHANGE)) {
            return;
        }

        View badges = ColorPresetHolder.getNewBadgeView(holder);
        badges.setVisibility(preset.isNewBadgeVisible() ? View.VISIBLE : View.GONE);
        View mask = ColorPresetHolder.getMaskView(holder);
        mask.setVisibility(selected ? View.VISIBLE:View.INVISIBLE);

        // An empty payload list means a full bind and falls through to the caption and thumbnail.
        if (payloads.contains(Payload.SELECTION)) {
            return;
        }
        ColorPresetHolder.getNameView(holder).setText(preset.getCaption());
        // A TextView has to be selected for a marquee ellipsize to scroll.
        ColorPresetHolder.getNameView(holder).setSelected(true);
        if (preset instanceof ColorPresetItem.GetMoreItem) {
            // Get-more entries show their own drawable through AsyncDrawable instead of loading
            // through Glide.
            Drawable drawable = ((ColorPresetItem.GetMoreItem) preset).getDrawable();
            AsyncDrawable.setDrawableOn(drawable, ColorPresetHolder.getThumbnailView(holder));
            if (drawable instanceof AnimationDrawable) { // restart the animation from its first frame
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                animationDrawable.start();
            }
        } else if (preset.isPremium()) {
            // Premium presets pass the subtitle string to Glide as the image source, with a
            // placeholder, center crop and a fade-in transition.
            com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(preset.getSubtitle());
            requestBuilder.placeholder(R.drawable.icon_editor_main_color_p);
            requestBuilder.centerCrop();
            requestBuilder.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
            requestBuilder.into(ColorPresetHolder.getThumbnailView(holder));
        } else {
            // Other presets pass their position boxed as an Integer, which Glide loads as a
            // drawable resource id.
            com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(Integer.valueOf(preset.getPosition()));
            requestBuilder.placeholder(R.drawable.icon_editor_main_color_p);
            requestBuilder.centerCrop();
            requestBuilder.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.toolbar_fade_in));
            requestBuilder.into(ColorPresetHolder.getThumbnailView(holder));
        }
        // The description tags the thumbnail with its adapter position after an [AID] prefix, for
        // example ColorPresetThumbnail_3 at position 3.
        ColorPresetHolder.getThumbnailView(holder).setContentDescription("[AID]" + "ColorPresetThumbnail_" + position);
    }

    @Override
    public ColorPresetHolder createViewHolder(View itemView, FlexibleAdapter adapter) {
        return new ColorPresetHolder(itemView, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_library_item_color_preset;
    }

    /**
     * Caches the four child views found once in the item layout; bindViewHolder reads them through
     * the static getters instead of calling findViewById on every bind.
     */
    static class ColorPresetHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public TextView nameView;
        public ImageView thumbnailView;
        public View maskView;
        public View newBadgeView;

        public ColorPresetHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            nameView = itemView.findViewById(R.id.colorPresetName);
            thumbnailView = itemView.findViewById(R.id.colorPresetThumbnail);
            maskView = itemView.findViewById(R.id.colorPresetMask);
            newBadgeView = itemView.findViewById(R.id.colorPresetNew);
        }

        public static View getNewBadgeView(ColorPresetHolder holder) {
            return holder.newBadgeView;
        }

        public static View getMaskView(ColorPresetHolder holder) {
            return holder.maskView;
        }

        public static TextView getNameView(ColorPresetHolder holder) {
            return holder.nameView;
        }

        public static ImageView getThumbnailView(ColorPresetHolder holder) {
            return holder.thumbnailView;
        }
    }
}
