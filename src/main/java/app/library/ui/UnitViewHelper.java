/*
 * Binds library units to their grid cells through a hierarchy of adapters. BaseUnitAdapter sets
 * selection, thumbnail, animation and marquee; AddUnitAdapter wires add and play buttons;
 * ClickableUnitAdapter wires thumbnail taps; LabeledUnitAdapter and CaptionUnitAdapter add a title
 * caption. getViewHolder creates each holder once per cell view and caches it in the view's tag.
 * Each bindItem calls its superclass first, and that call's setSelectedState dispatches to the
 * most derived override. autoAdd, showLoading and resetDownload share one static ItemBase as an
 * event carrier and assert the main thread.
 */
package app.library.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.editor.EventBus;
import app.editor.items.AudioUnit;
import app.editor.items.DriveItem;
import app.editor.items.LibraryUnit;
import app.editor.items.StickerItem;
import app.iap.ItemBase;
import app.iap.TextFitUtil;
import app.ui.dialog.AsyncDrawable;
import app.ui.dialog.OnToggleListener;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

final class UnitViewHelper
{
    /**
     * One instance shared by every adapter; the methods below fill it with the current item and
     * view and clear it again before returning.
     */
    private static final ItemBase defaultAdapter = new ItemBase.DefaultItemOptions();

    static  ItemBase getDefaultAdapter()
    {
        return defaultAdapter;
    }

    /**
     * Returns the holder cached on the view under R.id.view_holder, creating it with factory only
     * on first use. A recycled view keeps its first holder, whatever factory is passed later.
     */
    static Object getViewHolder(ViewHolderCreator factory, View view)
    {
        Object holder = view.getTag(R.id.view_holder);
        if (holder == null)
        {
            holder = factory.createViewHolder(view);
            view.setTag(R.id.view_holder, holder);
        }
        return holder;
    }

    static void setThumbnail(ImageView thumbnail, Drawable content)
    {
        Drawable oldContent = thumbnail.getDrawable();
        // Nothing is done when content is already the view's drawable, so rebinding an unchanged
        // item leaves it in place.
        if (content != oldContent)
        {
            if (content != null)
                thumbnail.setImageDrawable(null); // set to null only if new content is not null
            AsyncDrawable.setDrawableOn(content, thumbnail);
        }
    }

    static class BaseUnitAdapter<T extends LibraryUnit> implements ItemBinder<T>
    {
        private boolean marqueeEnabled = false;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            return null;
        }

        static class BaseUnitHolder
        {
            final TextView caption;
            final ImageView thumbnail;

            BaseUnitHolder(View layout)
            {
                caption = (TextView) layout.findViewById(R.id.library_unit_caption);
                thumbnail = (ImageView) layout.findViewById(R.id.library_unit_thumbnail);
            }
        }

        @Override
        public Object createViewHolder(View layout)
        {
            return new BaseUnitHolder(layout);
        }

        /**
         * Publishes ACTION_AUTO_ADD with the shared options holding this cell's item and view,
         * then invalidates the list data. It clears the shared options so they keep no reference
         * to the item or view.
         */
        protected final void autoAdd(ItemBinder.ItemViewHolder<T> holder)
        {
            App.assertMainThread();
            getDefaultAdapter().setData(holder.item);
            getDefaultAdapter().setView(holder.view);
            EventBus.dispatch(EventBus.EventType.ACTION_AUTO_ADD, getDefaultAdapter());
            holder.adapter.invalidateData();
            getDefaultAdapter().setData(null);
            getDefaultAdapter().setView(null);
        }

        @SuppressWarnings("UnusedDeclaration")
        protected final void showLoading(ItemBinder.ItemViewHolder<T> holder, boolean animate)
        {
            App.assertMainThread();
            ProgressBar progress = (ProgressBar) holder.view.findViewById(R.id.progress_bar_download);
            ImageView cancel = (ImageView) holder.view.findViewById(R.id.library_unit_cancel);
            ImageView download = (ImageView) holder.view.findViewById(R.id.library_unit_download);
            // Cast without a check, so callers must only pass holders whose item is a DriveItem.
            DriveItem info = (DriveItem) holder.item;
            getDefaultAdapter().setData(holder.item);
            getDefaultAdapter().setView(holder.view);
            // The cell switches to its downloading look, with progress at 0, cancel shown and
            // download hidden, before the download starts.
            progress.setProgress(0);
            progress.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            download.setVisibility(View.INVISIBLE);
            // Starts the download with the item's own callback; the flag forces a fresh download.
            info.startDownload(info.getCallback(), animate);
            holder.adapter.invalidateData();
            getDefaultAdapter().setData(null);
            getDefaultAdapter().setView(null);
        }
        protected final void resetDownload(ItemBinder.ItemViewHolder<T> holder)
        {
            App.assertMainThread();
            ProgressBar progress = (ProgressBar) holder.view.findViewById(R.id.progress_bar_download);
            ImageView cancel = (ImageView) holder.view.findViewById(R.id.library_unit_cancel);
            ImageView download = (ImageView) holder.view.findViewById(R.id.library_unit_download);
            getDefaultAdapter().setData(holder.item);
            getDefaultAdapter().setView(holder.view);
            // A DriveItem has its download cancelled and its progress and cancel hidden; its
            // download button stays visible only for an AudioUnit. A StickerItem is only reset
            // visually, with nothing cancelled. Any other item just has the list invalidated, and
            // an item of both types takes the DriveItem branch.
            if (holder.item instanceof DriveItem)
            {
                DriveItem info = (DriveItem) holder.item;
                progress.setVisibility(View.INVISIBLE);
                cancel.setVisibility(View.INVISIBLE);
                download.setVisibility(holder.item instanceof AudioUnit ? View.VISIBLE : View.INVISIBLE);
                progress.setProgress(0);
                info.cancelDownload();
            }
            else if (holder.item instanceof StickerItem)
            {
                cancel.setVisibility(View.INVISIBLE);
                download.setVisibility(View.INVISIBLE);
                progress.setProgress(0);
                progress.setVisibility(View.INVISIBLE);
            }
            holder.adapter.invalidateData();
            getDefaultAdapter().setData(null);
            getDefaultAdapter().setView(null);
        }

        /**
         * holder.tag must be a BaseUnitHolder, as produced by createViewHolder of this class or a
         * subclass.
         */
        @Override
        public void bindItem(ItemBinder.ItemViewHolder<T> holder)
        {
            BaseUnitHolder tag = (BaseUnitHolder) holder.tag;
            // Called before the thumbnail is set. It dispatches to the subclass override, which
            // may touch buttons and captions that the subclass bindItem has not yet bound.
            setSelectedState(holder, holder.selected);
            Drawable content = holder.item.getDisplayDrawable();

            UnitViewHelper.setThumbnail(tag.thumbnail, content);

            // restart the animation
            if (content instanceof AnimationDrawable)
            {
                AnimationDrawable anim = (AnimationDrawable) content;
                // start() does nothing on an animation that is already running, so it is stopped
                // first to make a reused animation play again from its first frame.
                anim.stop();
                anim.start();
            }
            // also trigger marquee
            if (marqueeEnabled &&
                tag.caption != null &&
                    TextUtils.TruncateAt.MARQUEE == tag.caption.getEllipsize())
            {
                // A TextView marquee scrolls only while the view is selected, so this starts the
                // scrolling; nothing happens until setMarqueeEnabled(true).
                tag.caption.setSelected(true);
            }
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<T> holder, boolean selected)
        {
            // Views implementing OnToggleListener take the state themselves instead of the plain
            // View selected flag.
            if (holder.view instanceof OnToggleListener)
                ((OnToggleListener) holder.view).onToggle(selected);
            else
                holder.view.setSelected(selected);
        }

        /**
         * Takes effect at the next bindItem; cells already bound keep their state until rebound.
         */
        public void setMarqueeEnabled(boolean enabled)
        {
            marqueeEnabled = enabled;
        }
    }



    static class AddUnitAdapter<T extends LibraryUnit> extends BaseUnitAdapter<T>
    {
        static class AddUnitHolder extends BaseUnitHolder
        {
            final View playButton;
            final ImageView addButton;

            AddUnitHolder(View layout)
            {
                super(layout);
                addButton = (ImageView) layout.findViewById(R.id.library_unit_add);
                playButton = layout.findViewById(R.id.play);
            }
        }

        @Override
        public Object createViewHolder(View layout)
        {
            return new AddUnitHolder(layout);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<T> holder)
        {
            super.bindItem(holder);
            AddUnitHolder tag = (AddUnitHolder) holder.tag;
            // Items that handle their own actions get no long-click listener; passing null also
            // removes one left from an earlier binding of this reused cell.
            ItemLongClickListener longClick = (holder.item instanceof LibraryUnit.ActionHandler) ? null :
                    new ItemLongClickListener(this, holder);
            if (tag.addButton != null)
            {
                // The add button uses HolderClickListener and the play button uses
                // ActionClickListener3; the layout may lack either one.
                tag.addButton.setOnClickListener(new HolderClickListener(this, holder));
                tag.addButton.setOnLongClickListener(longClick);
            }
            if (tag.playButton != null)
            {
                tag.playButton.setOnClickListener(new ActionClickListener3(this, holder));
                tag.playButton.setOnLongClickListener(longClick);
            }
        }

        /**
         * Deselects the cell before auto-adding, so after the add its buttons show the unselected
         * state.
         */
        void onPrimaryAction(ItemBinder.ItemViewHolder<T> holder)
        {
            setSelectedState(holder, false);
            autoAdd(holder);
        }
        void onSecondaryAction(ItemBinder.ItemViewHolder<T> holder)
        {
            // Reports the item as chosen to the list adapter, using the id for the holder's
            // position.
            holder.adapter.onItemChosen(holder.parent, holder.item, holder.view, holder.adapter.getItemId(holder.position));
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<T> holder, boolean selected)
        {
            super.setSelectedState(holder, selected);
            AddUnitHolder tag = (AddUnitHolder) holder.tag;
            // Assumes the layout has an add button; it is enabled only while the cell is selected.
            tag.addButton.setEnabled(selected);
        }
    }

    /**
     * Adds a thumbnail tap that goes through ItemClickListener to performClick. It does not
     * override createViewHolder, so the holders it binds must come from a factory producing
     * ClickableUnitHolder, such as CaptionUnitAdapter's.
     */
    static class ClickableUnitAdapter<T extends LibraryUnit> extends UnitViewHelper.BaseUnitAdapter<T>
    {
        static class ClickableUnitHolder extends BaseUnitHolder
        {
            ClickableUnitHolder(View layout)
            {
                super(layout);
            }
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<T> holder)
        {
            super.bindItem(holder);
            ClickableUnitHolder tag = (ClickableUnitHolder) holder.tag;
            tag.thumbnail.setOnClickListener(new ItemClickListener(this, holder));
        }

        void performClick(ItemBinder.ItemViewHolder<T> holder)
        {
            // Forwards to the list adapter's onItemClick as if the whole cell was clicked, with
            // the id for the holder's position.
            holder.adapter.onItemClick(holder.parent, holder.view, holder.position, holder.adapter.getItemId(holder.position));
        }
    }

    static class LabeledUnitAdapter<T extends LibraryUnit> extends AddUnitAdapter<T>
    {
        /**
         * Shared ViewHolderCreator for callers that need this adapter's holders.
         */
        static final ViewHolderCreator factory = new LabeledHolderFactory();

        static class LabeledUnitHolder extends AddUnitHolder
        {
            /**
             * Hides BaseUnitHolder.caption; both look up library_unit_caption, so they refer to
             * the same view.
             */
            final TextView caption;

            LabeledUnitHolder(View layout)
            {
                super(layout);
                caption = (TextView) layout.findViewById(R.id.library_unit_caption);
            }
        }

        @Override
        public Object createViewHolder(View layout)
        {
            return new LabeledUnitHolder(layout);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<T> holder)
        {
            super.bindItem(holder);
            LabeledUnitHolder tag = (LabeledUnitHolder) holder.tag;
            // Set on every bind, since the reused holder may have shown another item before.
            tag.caption.setText(holder.item.getTitle());
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<T> holder, boolean selected)
        {
            super.setSelectedState(holder, selected);
            LabeledUnitHolder tag = (LabeledUnitHolder) holder.tag;
            // Selection swaps the caption for the buttons. Selected asks for VISIBLE add and play
            // buttons and hides the caption, and unselected does the reverse.
            TextFitUtil.setVisibilityAll(holder.view,
                    selected ? View.VISIBLE : View.INVISIBLE,
                    tag.addButton, tag.playButton);
            tag.caption.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        }
    }

    static class CaptionUnitAdapter<T extends LibraryUnit> extends ClickableUnitAdapter<T>
    {
        /**
         * Shared ViewHolderCreator producing CaptionHolder instances.
         */
        static final ViewHolderCreator factory = new CaptionHolderFactory();

        static class CaptionHolder extends ClickableUnitHolder
        {
            /**
             * Like LabeledUnitHolder.caption, this hides the inherited field and points at the
             * same view.
             */
            final TextView caption;

            CaptionHolder(View layout)
            {
                super(layout);
                caption = (TextView) layout.findViewById(R.id.library_unit_caption);
            }
        }

        @Override
        public Object createViewHolder(View layout)
        {
            return new CaptionHolder(layout);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<T> holder)
        {
            super.bindItem(holder);
            CaptionHolder tag = (CaptionHolder) holder.tag;
            tag.caption.setText(holder.item.getTitle());
        }
    }

    /**
     * Keeps the add and play behaviour of AddUnitAdapter unchanged.
     */
    static class PlainUnitAdapter<T extends LibraryUnit> extends AddUnitAdapter<T>
    {
    }


}
