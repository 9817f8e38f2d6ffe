/*
 * Library of solid-color items for the color board. The constructor installs a view factory built
 * on ColorPatternViewBinder and fills the list from a fixed table of 20 color resources. Each
 * color is read from the app resources into a new ColorValue and wrapped in a ColorPatternUnit,
 * keeping the table's order. The list is built once, in the constructor, and load is not
 * overridden here to rebuild it.
 */
package com.torletro.powerdirector.rooms.library;

import android.content.Context;
import android.content.res.Resources;

import com.torletro.effects.color.ColorValue;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.rooms.unit.ColorPatternUnit;

import java.util.ArrayList;

public class ColorPatternLibrary extends BaseLibrary<ColorPatternUnit> {
    private static final String TAG = ColorPatternLibrary.class.getName();
    /**
     * Resource ids of the preset palette; their order here is the order of items in the library.
     */
    private static final int[] PRESET_COLOR_IDS = {
            R.color.material_color_board_preset_color_palette_basic_color_1,
            R.color.material_color_board_preset_color_palette_basic_color_2,
            R.color.material_color_board_preset_color_palette_basic_color_3,
            R.color.material_color_board_preset_color_palette_basic_color_4,
            R.color.material_color_board_preset_color_palette_basic_color_5,
            R.color.material_color_board_preset_color_palette_basic_color_6,
            R.color.material_color_board_preset_color_palette_basic_color_7,
            R.color.material_color_board_preset_color_palette_basic_color_8,
            R.color.material_color_board_preset_color_palette_basic_color_9,
            R.color.material_color_board_preset_color_palette_basic_color_10,
            R.color.material_color_board_preset_color_palette_basic_color_11,
            R.color.material_color_board_preset_color_palette_basic_color_12,
            R.color.material_color_board_preset_color_palette_basic_color_13,
            R.color.material_color_board_preset_color_palette_basic_color_14,
            R.color.material_color_board_preset_color_palette_basic_color_15,
            R.color.material_color_board_preset_color_palette_basic_color_16,
            R.color.material_color_board_preset_color_palette_basic_color_17,
            R.color.material_color_board_preset_color_palette_basic_color_18,
            R.color.material_color_board_preset_color_palette_basic_color_19,
            R.color.material_color_board_preset_color_palette_basic_color_20,
    };

    /**
     * A missing resource is logged and skipped rather than failing the whole list, so the result
     * can hold fewer than 20 units, and it is empty if every lookup fails.
     */
    private static ArrayList<ColorPatternUnit> loadPresetColors() {
        ArrayList<ColorPatternUnit> presetColors = new ArrayList<>();
        for (int presetColorId: PRESET_COLOR_IDS) {
            try {
                final int color = App.getAppResources().getColor(presetColorId);
                ColorValue colorValue = new ColorValue();
                colorValue.color = color;
                presetColors.add(new ColorPatternUnit(colorValue));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return presetColors;
    }

    public ColorPatternLibrary(Context context) {
        super(context, R.layout.layout_library_color_board);
        itemFactory = new BasicItemViewFactory<>(new ColorPatternViewBinder((byte) 0));
        // The helper builds a new list on each call, so every ColorPatternLibrary gets its own
        // ColorValue objects.
        addAll(loadPresetColors());
    }
}
