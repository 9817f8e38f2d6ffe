/*
 * Bottom-left color picker that edits the background color of a CanvasSettings through a hue bar,
 * a shade bar, red/green/blue text fields and clickable palette swatches. The hue bar (0–360)
 * selects a pure hue kept in currentColor. The shade bar (0–240) darkens that hue left of its
 * middle 120 and whitens it right of it, and its gradient is redrawn for each new hue. Every
 * change ends in applyPreviewColor, which writes the model and calls onColorPreview; dismissing
 * sends onColorConfirmed. The sliderUpdating and textUpdating flags mark programmatic updates so
 * the listeners fired by setProgress and setText do not feed changes back.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.iap.IntRangeInputFilter;
import app.iap.TextFitUtil;
import app.network.LocaleUtils;
import app.timeline.CanvasSettings;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.AdvEditText;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorBoardDialog extends BaseOptionsDialog {
    public final String tag = ColorBoardDialog.class.getSimpleName();

    /**
     * Working model edited by the dialog; its background color is the color the dialog starts from
     * and the one it reports back.
     */
    public CanvasSettings colorModel;

    /**
     * After updateSliders or selectColor, holds the selected hue at full saturation and
     * brightness; computeColorAtPosition derives every shade bar color from it, so it must be set
     * before the shade bar moves.
     */
    public int currentColor;
    public View primaryBarView;
    public View secondaryBarView;
    public SeekBar primarySeekBar;
    public SeekBar secondarySeekBar;
    public AdvEditText redField;
    public AdvEditText greenField;
    public AdvEditText blueField;
    public ImageView pickedColorView;

    /**
     * Set while updateRgbFields writes the text fields, so code that reacts to text changes can
     * tell these writes apart from user typing.
     */
    public boolean textUpdating;
    /**
     * Set during slider and palette updates; both seek bar listeners and selectColor return early
     * while it is set, which keeps the setProgress calls in updateSliders from re-entering the
     * update.
     */
    public boolean sliderUpdating;

    public ColorBoardListener listener = null;

    public ColorBoardDialog() {
        colorModel = new CanvasSettings();
    }

    public final void endSliderUpdate() {
        sliderUpdating = false;
    }

    public final void endTextUpdate() {
        textUpdating = false;
    }

    /**
     * Each field is parsed with clamping, so e.g. red "300", green "abc" and blue "64" give
     * Color.rgb(255, 0, 64).
     */
    public final int getRgbColor() {
        int redPart = parseRgbField(redField);
        int greenPart = parseRgbField(greenField);
        int bluePart = parseRgbField(blueField);
        return Color.rgb(redPart, greenPart, bluePart);
    }

    public final int getModelColor() {
        return colorModel.getBackgroundColor();
    }

    public final synchronized int getCurrentColor() {
        return currentColor;
    }

    public final boolean isSliderUpdating() {
        return sliderUpdating;
    }

    public final boolean isTextUpdating() {
        return textUpdating;
    }

    public final void applyRgbFilters() {
        bindRgbField(redField);
        bindRgbField(greenField);
        bindRgbField(blueField);
    }

    /**
     * One gradient stop per whole degree, 0 to 359, at full saturation and brightness, so the bar
     * lines up left to right with the hue seek bar's 0–360 progress.
     */
    public final void buildHueGradient() {
        int[] hueColors = new int[360];

        for (int i = 0; i < hueColors.length; ++i) {
            int currentHue = i;
            int color = Color.HSVToColor(new float[]{currentHue, 1.0f, 1.0f});
            hueColors[i] = color;
        }

        Drawable mGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hueColors);
        primaryBarView.setBackground(mGradient);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_ColorBoardDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        View mView = inflater.inflate(R.layout.layout_color_board_edit_dialog, container);

        redField = (AdvEditText) mView.findViewById(R.id.color_board_edit_color_red_text_field);
        greenField = (AdvEditText) mView.findViewById(R.id.color_board_edit_color_green_text_field);
        blueField = (AdvEditText) mView.findViewById(R.id.color_board_edit_color_blue_text_field);

        primaryBarView = mView.findViewById(R.id.color_board_edit_primary_color_pick_bar);
        primarySeekBar = (SeekBar) mView.findViewById(R.id.color_board_edit_primary_color_pick);
        secondaryBarView = mView.findViewById(R.id.color_board_edit_secondary_color_pick_bar);
        secondarySeekBar = (SeekBar) mView.findViewById(R.id.color_board_edit_secondary_color_pick);
        pickedColorView = (ImageView) mView.findViewById(R.id.color_board_edit_color_picked);

        // Hue bar progress is the hue in degrees; the shade bar's 240 steps split at 120, below
        // which brightness drops and above which saturation drops.
        primarySeekBar.setMax(360);
        secondarySeekBar.setMax(120 * 2);
        primarySeekBar.setOnSeekBarChangeListener(new PrimarySeekBarListener());
        secondarySeekBar.setOnSeekBarChangeListener(new SecondarySeekBarListener());

        // Read once up front; every initialisation step below works from this one starting color.
        final int modelColor = getModelColor();
        bindPaletteClicks(mView);
        buildHueGradient();
        forceFullSaturation(modelColor);
        // Filters and listeners are attached before the fields are filled, so the initial setText
        // calls already pass through them while textUpdating is set.
        applyRgbFilters();
        updateSliders(modelColor);
        updateRgbFields(modelColor);
        applyLabelSizes(mView);
        animateColorLabels(mView);

        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onColorConfirmed is always sent before the listener's onDismiss, and both run before the
        // superclass handles the dismissal.
        notifyColorChanged();

        if (listener != null)
            listener.onDismiss();

        super.onDismiss(dialog);
    }

    /**
     * Redraws the shade bar for the hue of rgbColor only, discarding its saturation and
     * brightness; e.g. dark red (128, 0, 0) yields pure red (255, 0, 0) as the bar's middle stop.
     */
    public final void forceFullSaturation(int rgbColor) {
        float[] hsvColors = new float[3];
        Color.colorToHSV(rgbColor, hsvColors);
        hsvColors[1] = 1.0f;
        hsvColors[2] = 1.0f;
        final int fullySaturatedColor = Color.HSVToColor(hsvColors);

        updateSecondaryGradient(fullySaturatedColor);
    }

    /**
     * Common sink for every chosen color: stores it in the model, shows it in the swatch and
     * passes the live model, not a copy, to onColorPreview.
     */
    public final void applyPreviewColor(int targetColor) {
        setModelColor(targetColor);
        Drawable colorIndicator = new ColorDrawable(targetColor);
        pickedColorView.setImageDrawable(colorIndicator);

        if (listener != null)
            listener.onColorPreview(colorModel);
    }

    /**
     * Handles a hue bar move by turning the degree value into a pure hue, storing it as
     * currentColor, then redrawing the shade bar and fields and previewing it; it does nothing
     * while another slider update is running.
     */
    public final void selectColor(int progressPosition) {
        if (isSliderUpdating()) {
            return;
        }

        beginSliderUpdate();

        final int primaryColor = hueToColor(progressPosition);
        setCurrentColor(primaryColor);
        updateSecondaryGradient(primaryColor);
        updateRgbFields(primaryColor);
        applyPreviewColor(primaryColor);
        endSliderUpdate();
    }

    /**
     * Gradient left to right: black (brightness 0), baseColor in the middle, then baseColor with
     * saturation 0, which is white when baseColor is fully bright. This matches
     * computeColorAtPosition, where low progress darkens and high progress desaturates.
     */
    public final void updateSecondaryGradient(int baseColor) {
        float[] hsvComponents = new float[3];
        Color.colorToHSV(baseColor, hsvComponents);

        final float[] nightColors = Arrays.copyOf(hsvComponents, hsvComponents.length);
        nightColors[2] = 0.0f;

        final float[] dayColors = Arrays.copyOf(hsvComponents, hsvComponents.length);
        dayColors[1] = 0.0f;

        final int[] gradientColors = new int[]{Color.HSVToColor(nightColors), baseColor, Color.HSVToColor(dayColors)};
        Drawable mGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);

        secondaryBarView.setBackground(mGradient);
    }

    /**
     * Rewrites the field only when needed: in-range text is left exactly as typed, out-of-range
     * numbers are clamped and text that does not parse as a base-10 int becomes "0".
     */
    public static void clampRgbField(EditText editText) {
        int result;

        try {
            result = Integer.parseInt(editText.getText().toString(), 10);

            // Out-of-range values are pulled to the nearest bound, e.g. 300 becomes 255 and -5
            // becomes 0; a value already in 0–255 returns without calling setText.
            if (result < 0 || result > 255) {
                result = Math.max(Math.min(result, 255), 0);
            } else {
                return;
            }
        } catch (NumberFormatException e) {
            result = 0;
        }

        editText.setText(Integer.toString(result, 10));
    }

    /**
     * Same clamping as clampRgbField, but only returns the value and leaves the field's text
     * untouched; unparseable text reads as 0.
     */
    public static int parseRgbField(EditText editText) {
        int result;

        try {
            result = Integer.parseInt(editText.getText().toString(), 10);
            result = Math.max(Math.min(result, 255), 0);
        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

    /**
     * Hands the R, G, B and choose-color labels together to TextFitUtil.measureAndFitViews with
     * the argument 1 and a PriceTextBinder built over the same four labels; if any label is absent
     * from the layout it does nothing.
     */
    public final void animateColorLabels(View mView) {
        TextView redLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_red_label);
        if (redLabelView == null) {
            return;
        }

        TextView greenLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_green_label);
        if (greenLabelView == null) {
            return;
        }

        TextView blueLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_blue_label);
        if (blueLabelView == null) {
            return;
        }

        TextView chooseColorTextView = (TextView) mView.findViewById(R.id.color_board_edit_color_label);
        if (chooseColorTextView == null) {
            return;
        }

        ArrayList<View> textViews = new ArrayList<>();
        textViews.add(redLabelView);
        textViews.add(greenLabelView);
        textViews.add(blueLabelView);
        textViews.add(chooseColorTextView);

        TextFitUtil.measureAndFitViews(textViews, 1, new PriceTextBinder(this, redLabelView, greenLabelView, blueLabelView, chooseColorTextView));
    }

    /**
     * Hue in degrees at full saturation and brightness; e.g. 120 gives 0xFF00FF00, pure green.
     */
    public final int hueToColor(int hue) {
        float[] hsvColors = new float[3];
        hsvColors[0] = hue;
        hsvColors[1] = 1.0f;
        hsvColors[2] = 1.0f;
        return Color.HSVToColor(hsvColors);
    }

    /**
     * Shade bar position to color, starting from currentColor: below 120 brightness becomes
     * progress/120 (60 gives 0.5), above 120 saturation becomes 1 − (progress − 120)/120 (180
     * gives 0.5, 240 gives white), and exactly 120 returns currentColor unchanged.
     */
    public final int computeColorAtPosition(int progress) {
        final int half = 120;
        int mostRecentColor = getCurrentColor();
        float[] hsvColors = new float[3];
        Color.colorToHSV(mostRecentColor, hsvColors);

        if (progress < half) {
            hsvColors[2] = (float) progress / half;
        } else if (progress > half) {
            hsvColors[1] = 1.0f - ((float) (progress - half)) / half;
        }
        return Color.HSVToColor(hsvColors);
    }

    /**
     * Writes each channel as decimal text; a call made while a text update is already running
     * returns at once, so nested calls triggered by these writes do nothing.
     */
    public final void updateRgbFields(int rgbValue) {
        if (isTextUpdating()) {
            return;
        }

        beginTextUpdate();
        redField.setText(Integer.toString(Color.red(rgbValue), 10));
        greenField.setText(Integer.toString(Color.green(rgbValue), 10));
        blueField.setText(Integer.toString(Color.blue(rgbValue), 10));
        endTextUpdate();
    }

    public final void beginSliderUpdate() {
        sliderUpdating = true;
    }

    public final void beginTextUpdate() {
        textUpdating = true;
    }

    /**
     * The getter and setter for currentColor are synchronized on the dialog; the other state
     * fields are read and written without locking.
     */
    public final synchronized void setCurrentColor(int rgbColor) {
        currentColor = rgbColor;
    }

    /**
     * Moves both bars to represent modelColor and previews it, keeping sliderUpdating set so the
     * setProgress calls do not start the listeners' own updates; currentColor becomes the pure hue
     * that the shade bar works from.
     */
    public final void updateSliders(int modelColor) {
        beginSliderUpdate();

        float[] hsvComponents = new float[3];
        Color.colorToHSV(modelColor, hsvComponents);
        // The hue is truncated to whole degrees, e.g. 200.7 becomes 200.
        primarySeekBar.setProgress((int) hsvComponents[0]);
        setCurrentColor(hueToColor((int) hsvComponents[0]));
        forceFullSaturation(modelColor);

        int mediumPosition = 120;
        // A desaturated color that is not black is placed right of the middle by (1 − saturation)
        // × 120, e.g. saturation 0.5 gives 180; otherwise a darker color is placed at brightness ×
        // 120, e.g. 0.25 gives 30; a pure hue stays at 120. A color both darker and desaturated is
        // placed by saturation alone.
        if (hsvComponents[1] < 0.999f && hsvComponents[2] > 0.001f) {
            // The compound assignment narrows the float sum back to int, truncating the fraction.
            mediumPosition += (1.0f - hsvComponents[1]) * 120;
        } else if (hsvComponents[2] < 0.999f) {
            mediumPosition = (int) (hsvComponents[2] * 120);
        }

        secondarySeekBar.setProgress(mediumPosition);
        // Previews modelColor itself rather than the color at the bar position, so a color the
        // bars cannot reproduce exactly is kept as given.
        applyPreviewColor(modelColor);
        endSliderUpdate();
    }

    public final void setModelColor(int color) {
        colorModel.setBackgroundColor(color);
    }

    public final void notifyColorChanged() {
        if (listener != null)
            listener.onColorConfirmed(colorModel);
    }

    /**
     * Expects the palette view's first child to be a container whose children are row ViewGroups;
     * only the ImageView swatches in those rows get the shared listener, and any other layout
     * shape fails the casts.
     */
    public final void bindPaletteClicks(View mView) {
        ColorBoardDialog.PaletteClickListener l = new ColorBoardDialog.PaletteClickListener();

        View mPalette = mView.findViewById(R.id.color_board_edit_color_palette);
        ViewGroup mPaletteSub = (ViewGroup) ((ViewGroup) mPalette).getChildAt(0);

        for (int i = 0; i < mPaletteSub.getChildCount(); i++) {
            ViewGroup mRow = (ViewGroup) mPaletteSub.getChildAt(i);

            for (int j = 0; j < mRow.getChildCount(); j++) {
                View mItem = mRow.getChildAt(j);
                if (mItem instanceof ImageView)
                    mItem.setOnClickListener(l);
            }
        }
    }

    public final void bindRgbField(AdvEditText editText) {
        editText.setFilters(new InputFilter[]{new IntRangeInputFilter(0, 255)});
        editText.addTextChangedListener(new RgbTextWatcher(this));
        editText.setOnFocusChangeListener(new EditTextFocusListener(this));
        editText.setOnEditorActionListener(new HideKeyboardOnDoneListener(this));
        editText.setOnActionListener(new EditTextActionListener(this));
    }

    private class PaletteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each swatch's tag holds a color string; Long.decode takes decimal, 0x, # or
            // leading-zero octal forms, and parsing as long lets values above Integer.MAX_VALUE
            // such as 0xFF336699 parse before the int cast keeps the low 32 bits as the ARGB
            // color.
            long color = Long.decode((String) v.getTag());

            ColorBoardDialog.updateRgbFieldsOf(ColorBoardDialog.this, (int) color);
            // Fields are written first, then updateSliders moves both bars and previews the color.
            ColorBoardDialog.updateSlidersOf(ColorBoardDialog.this, (int) color);
        }
    }

    private class PrimarySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (ColorBoardDialog.isSliderUpdatingOf(ColorBoardDialog.this))
                return;

            // After the hue is chosen the shade bar is recentred on 120, the pure hue; this runs
            // after selectColor has cleared the flag, so the shade bar listener may preview
            // currentColor once more.
            ColorBoardDialog.selectColorOf(ColorBoardDialog.this, progress);
            ColorBoardDialog.getSecondarySeekBarOf(ColorBoardDialog.this).setProgress(120);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (ColorBoardDialog.isSliderUpdatingOf(ColorBoardDialog.this)) {
                return;
            }
            // Shade bar moves update the fields and the preview but never currentColor, so
            // dragging keeps the hue chosen on the hue bar.
            final int colorAtPosition = getColorAtPositionOf(ColorBoardDialog.this, progress);
            updateRgbFieldsOf(ColorBoardDialog.this, colorAtPosition);
            applyPreviewOf(ColorBoardDialog.this, colorAtPosition);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Static forwarders that give helper classes access to the dialog's state, its instance
     * methods and the shade bar.
     */
    public static boolean isTextUpdatingOf(ColorBoardDialog board) {
        return board.isTextUpdating();
    }

    public static int getRgbColorOf(ColorBoardDialog board) {
        return board.getRgbColor();
    }

    public static boolean isSliderUpdatingOf(ColorBoardDialog board) {
        return board.isSliderUpdating();
    }

    public static SeekBar getSecondarySeekBarOf(ColorBoardDialog board) {
        return board.secondarySeekBar;
    }

    public static void updateRgbFieldsOf(ColorBoardDialog board, int rgbValue) {
        board.updateRgbFields(rgbValue);
    }

    public static int getColorAtPositionOf(ColorBoardDialog board, int progress) {
        return board.computeColorAtPosition(progress);
    }

    public static void applyPreviewOf(ColorBoardDialog board, int previewColor) {
        board.applyPreviewColor(previewColor);
    }

    public static void updateSlidersOf(ColorBoardDialog board, int modelColor) {
        board.updateSliders(modelColor);
    }

    public static void selectColorOf(ColorBoardDialog board, int position) {
        board.selectColor(position);
    }

    /**
     * Static forwarder to clampRgbField for helper classes.
     */
    public static void normalizeRgbField(EditText field) {
        clampRgbField(field);
    }

    /**
     * Russian locale only: sets the three channel labels to the small label dimension.
     */
    public final void applyLabelSizes(View mView) {
        if (LocaleUtils.isRussian()) {
            TextView mRedLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_red_label);
            TextFitUtil.setTextSizeFromRes(mRedLabelView, R.dimen.color_board_edit_dialog_label_small_size);
            TextView mGreenLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_green_label);
            TextFitUtil.setTextSizeFromRes(mGreenLabelView, R.dimen.color_board_edit_dialog_label_small_size);
            TextView mBlueLabelView = (TextView) mView.findViewById(R.id.color_board_edit_color_blue_label);
            TextFitUtil.setTextSizeFromRes(mBlueLabelView, R.dimen.color_board_edit_dialog_label_small_size);
        }
    }

    /**
     * Stores a copy of model, or a default CanvasSettings when null, so edits reach the caller
     * only through the listener; seeds currentColor with its background color and returns this for
     * chaining.
     */
    public ColorBoardDialog setColorModel(CanvasSettings model) {
        if (model == null) {
            colorModel = new CanvasSettings();
        } else {
            colorModel = model.copy();
        }

        setCurrentColor(colorModel.getBackgroundColor());

        return this;
    }

    /**
     * Returns this for chaining; with no listener set, previews and confirmations are dropped.
     */
    public ColorBoardDialog setListener(ColorBoardListener l) {
        listener = l;

        return this;
    }

    /**
     * onColorPreview fires on every slider, palette or initial update, and onColorConfirmed fires
     * on dismiss, before onDismiss.
     */
    public interface ColorBoardListener {
        void onDismiss();

        void onColorPreview(CanvasSettings model);

        void onColorConfirmed(CanvasSettings model);
    }
}
