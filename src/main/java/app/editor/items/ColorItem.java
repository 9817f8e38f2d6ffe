/*
 * Represents a solid canvas background color as a library entry, titled with its RGB triple and
 * drawn as a flat ColorDrawable of the settings' background color. The title is computed by
 * colorToText from the same CanvasSettings given to the constructor. Both colorToText and
 * loadDrawable fall back to opaque black when the settings are null. A shared ColorBoardButton
 * singleton is a fixed entry with its own title and icon from app resources.
 */
package app.editor.items;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ColorItem extends LibraryUnit implements ItemUtils.ItemListener {
    public final boolean builtIn;
    /**
     * Overwritten by the constructor, which may store null, so every reader in this class checks
     * for null.
     */
    public CanvasSettings settings = new CanvasSettings();

    public ColorItem(boolean builtIn, CanvasSettings settings) {
        // The title is built from the settings argument because instance fields cannot be read
        // before super() returns.
        super(colorToText(settings), 5000000L);
        this.settings = settings;
        this.builtIn = builtIn;
    }

    public static String colorToText(CanvasSettings settings) {
        int color;
        if (settings != null) {
            color = settings.getBackgroundColor();
        } else {
            color = 0xff000000;
        }
        // Alpha is dropped, and Locale.US keeps the digits ASCII; for example 0xFFFF8000 gives
        // "(255, 128, 0)" and null settings give "(0, 0, 0)".
        return String.format(Locale.US, "(%d, %d, %d)", Color.red(color), Color.green(color), Color.blue(color));
    }

    public static class ColorBoardButton extends LibraryUnit {
        /**
         * Created once when the nested class loads; getBoardButton hands out this same object each
         * time.
         */
        public static final ColorBoardButton instance = new ColorBoardButton();

        public ColorBoardButton() {
            // No title is passed because getTitle is overridden to read a string resource on each
            // call.
            super(null, 0L);
        }

        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_color_board);
        }

        @Override
        public Drawable loadDrawable() {
            return App.getAppResources().getDrawable(R.drawable.icon_btn_colorboard);
        }

        @Override
        public Drawable getDisplayDrawable() {
            // Calls loadDrawable directly rather than the inherited cache, so the resource icon is
            // fetched on each call.
            return loadDrawable();
        }
    }

    public static ColorBoardButton getBoardButton() {
        return ColorBoardButton.instance;
    }

    @Override
    public void onItemsAdded(Object[] items) {
    }

    @Override
    public void onItemsRemoved(Object[] items) {
        // Expects at least one element; items[0].toString() throws on an empty array or a null
        // first element.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("type", "color_board");
        eventParams.put("name", items[0].toString());
        FlurryAnalytics.logEventWithParams("edit_add", eventParams);
    }

    @Override
    public Drawable loadDrawable() {
        return new ColorDrawable(settings != null ? settings.getBackgroundColor() : 0xff000000);
    }

    @Override
    public Drawable getDisplayDrawable() {
        return loadDrawable();
    }

    public final CanvasSettings getSettings() {
        return this.settings;
    }
}
