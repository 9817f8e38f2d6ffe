/*
 * Adapter for the color board tab. It builds one ColorItem per color in a preset palette resource,
 * shaping each canvas to the current movie aspect. Items are shown through a holder creator that
 * hides the play overlay. The constructor installs the holder factory before adding the items,
 * then queues an invalidate on the main thread. release drops the creator before the base release.
 */
package app.library.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import app.editor.BaseActivity;
import app.editor.items.ColorItem;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import java.util.ArrayList;

public class ColorBoardAdapter extends LibraryAdapter<ColorItem> {

    public ColorBoardAdapter(BaseActivity activity, boolean userColorOnly) {
        super(activity, R.layout.layout_library_color_board);

        holderCreator = new ColorHolderCreator();
        this.setHolderFactory(new DefaultHolderFactory(holderCreator));

        ArrayList<ColorItem> items = createColorItems(activity, userColorOnly);
        this.addAll(items);
        loadColors();
    }

    @Override
    public String getTitle() {
        return getContext().getResources().getString(R.string.btn_color_board);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // invalidateData runs before the base long-click handler sees the press.
        invalidateData();
        return super.onItemLongClick(parent, view, position, id);
    }

    public final void loadColors() {
        // Hands InvalidateRunnable to App.runOnMainThread instead of invalidating directly from
        // the calling thread.
        App.runOnMainThread(new InvalidateRunnable(this));
    }

    @Override
    public void release() {
        holderCreator = null;
        super.release();
    }

    /**
     * Each palette entry becomes a canvas. A square movie gets a 1:1 ratio, a portrait movie gets
     * 9:16, and any other mode keeps the CanvasSettings default. An entry that throws
     * Resources.NotFoundException is skipped, so the list can be shorter than the palette.
     */
    public static ArrayList<ColorItem> createColorItems(Context context, boolean userColorOnly) {
        ArrayList<ColorItem> cbs = new ArrayList<>();
        int[] colorPredefList = context.getResources().getIntArray(R.array.cb_preset_color_palette);
        for (int color : colorPredefList) {
            try {
                CanvasSettings custom = new CanvasSettings(color);
                if (MovieView.isSquare()) {
                    custom.setAspectRatioWidth(1);
                    custom.setAspectRatioHeight(1);
                } else if (MovieView.isPortrait()) {
                    custom.setAspectRatioWidth(9);
                    custom.setAspectRatioHeight(16);
                }
                cbs.add(new ColorItem(userColorOnly, custom));
            } catch (Resources.NotFoundException ignored) { }
        }
        return cbs;
    }

    /**
     * Set by the constructor and cleared by release.
     */
    public ColorHolderCreator holderCreator;

    /**
     * After the base selection styling, the play overlay is always hidden and the caption always shown.
     */
    static class ColorHolderCreator extends UnitViewHelper.LabeledUnitAdapter<ColorItem> {
        @Override
        public void setSelectedState(ItemBinder.ViewHolder<ColorItem> holder, boolean isSelected) {
            super.setSelectedState(holder, isSelected);
            UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder b = (UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder) holder.tag;
            b.playButton.setVisibility(View.INVISIBLE);
            b.caption.setVisibility(View.VISIBLE);
        }
    }
}
