/*
 * Builds a bottom-left dialog that edits a title clip's font, bold and italic flags, text
 * alignment, and the color, opacity and enable state of its face, border and shadow. Changes go
 * out through editCallback; the shown code only reads the TextClip. The host sets textStyle,
 * editCallback and dismissListener through the with... methods before the view exists, and
 * onCreateView then binds the enum-held views, seeds every control from textStyle and attaches the
 * listeners. Three seek bars form the color picker (hue, a combined shade bar and opacity) and
 * share colorValue, selectedColor, opacityValue and colorTarget, which picks face, border or
 * shadow as the receiver. After creation, scheduleLayout posts layout fixes to the view's queue,
 * and posts them again on each orientation change.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.CustomSpinner;

import app.download.task.DownloadTask;
import app.editor.preview.TitleEditor;
import app.iap.FontManager;
import app.iap.FontManager.FontItem;
import app.iap.TextFitUtil;
import app.net.fonts.FontTask;
import app.network.LongPair;
import app.network.NetworkManager;
import app.render.StorageUtils;
import app.timeline.TextClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TextEditDialog extends BaseOptionsDialog {
   
    /**
     * Set in setupTypefacePicker to one of two spinners in the layout. FontAdapter.getView and
     * TypefaceSelectListener both read it, so it must be bound before the adapter draws any row.
     */
    public CustomSpinner typefaceSpinner;
    /**
     * Optional. When it is null, root touches are consumed and dismissal only runs the base class
     * handling.
     */
    public TouchDismissListener dismissListener = null;

    /**
     * The value onRootTouch returns becomes the result of the touch listener installed on the
     * window's root view. onDismiss is called before the fragment's own dismissal handling.
     */
    public interface TouchDismissListener {
        boolean onRootTouch(View v, MotionEvent event);

        void onDismiss();
    }
    
    /**
     * Each constant maps a layout id to the view found for it. Enum constants exist once per
     * process, so view refers to whichever dialog last called bindView. bindView must run before
     * bindStyleClickListeners or applyTextStyle, both of which dereference these views.
     */
    enum TextOption {
        BOLD(R.id.checkbox_bold), ITALIC(R.id.checkbox_italic), TEXT_ALIGN_LEFT(R.id.text_align_left), 
        TEXT_ALIGN_MIDDLE(R.id.text_align_middle), TEXT_ALIGN_RIGHT(R.id.text_align_right), SCREEN_ALIGN_CENTER_HORIZONTAL(R.id.imagebutton_align_center_horizontal),
        SCREEN_ALIGN_CENTER_VERTICAL(R.id.imagebutton_align_center_vertical);
        public int resId;
        public View view;
        TextOption(int resId) {
            this.resId = resId;
        }
        
        public static void bindView(TextOption option, View parent) {
            option.bindView(parent);
        }
        
        public final void bindView(View parent) {
            view = parent.findViewById(resId);
        }
    }
    
    /**
     * Holds the backdrop view and seek bar of each picker bar, along with the seek bar's range.
     * Hue runs in degrees up to 360. The shade bar runs up to 240, with 120 as the plain color.
     * Opacity runs up to 255. As with TextOption, the views are shared through the constants, and
     * bindViews resets the seek bar maximum on every bind.
     */
    private enum ColorChannel {
        HUE(R.id.text_edit_primary_color_pick_bar, R.id.text_edit_primary_color_pick, 360),
        SATURATION_VALUE(R.id.text_edit_secondary_color_pick_bar, R.id.text_edit_secondary_color_pick, 240),
        OPACITY(R.id.text_edit_opacity_pick_bar, R.id.text_edit_opacity_pick, 255);
        
        public int barResId;
        public int seekBarResId;
        public int maxValue;
        public View barView;
        public SeekBar seekBar;
        
        ColorChannel(int barResId, int seekBarResId, int maxValue) {
            this.barResId = barResId;
            this.seekBarResId = seekBarResId;
            this.maxValue = maxValue;
        }
        
        public static void bindViews(ColorChannel channel, View parent) {
            channel.bindViews(parent);
        }
        
        public final void bindViews(View parent) {
            barView = parent.findViewById(barResId);
            seekBar = (SeekBar) parent.findViewById(seekBarResId);
            seekBar.setMax(maxValue);
        }
    }
    
    /**
     * Base color for the shade bar: indexToColor reads its hue and starts from its saturation and
     * value. The hue bar and the tab switches set it. A gray is replaced by opaque red because a
     * gray has no hue to place on the bars.
     */
    public AtomicInteger colorValue = new AtomicInteger(0);
    
    public final String logTag = TextEditDialog.class.getSimpleName();
    /**
     * Last color passed to applyColor. The opacity bar reapplies this color with a new opacity.
     */
    public AtomicInteger selectedColor     = new AtomicInteger(0);
    /**
     * Opacity from 0 to 1 that was last applied. Hue, shade and palette changes keep it as it is.
     */
    public AtomicReference<Float> opacityValue = new AtomicReference<Float>(0.0f);
    public int                    colorTarget  = 0;                               // 0: face, 1: border, 2: shadow

    /**
     * Created once by startOrientationListener and released by stopOrientationListener.
     */
    public OrientationEventListener orientationListener = null;

    /**
     * Progress is read as the hue in degrees. The pure hue becomes the base color, both dependent
     * bars are redrawn for it, and it is applied with the current opacity.
     */
    private class HueSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int color = hueToColor(progress);
            colorValue.set(color);
            buildSaturationBar(color);
            buildOpacityBar(color);
            applyColor(color, opacityValue.get());
            
            // If this moves the shade bar, SaturationSeekListener runs. At 120, indexToColor
            // returns the base hue unchanged, so a hue drag always ends on the full-strength hue.
            // For example, an earlier lighter shade at 200 drops back to 120.
            ColorChannel.SATURATION_VALUE.seekBar.setProgress(120);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Derives the shade from colorValue, not from the last applied color, so repeated shade drags
     * keep the hue picked on the hue bar. colorValue itself is left unchanged.
     */
    private class SaturationSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int color = indexToColor(progress);
            buildOpacityBar(color);
            applyColor(color, opacityValue.get());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Keeps the last applied color and changes only its opacity. For example, progress 128 gives
     * 128/255, about 0.502.
     */
    private class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float opacity = toFraction(progress);
            applyColor(selectedColor.get(), opacity);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }


    /**
     * Swatch taps are ignored while the switch of the current tab is off. Otherwise the swatch's
     * tag string is parsed as a number and pushed through updateSliders, which moves all three
     * bars and applies the color with the current opacity.
     */
    private class PaletteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (colorTarget == 1) {
                if (!textStyle.isBorderEnabled()) return;
            } else if (colorTarget == 2) {
                if (!textStyle.isShadowEnabled()) return;
            } else if (colorTarget == 0 && !textStyle.isFaceEnabled()) {
                return;
            }
            
            // Long.decode accepts a 0x or # prefix. Parsing as long lets through values above
            // Integer.MAX_VALUE, such as ones with a high alpha byte, and the int cast then keeps
            // their low 32 bits as ARGB.
            long rgb = Long.decode((String)v.getTag());
            updateSliders((int)rgb, opacityValue.get());
        }
    }

    /**
     * Flips the button's selected state first, then computeStyleFlags combines it with the clip's
     * stored style. The callback is skipped when nothing changes. With style 2 (italic) and bold
     * turned on, the new flags are 2 | 1 = 3.
     */
    private class BoldClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean isSelected = !TextOption.BOLD.view.isSelected();
            TextOption.BOLD.view.setSelected(isSelected);
            int oldFontStyle = textStyle != null ? textStyle.getFontStyle() : 0;
            int newFontStyle = computeStyleFlags(TextOption.BOLD.view, Typeface.BOLD);
            if (newFontStyle == oldFontStyle)
                return;
            dispatchFontStyle(newFontStyle);
        }
    }

    /**
     * Works like BoldClickListener, but for Typeface.ITALIC. For example, turning italic off on
     * style 3 gives 3 & ~2 = 1.
     */
    private class ItalicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean isSelected = !TextOption.ITALIC.view.isSelected();
            TextOption.ITALIC.view.setSelected(isSelected);
            int oldFontStyle = textStyle != null ? textStyle.getFontStyle() : 0;
            int newFontStyle = computeStyleFlags(TextOption.ITALIC.view, Typeface.ITALIC);
            if (newFontStyle == oldFontStyle)
                return;
            dispatchFontStyle(newFontStyle);
        }
    }

    /**
     * The alignment codes used in this dialog are 0 for left, 2 for middle and 1 for right. Each
     * button makes itself the only selected alignment. It calls setAlignment only when its code
     * differs from the clip's current alignment, and a missing clip counts as 0.
     */
    private class AlignLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectAlignment(TextOption.TEXT_ALIGN_LEFT.view);
            if (0 == (textStyle != null ? textStyle.getTextAlignment() : 0))
                return;
            notifyStyleFlag(0);
        }
    }

    /**
     * Sends code 2. A clip already at 2 gets no callback, although the button still becomes the
     * selected one.
     */
    private class AlignCenterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectAlignment(TextOption.TEXT_ALIGN_MIDDLE.view);
            if (2 == (textStyle != null ? textStyle.getTextAlignment() : 0))
                return;
            notifyStyleFlag(2);
        }
    }

    /**
     * Right alignment is code 1, not 2, matching the switch in applyTextStyle.
     */
    private class AlignRightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectAlignment(TextOption.TEXT_ALIGN_RIGHT.view);
            if (1 == (textStyle != null ? textStyle.getTextAlignment() : 0))
                return;
            notifyStyleFlag(1);
        }
    }

    /**
     * One class serves both screen-centering buttons. The option passed in picks which
     * editCallback method runs, and any other option does nothing.
     */
    private class ScreenAlignClickListener implements View.OnClickListener {

        public TextOption option;

        public ScreenAlignClickListener(TextOption option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            switch (option) {
            case SCREEN_ALIGN_CENTER_HORIZONTAL:
                centerTitleHorizontally();
                break;
            case SCREEN_ALIGN_CENTER_VERTICAL:
                centerTitleVertically();
                break;
            default:
                break;
            }
        }
    }

    /**
     * supressSelection swallows exactly one selection event, the one caused by
     * setSelection(lastPos) after the last row is picked. lastPos remembers the most recent real
     * font choice so the spinner can return to it.
     */
    private class TypefaceSelectListener implements AdapterView.OnItemSelectedListener {
        public boolean supressSelection;
        public int lastPos;

        public TypefaceSelectListener() {
            super();
            supressSelection = false;
            lastPos = 0;
        }

        public final void clearSuppression() {
            supressSelection = false;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (supressSelection) {
                clearSuppression();
                return;
            }

            // "Get More" options
            if (pos == new FontAdapter().getCount() - 1) {
                // The last row is the isFaqItem row drawn by FontAdapter.getView, not a font. A
                // fresh FontAdapter is built here only to read the list size from FontManager.
                // Moving back to lastPos sets the flag, so the callback this triggers is ignored
                // instead of resending that font.
                typefaceSpinner.setSelection(lastPos);
                supressSelection = true;

                if (((View) typefaceSpinner.getChildAt(lastPos)) != null) {
                    TextView txtView = (TextView) view.findViewById(R.id.material_text_item_text);
                    if (txtView != null)
                        txtView.setSelected(false);
                }
                return;
            }

            lastPos = pos;
            FontItem item = (FontItem) adapterView.getItemAtPosition(pos);
            // Fall back to the default font if the font file does not exist
            boolean reDownload = item.typeface == null || !(new File(item.path).exists() || item.path.equals("__DEFAULT__"));
            // A font without a typeface, or whose file is gone and whose path is not the built-in
            // marker, sends the default font instead. lastPos still records the picked row in both
            // cases.
            if (reDownload) {
                FontItem defaultFont = FontManager.getDefaultFont();
                notifyFontChanged(defaultFont.typeface, defaultFont.name, defaultFont.path);
            } else {
                notifyFontChanged(item.typeface, item.name, item.path);
                // Only a usable font clears currentFont, which holds the font most recently sent
                // to download.
                currentFont = null;
            }

            // The chosen row's text drops its selected highlight once the choice is handled.
            TextView txtView = (TextView) view.findViewById(R.id.material_text_item_text);
            if (txtView != null)
                txtView.setSelected(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Open and close events of the spinner are accepted, but nothing is done with them.
     */
    private class SpinnerEventsListener implements CustomSpinner.SpinnerEventsCallback {

        @Override
        public void onSpinnerOpened(Spinner spinner) {
        }

        @Override
        public void onSpinnerClosed(Spinner spinner) {
        }
    }

    /**
     * Source of the starting values. When it is null, onCreateView returns the inflated layout
     * without binding any control.
     */
    public TextClip textStyle;
    /**
     * Receives every edit. Each call site checks for null, so without it the dialog only updates
     * its own controls.
     */
    public TitleEditor.TitleStyleListener editCallback;

    // Common dialog settings
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and onCreate comes before that. This
        // is why the frameless style and theme take effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_TextDialog2);
    }

    /**
     * Disabling the orientation listener here stops it from posting layout work for a view that no
     * longer exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopOrientationListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Anchors the dialog window to the bottom-left corner of the screen.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        final View root = inflater.inflate(R.layout.layout_text_edit_dialog, container);
        
        // layout control buttons [face, border, shadow]
        if (root.getViewTreeObserver().isAlive()) {
            // Spreads the three tab buttons over the root height with equal gaps. The gap is
            // (height − 3 × the t40dp size) / 4, placed above face, above and below border, and
            // below shadow. With a 520 px root and a 120 px size, the gap is 40 px. The listener
            // stays registered, so it recomputes on every layout pass.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ImageView btnFace = (ImageView) root.findViewById(R.id.btn_edit_face);
                    ImageView btnBorder = (ImageView) root.findViewById(R.id.btn_edit_border);
                    ImageView btnShadow = (ImageView) root.findViewById(R.id.btn_edit_shadow);
                    
                    if (btnFace == null || btnBorder == null || btnShadow == null) return;
                    
                    int panelMarginTop = (root.getHeight() - App.getInstance().getResources().getDimensionPixelSize(R.dimen.t40dp) * 3) / 4;
                   
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btnFace.getLayoutParams();
                    params.topMargin = panelMarginTop;    //up
                    params.bottomMargin = 0;    //down
                    btnFace.setLayoutParams(params);
                    
                    params = (ViewGroup.MarginLayoutParams)btnBorder.getLayoutParams();
                    params.topMargin = panelMarginTop;    //up
                    params.bottomMargin = panelMarginTop;    //down
                    btnBorder.setLayoutParams(params);
                    
                    params = (ViewGroup.MarginLayoutParams)btnShadow.getLayoutParams();
                    params.topMargin = 0;    //up
                    params.bottomMargin = panelMarginTop;    //down
                    btnShadow.setLayoutParams(params);
                }
            });
        }
    
        // Without a clip, none of the controls below are bound.
        if (textStyle == null)
            return root;

        // Makes sure the custom fonts path is a directory. A plain file at that path is deleted
        // and replaced by a directory, and a missing path is created.
        File customFontFolder = new File(App.getCustomFontsDir());
        if (customFontFolder.exists()) {
            if (!customFontFolder.isDirectory()) {
                customFontFolder.delete();
                customFontFolder.mkdirs();
            }
        } else {
            customFontFolder.mkdirs();
        }

        // bind color channel views
        for (ColorChannel channel : ColorChannel.values()) {
            // Order matters from here. Channel views must be bound before their listeners are set
            // and before loadStyleColors draws the bars. The spinner must exist before
            // applyTextStyle selects a font. TextOption views must exist before their click
            // listeners and selection states are set.
            ColorChannel.bindViews(channel, root);
         }
        
        // init preview
        colorPreview = (ImageView) root.findViewById(R.id.text_edit_color_picked);

        // Listeners are attached before updateSliders runs below, so seeding the initial progress
        // already runs them and sends the clip's color through editCallback.
        ColorChannel.HUE.seekBar.setOnSeekBarChangeListener(new HueSeekListener());
        ColorChannel.SATURATION_VALUE.seekBar.setOnSeekBarChangeListener(new SaturationSeekListener());
        ColorChannel.OPACITY.seekBar.setOnSeekBarChangeListener(new OpacitySeekListener());

        setupTypefacePicker(root);

        // Font options
        for (TextOption option : TextOption.values()) {
            TextOption.bindView(option, root);
        }
        
        // bind button event
        bindStyleClickListeners();
        // Restores the font selection, bold and italic, and alignment on the controls from the
        // clip.
        applyTextStyle(textStyle);

        bindPaletteClicks(root);
       
        // loadStyleColors sets colorValue, selectedColor and opacityValue for the current
        // colorTarget and draws the bar backdrops. updateSliders then positions the three bars for
        // the same part.
        loadStyleColors(textStyle);

        // A colorTarget outside 0 to 2 leaves the bars where they are.
        if (colorTarget == 0) {
            updateSliders(textStyle.getFontColor(), textStyle.getFaceOpacity());
        } else if (colorTarget == 1) {
            updateSliders(textStyle.getBorderColor(), textStyle.getBorderOpacity());
        } else if (colorTarget == 2) {
            updateSliders(textStyle.getShadowColor(), textStyle.getShadowOpacity());
        } 
        
        // Wires the tabs, enable switches, border size and shadow distance controls last, once the
        // color picker is ready.
        bindEditorControls(root, textStyle);
        return root;
    }

    @Override 
    public void onDismiss(final DialogInterface dialog) {
    		// The host's listener hears about the dismissal before the base class handles it.
    		if (dismissListener != null)
    			dismissListener.onDismiss();
    		super.onDismiss(dialog);
    }
    
    /**
     * Enables the three color bars from the current tab's switch. Returns early if the view or
     * switch is gone.
     */
    public final void updateColorBarsEnabled() {
        View rootView = getView();
        if (rootView == null) return;

        // Any colorTarget other than 1 or 2 reads the face switch.
        Switch faceEnableSwitch = (Switch) rootView.findViewById(colorTarget == 1 ? R.id.border_enable_switch
                : colorTarget == 2 ? R.id.shadow_enable_switch : R.id.face_enable_switch);
        if (faceEnableSwitch == null)
            return;

        final boolean faceEnabled = faceEnableSwitch.isChecked();
        SeekBar primarySeekBar = (SeekBar) rootView.findViewById(R.id.text_edit_primary_color_pick);
        if (primarySeekBar != null)
            primarySeekBar.setEnabled(faceEnabled);

        SeekBar secondSeekBar = (SeekBar) rootView.findViewById(R.id.text_edit_secondary_color_pick);
        if (secondSeekBar != null)
            secondSeekBar.setEnabled(faceEnabled);

        SeekBar thirdSeekBar = (SeekBar) rootView.findViewById(R.id.text_edit_opacity_pick);
        if (thirdSeekBar != null)
            thirdSeekBar.setEnabled(faceEnabled);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scheduleLayout();
        installRootTouchListener();
    }
    
    /**
     * Routes every touch on the dialog window's root view to dismissListener and returns its
     * answer. Without a listener, the touch is consumed. Each lookup stops quietly if the dialog,
     * window or view is not there yet.
     */
    public final void installRootTouchListener() {
       	Dialog dialog = getDialog();
        	if (dialog == null) return;
      	Window window = dialog.getWindow();
        	if (window == null) return;
        	View decorView = window.getDecorView();
        	if (decorView == null) return;
        	View rootView = decorView.getRootView();
        	if (rootView == null) return;
        	rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dismissListener != null) 
					return dismissListener.onRootTouch(v, event);
				return true;	
			}	
        	});
    }
    
    /**
     * Only the first call creates the listener; later calls from scheduleLayout find it set and do
     * nothing. Each orientation change posts another scheduleLayout. On a device that cannot
     * detect orientation, the listener is kept but disabled, so it is not created again either.
     */
    public final void startOrientationListener() {
        if (orientationListener == null) {
        		orientationListener = (new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    scheduleLayout();
                }
            });
            if (orientationListener.canDetectOrientation()) {
            		orientationListener.enable();
            } else {
            		orientationListener.disable();
            }
        }
    }
    
    /**
     * Posting to the root view's queue runs the work after the current layout pass, when sizes are
     * measured. The steps sync the color bars with the current tab's switch, place the tab
     * buttons, keep the dialog inside the window, and make sure orientation changes trigger the
     * same pass.
     */
    public final void scheduleLayout() {
        final View rootLayout = getView();
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                  updateColorBarsEnabled();
                  layoutStyleButtons();
                  clampWidthToWindow();
                  startOrientationListener();
                }
            });
        }
    }
    
    /**
     * Uses the same spacing rule as the layout listener in onCreateView. Returns without change if
     * the view or any tab button is missing.
     */
    public final void layoutStyleButtons() {
    	
       View root = getView();
       
       if (root == null)
    	   	   return;
       
       ImageView btnFace = (ImageView) root.findViewById(R.id.btn_edit_face);
       if (btnFace == null)
    	  	   return;
       
       ImageView btnBorder = (ImageView) root.findViewById(R.id.btn_edit_border);
       if (btnBorder == null)
    	   	   return;
       
       ImageView btnShadow = (ImageView) root.findViewById(R.id.btn_edit_shadow);
       if (btnShadow == null)
    	   	   return;
       
       int panelMarginTop = (root.getHeight() - App.getInstance().getResources().getDimensionPixelSize(R.dimen.t40dp) * 3) / 4;
       
       ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btnFace.getLayoutParams();
       params.topMargin = panelMarginTop;    //up
       params.bottomMargin = 0;    //down
       btnFace.setLayoutParams(params);
        
       params = (ViewGroup.MarginLayoutParams)btnBorder.getLayoutParams();
       params.topMargin = panelMarginTop;    //up
       params.bottomMargin = panelMarginTop;    //down
       btnBorder.setLayoutParams(params);
        
       params = (ViewGroup.MarginLayoutParams)btnShadow.getLayoutParams();
       params.topMargin = 0;    //up
       params.bottomMargin = panelMarginTop;    //down
       btnShadow.setLayoutParams(params);
            
    }
    
    /**
     * If the measured dialog is wider than the activity's decor view, the excess becomes the left
     * margin. For example, a 900 px dialog in an 800 px window gets a 100 px left margin, and the
     * other margins stay as they were. Any exception, such as no activity or layout params that
     * are not margin params, ends the attempt silently.
     */
    public final void clampWidthToWindow() {
       	View rootView = getView();
    
       	if (rootView == null) return;
    	
       	// try best to clamp width of dialog into main window
       	try {
	     	ViewGroup.MarginLayoutParams dialogLayout = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
	     	if (dialogLayout == null)
	     		return;
	     	
	     	int dialogWidth = rootView.getMeasuredWidth();
	     	int windowWidth = getActivity().getWindow().getDecorView().getWidth();
    	    	
	     	if(dialogWidth > windowWidth) {
	     		int deltaWidth = dialogWidth - windowWidth;
	     		dialogLayout.setMargins(deltaWidth,  dialogLayout.topMargin, dialogLayout.rightMargin, dialogLayout.bottomMargin);
	     		rootView.requestLayout();
	     	}
       } catch (Exception e) {
       }
    }
    
    /**
     * Calls after the first do nothing. Clearing the field lets startOrientationListener build a
     * new listener later.
     */
    public final void stopOrientationListener() {
    		if (orientationListener != null) {
    			orientationListener.disable();
    			orientationListener = null;
    		}
    }
    
    /**
     * Both centering actions do nothing when editCallback is missing.
     */
    public final void centerTitleHorizontally() {
    		if (editCallback != null)
    		editCallback.centerHorizontally();    
    }
    
    public final void centerTitleVertically() {
    		if (editCallback != null)
    		editCallback.centerVertically();
    }
    
    /**
     * Draws the hue bar as a 360-stop gradient, one stop per degree at full saturation and value.
     * This matches the hue seek bar's range, so progress p sits over hue p.
     */
    public final void buildHueBar() {
        int[] hueChart = new int[360];
        float step = 360.0f / hueChart.length;
        for (int i = 0; i < hueChart.length; i++) {
            hueChart[i] = Color.HSVToColor(new float[] {
                    i * step, 1.0f, 1.0f
            });
        }

        GradientDrawable colorGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hueChart);

        ColorChannel.HUE.barView.setBackground(colorGradient);
    }
    
    /**
     * Treats the progress as degrees at full saturation and value. For example, 120 gives opaque
     * green.
     */
    public final int hueToColor(int value) {
        return Color.HSVToColor(new float[] {
                value, 1.0f, 1.0f
        });
    }

    /**
     * These setters return the dialog for chaining. textStyle has to be set before onCreateView,
     * which returns an unbound layout when it is null.
     */
    public TextEditDialog withDismissListener(TouchDismissListener listener) {
    		dismissListener = listener;
    		return this;
	}
    
    public TextEditDialog withTextStyle(TextClip textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public TextEditDialog withEditCallback(TitleEditor.TitleStyleListener editCallback) {
        this.editCallback = editCallback;
        return this;
    }

    /**
     * Sends the combined Typeface style flags, for example 3 for bold plus italic.
     */
    public final void dispatchFontStyle(int fontStyle) {
        if (editCallback != null) {
            editCallback.setTypefaceStyle(fontStyle);
        }
    }
    
    public ImageView colorPreview;
    public final void notifyFontChanged(Typeface typeface, String fontName, String fontPath) {
        if (editCallback != null) {
            editCallback.setFont(typeface, fontName, fontPath);
        }
    }

    /**
     * Read once when the class loads. Together with the screen size, it chooses the spinner
     * variant in useDialogTypefacePicker.
     */
    public static final boolean featureEnabled = StorageUtils.isFeatureEnabled();
    
    /**
     * Ignores alpha and tests whether red, green and blue are equal. A gray is k × 0x010101 for
     * some k from 0 to 255, so 0x808080 (k = 128) divides evenly while 0x808081 leaves a
     * remainder. Black and white also count as gray.
     */
    public final boolean isGrayColor(int color) {
        int rgb = color & 0x00ffffff;
        if (0 == rgb % 0x00010101)
            return true;
        return false;
    }

    /**
     * Requires the TextOption views to be bound. Each button gets its own listener instance, and
     * the two screen-centering buttons share one class, told apart by the option passed in.
     */
    public final void bindStyleClickListeners() {
        TextOption.BOLD.view.setOnClickListener(new BoldClickListener());
        TextOption.ITALIC.view.setOnClickListener(new ItalicClickListener());
        TextOption.TEXT_ALIGN_LEFT.view.setOnClickListener(new AlignLeftClickListener());
        TextOption.TEXT_ALIGN_MIDDLE.view.setOnClickListener(new AlignCenterClickListener());
        TextOption.TEXT_ALIGN_RIGHT.view.setOnClickListener(new AlignRightClickListener());
        TextOption.SCREEN_ALIGN_CENTER_HORIZONTAL.view.setOnClickListener(new ScreenAlignClickListener(TextOption.SCREEN_ALIGN_CENTER_HORIZONTAL));
        TextOption.SCREEN_ALIGN_CENTER_VERTICAL.view.setOnClickListener(new ScreenAlignClickListener(TextOption.SCREEN_ALIGN_CENTER_VERTICAL));
    }
    
    /**
     * Reads the color and opacity of the part named by colorTarget, with any other value falling
     * back to the face color. It then rebuilds all three bar backdrops. selectedColor keeps the
     * real color even when colorValue had to be replaced for a gray.
     */
    public final void loadStyleColors(TextClip textStyle) {
        int color = textStyle.getFontColor();
        if (colorTarget == 1) {
            color = textStyle.getBorderColor();
        } else if (colorTarget == 2) {
            color = textStyle.getShadowColor();
        }

        // gray can't pass to color picker
        colorValue.set(isGrayColor(color) ? 0xFFFF0000 : color);

        selectedColor.set(color);
        if (colorTarget == 0) {
            opacityValue.set(textStyle.getFaceOpacity());
        } else if (colorTarget == 1) {
            opacityValue.set(textStyle.getBorderOpacity());
        } else if (colorTarget == 2) {
            opacityValue.set(textStyle.getShadowOpacity());
        }

        buildHueBar();
        buildSaturationBar(color);
        buildOpacityBar(color);
    }

    /**
     * Maps the shade bar onto HSV, starting from colorValue. Below 120, value becomes
     * progress/120, so 60 gives half brightness. Above 120, saturation becomes 2 − progress/120,
     * so 180 gives 0.5 and 240 gives 0. Exactly 120 returns colorValue's own color.
     */
    public final int indexToColor(int value) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorValue.get(), hsv);
        float normalVal = value * 1.0f / 120;
        if (value < 120) {
            hsv[2] = normalVal;
        } else if (value > 120) {
            hsv[1] = 2.0f - normalVal;
        }
        return Color.HSVToColor(hsv);
    }
   
    /**
     * Only ImageView children of the palette get the shared listener, and each needs a numeric
     * string tag for PaletteClickListener to parse.
     */
    public final void bindPaletteClicks(View root) {
        View.OnClickListener listener = new PaletteClickListener();
        ViewGroup palette = (ViewGroup) root.findViewById(R.id.text_edit_color_palette);
        for (int i = 0; i < palette.getChildCount(); ++i) {
            View child = palette.getChildAt(i);
            if (child instanceof ImageView)
                child.setOnClickListener(listener);
        }
    }

    /**
     * Scales the color's own alpha by opacity. For example, alpha 255 at 0.5 gives round(127.5) =
     * 128. The min caps results from an opacity above 1 at 255.
     */
    public final int argbWithAlpha(int color, float opacity) {
        return Color.argb(Math.min(Math.round(Color.alpha(color) * opacity), 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The single point where a color takes effect. It records the color and opacity, shows the
     * combined result in the preview, and sends the pair to the face, border or shadow setter
     * chosen by colorTarget. colorPreview has to be bound first, which onCreateView does before
     * attaching any bar listener.
     */
    public final void applyColor(int color, float opacity) {
        selectedColor.set(color);
        opacityValue.set(opacity);
        colorPreview.setImageDrawable(new ColorDrawable(argbWithAlpha(color, opacity)));
        if (editCallback != null) {
            if (colorTarget == 0) {
                editCallback.setFaceColor(color, opacity);
            } else if (colorTarget == 1) {
                editCallback.setBorderColor(color, opacity);
            } else if (colorTarget == 2) {
                editCallback.setShadow(color, opacity);
            } 

        }
    }

    /**
     * Draws the shade bar as black, then the full-strength hue, then white, matching indexToColor:
     * progress 0 is value 0, 120 is the plain hue and 240 is saturation 0.
     */
    public final void buildSaturationBar(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float[] s = {
                hsv[0], 1.0f, 0.0f
        };
        float[] m = {
                hsv[0], 1.0f, 1.0f
        };
 
        float[] e = {
                hsv[0], 0.0f, 1.0f
        };
        
        int[] chart = {
                Color.HSVToColor(s), Color.HSVToColor(m), Color.HSVToColor(e)
        };
        GradientDrawable colorGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, chart);
        ColorChannel.SATURATION_VALUE.barView.setBackground(colorGradient);

    }

    /**
     * Uses 255 stops with alpha 0 to 254 over the color's RGB, so the bar fades from clear to
     * nearly solid from left to right.
     */
    public final void buildOpacityBar(int color) {
        int[] chart = new int[255];
        for (int i = 0; i < chart.length; i++) {
            chart[i] = Color.argb(i, Color.red(color), Color.green(color), Color.blue(color));
        }
        GradientDrawable colorGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, chart);
        ColorChannel.OPACITY.barView.setBackground(colorGradient);
    }

    /**
     * Clamps opacity to 0..1 and scales it to the bar's 0..255. For example, 0.5 gives
     * round(127.5) = 128.
     */
    public final int opacityToProgress(float opacity) {
        if (opacity < 0)
            return 0;
        if (opacity > 1.0f)
            return 0xff;
        return Math.round(opacity * 0xff);
    }

    /**
     * Inverse of opacityToProgress, with clamping. 255 gives 1.0 and 128 gives about 0.502, so a
     * round trip of 0.5 comes back slightly higher.
     */
    public final float toFraction(int progress) {
        if (progress < 0)
            return 0f;
        if (progress > 0xff)
            return 1.0f;
        else return progress * 1.0f / 0xff;
    }

    /**
     * Inverse of indexToColor. A lit color with any white maps to 120 + 120 × (1 − saturation), so
     * saturation 0.5 gives 180. Otherwise a color below full value maps to 120 × value, so value
     * 0.25 gives 30. Black gives 0, white 240 and a full-strength hue 120. The 0.001 margins
     * absorb float error.
     */
    public final int saturationValueToProgress(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int result = 120;
        if (hsv[1] < (1.0f - 0.001f) && hsv[2] > 0.001f) {
            result = 120 + (int) ((120) * (1.0f - hsv[1]));
        } else if (hsv[2] < (1.0f - 0.001f)) {
            result = (int) ((120) * hsv[2]);
        }
        return result;

    }
    
    /**
     * Moves all three bars, then applies the exact pair. Each setProgress that changes a bar runs
     * its listener: hue first, which resets shade to 120, then the real shade position, then
     * opacity. The closing applyColor makes the exact input color, not the bars' approximation,
     * reach the preview and editCallback. Hue is truncated to whole degrees, so 210.7 becomes 210.
     */
    public final void updateSliders(int color, float opacity) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        ColorChannel.HUE.seekBar.setProgress((int) hsv[0]);
        int saturationValueProgress = saturationValueToProgress(color);
        
        ColorChannel.SATURATION_VALUE.seekBar.setProgress(saturationValueProgress);
        int opacityProgress = opacityToProgress(opacity);
        ColorChannel.OPACITY.seekBar.setProgress(opacityProgress);
        applyColor(color, opacity);
    }


    // Font settings
    public final boolean useDialogTypefacePicker() {
        // The dialog-style spinner is used when the static feature flag is on or the activity has
        // a large screen.
        return featureEnabled || StorageUtils.isLargeScreen(getActivity());
    }

    /**
     * Picks one of the two spinners in the layout and makes the ViewSwitcher show the matching
     * child: 1 for the dialog variant, 0 otherwise. Both choices call useDialogTypefacePicker, so
     * they agree.
     */
    public final void setupTypefacePicker(View rootView) {
        typefaceSpinner = (CustomSpinner) (useDialogTypefacePicker() ? rootView.findViewById(R.id.text_edit_dialog_typeface_pick_dialog) : rootView
                .findViewById(R.id.text_edit_dialog_typeface_pick));
        typefaceSpinner.setAdapter(new FontAdapter());
        typefaceSpinner.setOnItemSelectedListener(new TypefaceSelectListener());
        typefaceSpinner.setSpinnerEventsListener(new SpinnerEventsListener());

        ViewSwitcher switcher = (ViewSwitcher) rootView.findViewById(R.id.spinner_switcher);
        if (switcher != null)
            switcher.setDisplayedChild(useDialogTypefacePicker() ? 1 : 0);
    }

    /**
     * Selects the clip's font when its path is in the list, and sets bold and italic from the
     * style bits. It leaves exactly one alignment button selected; an unknown alignment code shows
     * left, the same as 0.
     */
    public final void applyTextStyle(TextClip text) {
        String path = text.getFontPath();
        if (path != null) {
            FontAdapter adapter = new FontAdapter();
            int position = adapter.findFontPosition(path);
            if (position >= 0 && null != typefaceSpinner)
                typefaceSpinner.setSelection(position);
        }

        int fontStyle = text.getFontStyle();
        boolean bold = (fontStyle & (Typeface.BOLD)) == (Typeface.BOLD);
        boolean italic = (fontStyle & (Typeface.ITALIC)) == (Typeface.ITALIC);

        TextOption.BOLD.view.setSelected(bold); 
        TextOption.ITALIC.view.setSelected(italic);

        switch (text.getTextAlignment()) {
        case 0:
        		TextOption.TEXT_ALIGN_LEFT.view.setSelected(true);
        		TextOption.TEXT_ALIGN_MIDDLE.view.setSelected(false);
        		TextOption.TEXT_ALIGN_RIGHT.view.setSelected(false);
            break;
        case 2:
        		TextOption.TEXT_ALIGN_LEFT.view.setSelected(false);
    			TextOption.TEXT_ALIGN_MIDDLE.view.setSelected(true);
    			TextOption.TEXT_ALIGN_RIGHT.view.setSelected(false);
            break;
        case 1:
        		TextOption.TEXT_ALIGN_LEFT.view.setSelected(false);
    			TextOption.TEXT_ALIGN_MIDDLE.view.setSelected(false);
    			TextOption.TEXT_ALIGN_RIGHT.view.setSelected(true);
            break;
          default:
        		TextOption.TEXT_ALIGN_LEFT.view.setSelected(true);
        		TextOption.TEXT_ALIGN_MIDDLE.view.setSelected(false);
        		TextOption.TEXT_ALIGN_RIGHT.view.setSelected(false);
            break;
        }

    }

    /**
     * The font most recently handed to downloadFont. It is cleared when a usable font is picked in
     * the spinner.
     */
    public FontItem currentFont = null;

    public final void onFontsUpdated() {

    }

    /**
     * Switches the row to download mode and queues a FontTask asking for the font's file. The task
     * is stored on the item as it is created, so getView shows the row as downloading;
     * FontDownloadCallback downloads the file and resets the row.
     */
    public final void downloadFont(final FontItem fontItem, final int position) {
        View rootLayout = fontItem.itemView;
        TextView txtView = (TextView) rootLayout.findViewById(R.id.material_text_item_text);
        final ProgressBar progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar_download);
        final ImageView downloadIconView = (ImageView) rootLayout.findViewById(R.id.font_download_image);
        final ImageView cancelIconView = (ImageView) rootLayout.findViewById(R.id.font_cancel_image);
        ImageView fontIconView = (ImageView) rootLayout.findViewById(R.id.font_image);
        FontTask task = fontItem.fontTask;
        // Start download font
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Switches the row to the cancel icon and an empty visible progress bar. This runs
                // through App.runOnMainThread.
                downloadIconView.setVisibility(View.INVISIBLE);
                cancelIconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }
        });
        // The request names the font by its file name without the extension, so a path ending in
        // serif.ttf asks for serif. A name with no dot gives an empty string, because lastIndexOf
        // returns −1 and the max clamps the cut to 0.
        ArrayList<String> taskList = new ArrayList<String>();
        String fileName = new File(fontItem.path).getName();
        taskList.add(fileName.substring(0, Math.max(fileName.lastIndexOf('.'), 0)));
        fontItem.downloading = true;
        currentFont = fontItem;
        NetworkManager networkManager = NetworkManager.getSecondaryInstance();
        // While fontTask is set, FontListTouchListener consumes taps on the row, so a second tap
        // cannot queue a second task for the same font.
        networkManager.addTask(fontItem.fontTask = new FontTask(networkManager, taskList, new FontDownloadCallback(this, fontItem, position)));
    }

    /**
     * Each instance copies the font list from FontManager when it is constructed, so every new
     * FontAdapter reflects the list at that moment. The last entry is drawn as the isFaqItem row.
     * selectedPosition is not a list position: it stays −1 until the first usable row is laid out,
     * then holds that row's text height in pixels for centerTextVertically.
     */
    class FontAdapter extends BaseAdapter {
        final TextEditDialog owner = TextEditDialog.this;
        public int selectedPosition = -1;
        public ArrayList<FontItem> fonts = new ArrayList<FontItem>();

        /**
         * A null item needs nothing. With a loaded typeface, a download is needed only when the
         * file is missing and the path is not the built-in marker. Without a typeface, no download
         * is needed only when the file exists and the item has an icon; every other case needs
         * one.
         */
        public final boolean needsDownload(FontItem item) {
            if (item != null) {
                boolean fileExists = (new File(item.path).exists());
                if (item.typeface != null) {
                    boolean reDownload = !(item.path.equals("__DEFAULT__") || fileExists);
                    return reDownload;
                } else if (fileExists && item.iconRes != 0) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }
        
        public FontAdapter() {
            List<FontItem> list = FontManager.getFonts();
            fonts.addAll(list);
        }

        /**
         * Returns the first font whose path matches exactly, or −1, in which case applyTextStyle
         * leaves the spinner alone.
         */
        public int findFontPosition(String path) {
            for (int i = 0; i < fonts.size(); ++i) {
                if (fonts.get(i).path.contentEquals(path))
                    return i;
            }
            return -1;
        }
        
        /**
         * Runs only once a row height is known, and only when the font's full line box is taller
         * than that height. In that case the text is top-aligned with computed top padding. For
         * example, height 70, top −50, ascent −44, descent 12 and bottom 24 give a margin of 70 −
         * 56 = 14 and padding 7 − 6 = 1.
         */
        public final void centerTextVertically(TextView tv) {
            if (selectedPosition < 0)
                return;
            Paint.FontMetrics fontMetrics = tv.getPaint().getFontMetrics();
            if (fontMetrics.bottom - fontMetrics.top > selectedPosition) {

                int margin = selectedPosition - (int) (fontMetrics.descent - fontMetrics.ascent);
                int delta = margin / 2 - (int) (fontMetrics.ascent - fontMetrics.top);

                tv.setGravity(Gravity.START | Gravity.TOP);
                tv.setPadding(tv.getPaddingLeft(), delta, 0, 0);
                tv.requestLayout();
            }
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each call
            // builds fresh views for the font.
            View rootLayout = App.getLayoutInflater().inflate(R.layout.material_text_item, null);

            final TextView rawTxt = (TextView) rootLayout.findViewById(R.id.material_text_item_text);
            final ProgressBar progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar_download);
            final ImageView downloadIconView = (ImageView) rootLayout.findViewById(R.id.font_download_image);
            final ImageView cancelIconView = (ImageView) rootLayout.findViewById(R.id.font_cancel_image);
            final ImageView fontIconView = (ImageView) rootLayout.findViewById(R.id.font_image);
            final ImageView newIconView = (ImageView) rootLayout.findViewById(R.id.font_new_image);
            ImageView faqIconView = (ImageView) rootLayout.findViewById(R.id.faq_image);

            // Set font name && font instance && download task
            boolean isFaqItem = (position == getCount() - 1);
            // The last row gets its own look: text to the right of faq_image, no left padding,
            // blue text at the t18sp size, and the icon made visible.
            if (isFaqItem) {
                RelativeLayout.LayoutParams rawTxtParam = (RelativeLayout.LayoutParams) rawTxt.getLayoutParams();
                rawTxtParam.addRule(RelativeLayout.RIGHT_OF, R.id.faq_image);
                rawTxt.setLayoutParams(rawTxtParam);
                rawTxt.setPadding(0, rawTxt.getPaddingTop(), rawTxt.getPaddingRight(), rawTxt.getPaddingBottom());
                rawTxt.setTextColor(Color.rgb(0, 153, 255));
                TextFitUtil.setTextSizeFromRes(rawTxt, R.dimen.t18sp);
                faqIconView.setVisibility(View.VISIBLE);
            }

            FontItem fontItem = fonts.get(position);
            rawTxt.setText(fontItem.name);

            // A row shows its name in its own typeface when the typeface is loaded and either the
            // file exists or the font has no icon. Otherwise it shows the font's icon image with
            // its download state.
            if (fontItem.typeface != null && ((new File(fontItem.path)).exists() || fontItem.iconRes == 0)) {
                rawTxt.setTypeface(fontItem.typeface);
                rawTxt.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                downloadIconView.setVisibility(View.INVISIBLE);
                cancelIconView.setVisibility(View.INVISIBLE);
                fontIconView.setVisibility(View.INVISIBLE);
                newIconView.setVisibility(View.INVISIBLE);
                // The first usable row laid out records its text height. Later rows reuse that
                // height directly without waiting for layout.
                if (selectedPosition < 0) {
                    if (rawTxt.getViewTreeObserver().isAlive()) {
                        rawTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                selectedPosition = rawTxt.getHeight();
                                centerTextVertically(rawTxt);
                            }
                        });
                    }
                } else {
                    centerTextVertically(rawTxt);
                }

            } else {
                rawTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rawTxt.setVisibility(View.INVISIBLE);
                fontIconView.setVisibility(View.VISIBLE);
                fontIconView.setImageDrawable(App.getAppResources().getDrawable(fontItem.iconRes));
                progressBar.setProgress(0);
                // A non-null fontTask marks a download in progress. Byte progress comes from the
                // separate downloadTask as a percentage, so 3 of 12 units gives 25.
                boolean isDownloading = (fontItem.fontTask != null);

                if (isDownloading) {
                    progressBar.setVisibility(View.VISIBLE);
                    cancelIconView.setVisibility(View.VISIBLE);
                    downloadIconView.setVisibility(View.INVISIBLE);

                    DownloadTask task = fontItem.downloadTask;

                    if (task != null) {
                        LongPair progress = task.getProgress();
                        progressBar.setProgress(progress != null ? (int) (progress.getFirst() * 100L / progress.getSecond()) : 0);
                    } else {
                        progressBar.setProgress(0);
                    }
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    cancelIconView.setVisibility(View.INVISIBLE);
                    // Idle rows show the download icon only when needsDownload reports that the
                    // font is missing.
                    if (!needsDownload(fontItem))
                        downloadIconView.setVisibility(View.INVISIBLE);
                    else
                        downloadIconView.setVisibility(View.VISIBLE);
                }

                if (fontItem.isNew) {
                    newIconView.setVisibility(View.VISIBLE);
                } else {
                    newIconView.setVisibility(View.INVISIBLE);
                }
            }

            // Each row gets its own touch listener carrying its position, so a tap on a missing
            // font can start its download.
            rootLayout.setOnTouchListener(new FontListTouchListener(isFaqItem, rootLayout, fontItem, newIconView, position));

            Log.d(logTag, "font get position = " + position);
            // Remembered so that downloadFont can update this row's icons and progress bar.
            fontItem.itemView = rootLayout;

            // The highlight appears only in the open drop-down, and only on the spinner's current
            // selection.
            if (typefaceSpinner.isDropDownShowing()) {
                rawTxt.setSelected(typefaceSpinner.getSelection() == position);
            } else {
                rawTxt.setSelected(false);
            }
         return rootLayout;
        }

        /**
         * newFontItemPos is the row position, passed on to downloadFont.
         */
        private class FontListTouchListener implements View.OnTouchListener {

            private boolean isFaqItem;
            private View rootLayout;
            private FontItem fontItem;
            private ImageView newIconView;
            private int newFontItemPos;

            public FontListTouchListener(boolean isFaqItem, View rootLayout, FontItem fontItem, ImageView newIconView, int newFontItemPos) {
                this.isFaqItem = isFaqItem;
                this.rootLayout = rootLayout;
                this.fontItem = fontItem;
                this.newIconView = newIconView;
                this.newFontItemPos = newFontItemPos;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rootLayout.setBackgroundColor(Color.LTGRAY);
                    // A row to download takes the gesture, so that its UP comes here; others leave it to the list.
                    return !isFaqItem && needsDownload(fontItem);
                case MotionEvent.ACTION_UP:
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                    // The isFaqItem row returns false so it is handled as an ordinary selection,
                    // which TypefaceSelectListener treats as the last-row case.
                    if (isFaqItem) {
                        return false;
                    }

                    // Touching a row clears its new badge, both on screen and on the font item.
                    if (newIconView.getVisibility() == View.VISIBLE) {
                        newIconView.setVisibility(View.INVISIBLE);
                        fontItem.isNew = false;                     
                    }

                    // a download of this font is already running
                    if (fontItem.fontTask != null) {
                        return true;
                    }

                    // Only fonts still needing a file start a download here. A usable font returns
                    // false so the tap can select it.
                    if (needsDownload(fontItem)) {
                        downloadFont(fontItem, newFontItemPos);
                        return true;
                    }
                    return false;
                // A cancelled gesture only removes the pressed highlight.
                case MotionEvent.ACTION_CANCEL:
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                    return false;
                default:
                    return false;
                }
            }
        }
    }

    /**
     * Leaves exactly one alignment button selected, the one passed in.
     */
    public final void selectAlignment(View newSelected) {
    		TextOption.TEXT_ALIGN_LEFT.view.setSelected(false);
    		TextOption.TEXT_ALIGN_MIDDLE.view.setSelected(false);
    		TextOption.TEXT_ALIGN_RIGHT.view.setSelected(false);
    		newSelected.setSelected(true);
    }

    public final void notifyStyleFlag(int flag) {
        if (editCallback != null)
            editCallback.setAlignment(flag);
    }

    /**
     * Starts from the clip's stored style, not from the other button's state, then sets or clears
     * one bit according to targetView's selection. With no clip, the base is 0.
     */
    public final int computeStyleFlags(View targetView, int flag) {
        int currentFlags = (textStyle != null) ? textStyle.getFontStyle() : 0;
        int newFlags;
        if (targetView.isSelected()) {
            newFlags = currentFlags | flag;
        } else {
            newFlags = currentFlags & ~flag;
        }
        return newFlags;
    }

    /**
     * Wires the tab buttons, enable switches, border size and shadow distance controls from the
     * clip's current values. Every seek bar progress and switch state is set before its listener
     * is attached, so seeding these controls sends nothing to editCallback.
     */
    public final void bindEditorControls(View root, TextClip style) {
        View faceGroup = root.findViewById(R.id.title_face_setting_group);
        View borderGroup = root.findViewById(R.id.title_border_setting_group);
        View shadowGroup = root.findViewById(R.id.title_shadow_setting_group);
        SeekBar primarySeekBar = (SeekBar) root.findViewById(R.id.text_edit_primary_color_pick);
        SeekBar secondSeekBar = (SeekBar) root.findViewById(R.id.text_edit_secondary_color_pick);
        SeekBar opacitySeekBar = (SeekBar) root.findViewById(R.id.text_edit_opacity_pick);
        ImageView btnFace = (ImageView) root.findViewById(R.id.btn_edit_face);
        ImageView btnBorder = (ImageView) root.findViewById(R.id.btn_edit_border);
        ImageView btnShadow = (ImageView) root.findViewById(R.id.btn_edit_shadow);
        SeekBar borderSizeSeekBar = (SeekBar) root.findViewById(R.id.border_size_seek_bar);
        TextView borderSizeText = (TextView) root.findViewById(R.id.border_size_Text_view);
        Switch borderEnableSwitch = (Switch) root.findViewById(R.id.border_enable_switch);
        Switch faceEnableSwitch = (Switch) root.findViewById(R.id.face_enable_switch);
        Switch shadowEnableSwitch = (Switch) root.findViewById(R.id.shadow_enable_switch);
        Switch shadowFilledSwitch = (Switch) root.findViewById(R.id.shadow_filled_switch);
        SeekBar shadowDistanceSeekBar = (SeekBar) root.findViewById(R.id.shadow_distance_seek_bar);
        TextView shadowDistanceText = (TextView) root.findViewById(R.id.shadow_distance_Text_view);
        TextView shadowDistanceLabel = (TextView) root.findViewById(R.id.text_edit_shadow_distance_label);
        TextView fillShadowLabel = (TextView) root.findViewById(R.id.text_edit_fill_shadow_label);
        TextView borderSizeLabel = (TextView) root.findViewById(R.id.text_edit_border_size_label);
        TextView colorLabel = (TextView) root.findViewById(R.id.text_edit_color_label);

        // start on the face tab
        btnFace.setSelected(true);
        // The face tab is always the one shown first here.
        faceGroup.setVisibility(View.VISIBLE);
        btnBorder.setSelected(false);
        borderGroup.setVisibility(View.INVISIBLE);
        btnShadow.setSelected(false);
        shadowGroup.setVisibility(View.INVISIBLE);

        // dimmed labels for disabled settings
        shadowDistanceLabel.setTextColor(style.isShadowEnabled() ? Color.WHITE : 0x90FFFFFF);
        // 0x90FFFFFF is white with reduced alpha. This dialog uses it for the labels of every
        // disabled part.
        fillShadowLabel.setTextColor(style.isShadowEnabled() ? Color.WHITE : 0x90FFFFFF);
        borderSizeLabel.setTextColor(style.isBorderEnabled() ? Color.WHITE : 0x90FFFFFF);
        colorLabel.setTextColor(style.isFaceEnabled() ? Color.WHITE : 0x90FFFFFF);

        btnFace.setClickable(true);
        btnFace.setOnClickListener(new FaceTabClickListener(btnFace, faceGroup, btnBorder, borderGroup, btnShadow,
                shadowGroup, secondSeekBar, style, primarySeekBar, opacitySeekBar, colorLabel));
        btnBorder.setClickable(true);
        btnBorder.setOnClickListener(new BorderTabClickListener(btnFace, faceGroup, btnBorder, borderGroup, btnShadow,
                shadowGroup, secondSeekBar, style, primarySeekBar, opacitySeekBar, borderSizeLabel, colorLabel));
        btnShadow.setClickable(true);
        btnShadow.setOnClickListener(new ShadowTabClickListener(btnFace, faceGroup, btnBorder, borderGroup, btnShadow,
                shadowGroup, secondSeekBar, style, primarySeekBar, opacitySeekBar, shadowDistanceLabel, fillShadowLabel,
                colorLabel));

        // Border width is shown in units of 0.03, truncated to one decimal, and the bar counts
        // half units. For example, width 0.045 becomes 1.5, shows "1.5" and sets progress 3.
        float borderSize = (int) (style.getBorderWidth() / 0.03f * 10.0f) / 10.0f;
        borderSizeText.setText(String.format(Locale.ENGLISH, "%.1f", borderSize));
        borderSizeSeekBar.setProgress((int) (borderSize * 2.0f));
        borderSizeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(borderSizeText));
        borderEnableSwitch.setChecked(style.isBorderEnabled());
        borderEnableSwitch.setOnCheckedChangeListener(new ToggleEffectListener(borderSizeSeekBar, secondSeekBar,
                primarySeekBar, opacitySeekBar, borderSizeLabel, colorLabel));
        borderSizeSeekBar.setEnabled(style.isBorderEnabled());

        faceEnableSwitch.setChecked(style.isFaceEnabled());
        faceEnableSwitch.setOnCheckedChangeListener(new ToggleSettingsListener(secondSeekBar, primarySeekBar,
                opacitySeekBar, colorLabel));

        shadowEnableSwitch.setChecked(style.isShadowEnabled());
        shadowEnableSwitch.setOnCheckedChangeListener(new ToggleAdvancedListener(shadowDistanceSeekBar, shadowFilledSwitch,
                secondSeekBar, primarySeekBar, opacitySeekBar, shadowDistanceLabel, fillShadowLabel, colorLabel));
        shadowDistanceSeekBar.setEnabled(style.isShadowEnabled());
        shadowFilledSwitch.setEnabled(style.isShadowEnabled());
        shadowFilledSwitch.setChecked(style.isShadowFilled());
        shadowFilledSwitch.setOnCheckedChangeListener(new CheckedChangeListener());

        // The stored distance is halved into progress and halved again for the label. For example,
        // distance 12 gives progress 6 and label "3.0"; an odd distance such as 13 also gives
        // progress 6.
        int shadowDistance = style.getShadowDistance() / 2;
        shadowDistanceText.setText(String.format(Locale.ENGLISH, "%.1f", shadowDistance / 2.0f));
        shadowDistanceSeekBar.setProgress(shadowDistance);
        shadowDistanceSeekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(shadowDistanceText));
    }

    /**
     * target is the colorTarget value this tab sets: 0 for face, 1 for border, 2 for shadow. The
     * subclasses supply only how to read that part's enable flag, color and opacity from the clip.
     */
    private abstract class ColorTabClickListener implements View.OnClickListener {
        private final int target;
        private final ImageView faceButton;
        private final View faceGroup;
        private final ImageView borderButton;
        private final View borderGroup;
        private final ImageView shadowButton;
        private final View shadowGroup;
        private final SeekBar secondSeekBar;
        private final SeekBar primarySeekBar;
        private final SeekBar opacitySeekBar;
        private final TextView colorLabel;
        final TextClip style;

        ColorTabClickListener(int target, ImageView faceButton, View faceGroup, ImageView borderButton,
                View borderGroup, ImageView shadowButton, View shadowGroup, SeekBar secondSeekBar, TextClip style,
                SeekBar primarySeekBar, SeekBar opacitySeekBar, TextView colorLabel) {
            this.target = target;
            this.faceButton = faceButton;
            this.faceGroup = faceGroup;
            this.borderButton = borderButton;
            this.borderGroup = borderGroup;
            this.shadowButton = shadowButton;
            this.shadowGroup = shadowGroup;
            this.secondSeekBar = secondSeekBar;
            this.style = style;
            this.primarySeekBar = primarySeekBar;
            this.opacitySeekBar = opacitySeekBar;
            this.colorLabel = colorLabel;
        }

        abstract boolean isTargetEnabled();

        abstract int getTargetColor();

        abstract float getTargetOpacity();

        /**
         * Shows only the target's group and button. It switches colorTarget before anything is
         * applied, so applyColor sends to the new part, and enables the bars from that part's
         * flag. Because updateSliders ends in applyColor, switching tabs resends the part's stored
         * color and opacity through editCallback.
         */
        @Override
        public void onClick(View v) {
            faceButton.setSelected(target == 0);
            faceGroup.setVisibility(target == 0 ? View.VISIBLE : View.INVISIBLE);
            borderButton.setSelected(target == 1);
            borderGroup.setVisibility(target == 1 ? View.VISIBLE : View.INVISIBLE);
            shadowButton.setSelected(target == 2);
            shadowGroup.setVisibility(target == 2 ? View.VISIBLE : View.INVISIBLE);

            colorTarget = target;

            boolean enabled = isTargetEnabled();
            primarySeekBar.setEnabled(enabled);
            secondSeekBar.setEnabled(enabled);
            opacitySeekBar.setEnabled(enabled);
            colorLabel.setTextColor(enabled ? Color.WHITE : 0x90FFFFFF);

            int color = getTargetColor();
            // gray can't pass to color picker
            colorValue.set(isGrayColor(color) ? 0xFFFF0000 : color);
            buildSaturationBar(color);
            buildOpacityBar(color);
            updateSliders(color, getTargetOpacity());
        }
    }

    private class FaceTabClickListener extends ColorTabClickListener {

        FaceTabClickListener(ImageView faceButton, View faceGroup, ImageView borderButton, View borderGroup,
                ImageView shadowButton, View shadowGroup, SeekBar secondSeekBar, TextClip style,
                SeekBar primarySeekBar, SeekBar opacitySeekBar, TextView colorLabel) {
            super(0, faceButton, faceGroup, borderButton, borderGroup, shadowButton, shadowGroup, secondSeekBar, style,
                    primarySeekBar, opacitySeekBar, colorLabel);
        }

        @Override
        boolean isTargetEnabled() {
            return style.isFaceEnabled();
        }

        @Override
        int getTargetColor() {
            return style.getFontColor();
        }

        @Override
        float getTargetOpacity() {
            return style.getFaceOpacity();
        }
    }

    /**
     * After the shared tab handling, also refreshes the dimming of the border size label.
     */
    private class BorderTabClickListener extends ColorTabClickListener {
        private final TextView borderSizeLabel;

        BorderTabClickListener(ImageView faceButton, View faceGroup, ImageView borderButton, View borderGroup,
                ImageView shadowButton, View shadowGroup, SeekBar secondSeekBar, TextClip style,
                SeekBar primarySeekBar, SeekBar opacitySeekBar, TextView borderSizeLabel, TextView colorLabel) {
            super(1, faceButton, faceGroup, borderButton, borderGroup, shadowButton, shadowGroup, secondSeekBar, style,
                    primarySeekBar, opacitySeekBar, colorLabel);
            this.borderSizeLabel = borderSizeLabel;
        }

        @Override
        boolean isTargetEnabled() {
            return style.isBorderEnabled();
        }

        @Override
        int getTargetColor() {
            return style.getBorderColor();
        }

        @Override
        float getTargetOpacity() {
            return style.getBorderOpacity();
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            borderSizeLabel.setTextColor(style.isBorderEnabled() ? Color.WHITE : 0x90FFFFFF);
        }
    }

    /**
     * After the shared tab handling, also refreshes the dimming of the shadow distance and fill
     * labels.
     */
    private class ShadowTabClickListener extends ColorTabClickListener {
        private final TextView shadowDistanceLabel;
        private final TextView fillShadowLabel;

        ShadowTabClickListener(ImageView faceButton, View faceGroup, ImageView borderButton, View borderGroup,
                ImageView shadowButton, View shadowGroup, SeekBar secondSeekBar, TextClip style,
                SeekBar primarySeekBar, SeekBar opacitySeekBar, TextView shadowDistanceLabel,
                TextView fillShadowLabel, TextView colorLabel) {
            super(2, faceButton, faceGroup, borderButton, borderGroup, shadowButton, shadowGroup, secondSeekBar, style,
                    primarySeekBar, opacitySeekBar, colorLabel);
            this.shadowDistanceLabel = shadowDistanceLabel;
            this.fillShadowLabel = fillShadowLabel;
        }

        @Override
        boolean isTargetEnabled() {
            return style.isShadowEnabled();
        }

        @Override
        int getTargetColor() {
            return style.getShadowColor();
        }

        @Override
        float getTargetOpacity() {
            return style.getShadowOpacity();
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            shadowDistanceLabel.setTextColor(style.isShadowEnabled() ? Color.WHITE : 0x90FFFFFF);
            fillShadowLabel.setTextColor(style.isShadowEnabled() ? Color.WHITE : 0x90FFFFFF);
        }
    }
    
    /**
     * Progress counts half units of border size. For example, progress 3 shows 1.5 and sends width
     * 1.5 × 0.03 = 0.045, the inverse of the seeding in bindEditorControls.
     */
    private class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
        private TextView textView;

        VolumeSeekListener(TextView page) {
            super();
            textView = page;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float borderSize = progress / 2.0f;
            textView.setText(String.format(Locale.ENGLISH, "%.1f", borderSize));
            if (editCallback != null)
                editCallback.setBorderWidth(borderSize * 0.03f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    /**
     * Passes the filled-shadow switch state straight to editCallback.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (editCallback != null) {
                editCallback.setShadowFilled(isChecked);
            }
        }
    }

    /**
     * Progress is half the stored shadow distance, and the label shows half the progress. For
     * example, progress 6 shows 3.0 and sends distance 12.
     */
    private class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
        private TextView textView;

        SeekBarLabelListener(TextView page) {
            super();
            textView = page;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            textView.setText(String.format(Locale.ENGLISH, "%.1f", progress / 2.0f));

            if (editCallback != null)
                editCallback.setShadowDistance(progress * 2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    private class ToggleEffectListener implements Switch.OnCheckedChangeListener {
         SeekBar sizeSeekBar, secondSeekBar,primarySeekBar,opacitySeekBar;
         TextView sizeLabel, colorLabel;
        
        public ToggleEffectListener(SeekBar sizeSeekBar, SeekBar secondSeekBar,SeekBar primarySeekBar,SeekBar opacitySeekBar,TextView sizeLabel, TextView colorLabel) {
            this.sizeSeekBar = sizeSeekBar;
            this.secondSeekBar = secondSeekBar;
            this.primarySeekBar = primarySeekBar;
            this.opacitySeekBar = opacitySeekBar;
            this.sizeLabel = sizeLabel;
            this.colorLabel = colorLabel;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// The border size bar and its label follow the switch whichever tab is shown.
        		sizeSeekBar.setEnabled(isChecked);
        		sizeLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
        		// color bars follow the switch only while the border tab is shown
        		if (colorTarget == 1) {
        			secondSeekBar.setEnabled(isChecked);
        			primarySeekBar.setEnabled(isChecked);
        			opacitySeekBar.setEnabled(isChecked);
        			colorLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
        		}
                
        		if (editCallback != null)
        			editCallback.setBorderEnabled(isChecked);
        }
    }
    
    private class ToggleAdvancedListener implements Switch.OnCheckedChangeListener {
        SeekBar distanceSeekBar, secondSeekBar,primarySeekBar,opacitySeekBar;
        Switch filledSwitch;
        TextView distanceLabel, fillLabel, colorLabel;
       
       public ToggleAdvancedListener(SeekBar distanceSeekBar,Switch filledSwitch,SeekBar secondSeekBar,SeekBar primarySeekBar,SeekBar opacitySeekBar,TextView distanceLabel, TextView fillLabel,TextView colorLabel) {
           this.distanceSeekBar = distanceSeekBar;
           this.filledSwitch = filledSwitch;
           this.secondSeekBar = secondSeekBar;
           this.primarySeekBar = primarySeekBar;
           this.opacitySeekBar = opacitySeekBar;
           this.distanceLabel = distanceLabel;
           this.fillLabel = fillLabel;
           this.colorLabel = colorLabel;
       }

       @Override
       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       		// The distance bar, the fill switch and their labels follow the shadow switch
       		// whichever tab is shown.
       		distanceSeekBar.setEnabled(isChecked);
       		filledSwitch.setEnabled(isChecked);
       		distanceLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
       		fillLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
       		// color bars follow the switch only while the shadow tab is shown
       		if (colorTarget == 2) {
       			secondSeekBar.setEnabled(isChecked);
       			primarySeekBar.setEnabled(isChecked);
       			opacitySeekBar.setEnabled(isChecked);
       			colorLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
       		}
               
       		if (editCallback != null)
       			editCallback.setShadowEnabled(isChecked);
       }
   }
    
    /**
     * The face switch has no controls of its own besides the shared color bars, so it only touches
     * them while the face tab is shown.
     */
    private class ToggleSettingsListener implements Switch.OnCheckedChangeListener {
        SeekBar secondSeekBar, primarySeekBar, opacitySeekBar;
        TextView colorLabel;

        public ToggleSettingsListener(SeekBar secondSeekBar, SeekBar primarySeekBar, SeekBar opacitySeekBar, TextView colorLabel) {
            this.secondSeekBar = secondSeekBar;
            this.primarySeekBar = primarySeekBar;
            this.opacitySeekBar = opacitySeekBar;
            this.colorLabel = colorLabel;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // color bars follow the switch only while the face tab is shown
            if (colorTarget == 0) {
                secondSeekBar.setEnabled(isChecked);
                primarySeekBar.setEnabled(isChecked);
                opacitySeekBar.setEnabled(isChecked);
                colorLabel.setTextColor(isChecked ? Color.WHITE : 0x90FFFFFF);
            }
            if (editCallback != null) {
                editCallback.setFaceEnabled(isChecked);
            }
        }
    }


    /**
     * Static accessors give code that holds only a dialog reference access to its fields.
     * setColorTarget changes which part receives colors, but it does not rebuild the bars or
     * reposition the sliders.
     */
    public static TitleEditor.TitleStyleListener getEditCallback(TextEditDialog dialog) {
        return dialog.editCallback;
    }

    public static TextClip getTextStyle(TextEditDialog dialog) {
        return dialog.textStyle;
    }

    public static void setColorTarget(TextEditDialog dialog, int colorTarget) {
        dialog.colorTarget = colorTarget;
    }

    public static TouchDismissListener getDismissListener(TextEditDialog dialog) {
        return dialog.dismissListener;
    }
}
