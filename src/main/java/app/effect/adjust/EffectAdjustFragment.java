/*
 * Builds and drives an effect adjustment panel for the effect supplied by the host activity's
 * EffectProvider. onAttach fetches the provider. onCreateView then stores rootView and calls
 * setupView, which creates a widget for each adjustable parameter in widgetContainer and tags it
 * with category/name/parameter, so syncWidgetValue, restoreDefaultValues, compareWithOriginal and
 * linkParamPairs can find it again. For color adjustment it adds PRESET, ADJUSTMENT and
 * TEMPERATURE modes and a horizontal preset list built from built-in groups plus purchased packs
 * read from JSON files on disk; applying a preset records its script location and forwards it to
 * EditorActivity. For chroma key it drives a ViewSwitcher that swaps in an original preview for
 * picking a color, tracked in pickedColor, pickX and pickY. setEffect and setViewSwitcher must be
 * called before the view is created, or the preset list and chroma key views are not set up.
 */
package app.effect.adjust;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.iab.Inventory;
import app.core.ActionPreferences;
import app.network.LocaleUtils;
import app.effect.model.ColorPresetItem;
import app.ui.colorpreset.ColorPresetAdapter;
import app.ui.colorpreset.ColorPresetGroupItem;
import app.ui.colorpreset.ColorPresetItem2;
import app.ui.colorpreset.DividerItem;
import app.iap.IapManager;
import app.effects.loader.EffectManager;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.IntParam;
import ad.facebook.RewardedVideoRegistry;
import app.diagnostics.StringUtils;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.fxadjust.ColorPickerWidgetView;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;
import com.torletro.powerdirector.widget.fxadjust.PositionWidgetView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the widgets' ValueCallback, so onValueChanged receives their height changes, and as the
 * preset adapter's click and long-click listener. Most state is kept in public fields and is also
 * exposed through the static accessors at the end, for the helper listener and runnable classes it
 * constructs with itself as argument.
 */
public class EffectAdjustFragment extends Fragment implements ParamWidgetBase.ValueCallback, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Log tag passed to Log.e in readJsonFile, loadPackInfo and buildParamWidgets.
     */
    public static final String TAG = "A";

    /**
     * Held here and reached through getToast/setToast and getTimer/setTimer, so helper classes
     * given this fragment can read and replace the same toast and countdown timer.
     */
    public Toast toast = null;
    public CountDownTimer timer = null;

    /**
     * Passes show and the hint text to a ToastRunnable, which App runs on the main thread. show is
     * true when compareWithOriginal switches to defaults and false when it restores. A hint equal
     * to the MEDIA_ERROR_UNKNOWN text counts as absent, and then nothing is posted.
     */
    public final void showCompareToast(boolean show) {
        String hintBtn = App.getStringRes(R.string.compare_applied_effects_with_original);
        // Don't show tooltip if missing string.
        if (App.getStringRes(R.string.MEDIA_ERROR_UNKNOWN).compareTo(hintBtn) == 0) {
            return;
        }

        App.runOnMainThread(new ToastRunnable(this, show, hintBtn));
    }

    /**
     * Which control set is active. It stays NONE until updateModeSelection runs with all three
     * mode buttons present; setupView's color adjustment branch does this by selecting PRESET.
     * NONE leaves widget visibility untouched in updateWidgetVisibility.
     */
    public enum AdjustMode {
        NONE,
        PRESET,
        ADJUSTMENT,
        TEMPERATURE
    }

    /**
     * Callback for a picked preset item; the instance kept in presetListener is handed to the
     * ColorPresetAdapter in setupPresetList.
     */
    public interface PresetListener {
        void onPresetPicked(ColorPresetItem2 item);
    }

    /**
     * Source of the effects this panel edits. The active effect decides which widgets setupView
     * builds, and for color adjustment the primary and secondary effects add more widgets. As a
     * ParamListener it is also set as each widget's callback and as the position widget's value
     * listener.
     */
    public interface EffectProvider extends ParamListener {

        Effect getActiveEffect();

        Effect getSecondaryEffect();

        Effect getPrimaryEffect();
    }

    /**
     * The host activity must implement this; onAttach casts the activity to it and throws
     * otherwise.
     */
    public interface ProviderHost {
        EffectProvider getEffectProvider();
    }

    /**
     * Copies of parameter values taken when compareWithOriginal shows defaults, keyed by parameter
     * name only, across the active, primary and secondary effects. They are read back when the
     * comparison ends.
     */
    public HashMap<String, GlfxParam> savedValues = new HashMap<>();

    /**
     * Clip being edited, set by setEffect. setupPresetList builds a preset list only for a Clip or
     * a non-sticker MediaClip2, and onResume casts it to Clip unless it is a MediaClip2.
     */
    public MediaClip effect;
    public EffectProvider provider;
    public EffectAdjustView effectAdjustView = null;
    public ViewSwitcher viewSwitcher;
    public ImageView originalPreview = null;
    /**
     * Running totals of the dy values passed to scrollColorAdj and scrollWhiteBalance; the layout
     * methods compare them with the scroll view height to space the widgets.
     */
    public int colorAdjScroll = 0;
    public int whiteBalanceScroll = 0;
    public int adjustOffset = 0;

    public ImageView colorAdjButton;
    public ImageView whiteBalanceButton;
    public ImageView colorStrawButton = null;
    public ImageView colorPresetButton;
    public ColorPickerWidgetView colorPicker = null;
    public NumberWidgetView primarySlider = null;
    public NumberWidgetView secondarySlider = null;
    public ImageView strawPreview = null;
    public TextView parameterName = null;
    public View presetLayout;
    public ViewGroup widgetContainer;
    public View rootView;
    public RecyclerView presetList;
    /**
     * True while the ViewSwitcher shows the original preview, child 1, for straw picking;
     * toggleStrawModeState flips it and restoreChromaKeyWidget resets it to false.
     */
    public boolean showingOriginal = false;
    /**
     * Lets addStrawPreview position the straw icon only on its first call; later positioning comes
     * from restoreDefaults calling layoutStrawPreview.
     */
    public boolean needsLayout = true;
    /**
     * -1 means nothing picked. toggleStrawModeState compares pickX and pickY with -1 to decide
     * whether leaving straw mode applies pickedColor, and restoreDefaults sets both back to -1.
     */
    public int pickedColor = -1;
    public int pickX = -1;
    public int pickY = -1;
    /**
     * Script location of the preset last applied, null for non-premium ones; selectPreset prefers
     * it to the effect's own location when finding the preset to highlight.
     */
    public String scriptLocation;
    public ColorPresetItem selectedPreset;
    public ColorPresetAdapter presetAdapter;
    public boolean presetLoaded = false;
    public AdjustMode mode = AdjustMode.NONE;
    /**
     * Sum of every heightDelta onValueChanged has received, used as the current content height of
     * the widget container.
     */
    public int accumulatedScroll = 0;

    /**
     * Orders presets case-insensitively by the first separator-delimited segment of their preset
     * name, and by caption when those segments are equal. Example: a/x captioned Zed and a/y
     * captioned apple sort apple before Zed, and both come before b/z.
     */
    private class PackComparator implements Comparator<ColorPresetItem> {
        @Override
        public int compare(ColorPresetItem left, ColorPresetItem right) {
            String[] parts1 = left.getPresetName().split(File.separator);
            String[] parts2 = right.getPresetName().split(File.separator);

            // Group same pack and sort by name.
            if (parts1[0].equals(parts2[0])) {
                return ( left.getCaption().compareToIgnoreCase(right.getCaption()) );
            } else {
                return ( parts1[0].compareToIgnoreCase(parts2[0]) );
            }
        }
    }

    /**
     * Same ordering as PackComparator, applied to each group's header preset so addPackPresets can
     * sort whole pack groups.
     */
    private class PackGroupComparator implements Comparator<ColorPresetGroupItem> {
        @Override
        public int compare(ColorPresetGroupItem left, ColorPresetGroupItem right) {
            String[] parts1 = left.getPreset().getPresetName().split(File.separator);
            String[] parts2 =  right.getPreset().getPresetName().split(File.separator);

            // Group same pack and sort by name.
            if (parts1[0].equals(parts2[0])) {
                return ( left.getPreset().getCaption().compareToIgnoreCase(right.getPreset().getCaption()) );
            } else {
                return ( parts1[0].compareToIgnoreCase(parts2[0]) );
            }
        }
    }
    /**
     * Created with the fragment and kept for its whole life: the listener goes to the
     * ColorPresetAdapter and the comparators are used by addPackPresets.
     */
    public PresetListener presetListener = new EffectPickListener(this);
    public PackComparator packComparator = new PackComparator();
    public PackGroupComparator packGroupComparator = new PackGroupComparator();

    /**
     * Runs before onCreateView, so provider is already set when setupView checks it. A host that
     * does not implement ProviderHost gets a ClassCastException naming the activity and the
     * required interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.provider = ((ProviderHost) activity).getEffectProvider();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement " + ProviderHost.class.getSimpleName());
        }
    }

    public static void logFormat(String fmt, Object... args) {
    }

    /**
     * rootView is stored before setupView runs, because setupColorAdjViews and the layout methods
     * read this.rootView rather than their argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_effect_adjust, container, false);
        setupView(rootView);
        return rootView;
    }

    /**
     * Once rootView is null, syncWidgetValue, restoreDefaultValues and onValueChanged return
     * early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Drops the provider and the mode buttons, so updateModeSelection returns without changing
     * mode from then on. It also removes the straw icon from the original-preview layout if one
     * was added.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        provider = null;
        this.colorAdjButton = null;
        this.colorPresetButton = null;
        this.whiteBalanceButton = null;
        this.selectedPreset = null;
        removeStrawPreview();
    }

    /**
     * Re-highlights the clip's current color preset each time the fragment resumes; selectEffect
     * does nothing while presetAdapter is null, which is the case when setupPresetList built no
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (effect instanceof MediaClip2) {
            return;
        }
        // Select current preset
        this.selectEffect(((Clip) effect).getColorPreset());
    }

    public final boolean isAdjustmentMode() {
        return (mode == AdjustMode.ADJUSTMENT);
    }

    public final boolean isTemperatureMode() {
        return (mode == AdjustMode.TEMPERATURE);
    }

    public final boolean isPresetMode() {
        return (mode == AdjustMode.PRESET);
    }

    /**
     * Records the new mode and marks only the matching button selected. All three buttons are
     * required; if any is missing, both the mode and the button states stay as they were.
     */
    public final void updateModeSelection(AdjustMode newMode) {
        if (null == colorAdjButton) {
            return;
        }
        if (null == colorPresetButton) {
            return;
        }
        if (null == whiteBalanceButton) {
            return;
        }

        mode = newMode;

        colorAdjButton.setSelected(isAdjustmentMode());
        colorPresetButton.setSelected(isPresetMode());
        whiteBalanceButton.setSelected(isTemperatureMode());
    }

    /**
     * Shows or hides each parameter widget by the label buildParamWidgets gave its parameter.
     * ADJUSTMENT shows ColorAdj and Hue, TEMPERATURE shows WhiteBalance and Sharpness, PRESET
     * hides all, and NONE changes nothing. Widgets labelled otherwise, such as SkinSmooth, are
     * hidden in both adjustment modes, and children that are not ParamWidgetBase are skipped.
     */
    public final void updateWidgetVisibility(AdjustMode newMode) {
        if (null == widgetContainer) {
            return;
        }

        for (int ii = 0; ii < widgetContainer.getChildCount(); ++ii) {
            View childView = widgetContainer.getChildAt(ii);
            if (childView instanceof ParamWidgetBase) {
                ParamWidgetBase widget = (ParamWidgetBase) childView;

                if (newMode == AdjustMode.PRESET) {
                    // Hide everything in preset mode.
                    widget.setVisibility(View.GONE);
                } else if (newMode == AdjustMode.ADJUSTMENT) {
                    String label = widget.getParam().getLabel();
                    if ("ColorAdj".equals(label) || "Hue".equals(label)) {
                        widget.setVisibility(View.VISIBLE);
                    } else {
                        widget.setVisibility(View.GONE);
                    }
                } else if (newMode == AdjustMode.TEMPERATURE) {
                    String label = widget.getParam().getLabel();
                    if ("WhiteBalance".equals(label) || "Sharpness".equals(label)) {
                        widget.setVisibility(View.VISIBLE);
                    } else {
                        widget.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Every child of widgetContainer is cast to ParamWidgetBase, so only such widgets may be
     * added to it.
     */
    public final void layoutColorAdjItems() {
        if (null == widgetContainer) {
            return;
        }

        // Widgets are picked by the effect getAdjustment returns rather than by label, keeping
        // only color adjustment and hue ones.
        final ArrayList<ParamWidgetBase> items = new ArrayList<>();

        for (int ii = 0; ii < widgetContainer.getChildCount(); ++ii) {
            ParamWidgetBase child = (ParamWidgetBase) widgetContainer.getChildAt(ii);
            Effect effect = child.getAdjustment();
            if (effect != null && (effect.isColorAdj() || effect.isHue())) {
                items.add(child);
            }
        }

        // The scroll view height is the space the widgets are spread across.
        View view = rootView.findViewById(R.id.scroll_view);
        int currentHeight = view.getHeight();
        // While less than one view height has been scrolled, the leftover height is split into
        // items.size()+1 gaps that become top padding. Example: height 600, colorAdjScroll 200,
        // container padding 20 and 3 widgets give (600-200-20)/4 = 95 px above each.
        if (colorAdjScroll < currentHeight) {
            int separatorIndex;
            int childPadding = (currentHeight - colorAdjScroll - (widgetContainer.getPaddingTop() + widgetContainer.getPaddingBottom())) / (items.size() + 1);
            for (separatorIndex = 0; separatorIndex < items.size(); ++separatorIndex) {
                ParamWidgetBase item2 = items.get(separatorIndex);
                item2.setPadding(item2.getPaddingLeft(), childPadding, item2.getPaddingRight(), item2.getPaddingBottom());
                if (!this.isAdjustmentMode()) {
                    item2.setVisibility(View.GONE);
                }
            }
        } else if (colorAdjScroll >= currentHeight) {
            int itemHeight = items.get(0).getHeight();
            int numberOfShowedItems = (colorAdjScroll - currentHeight) / itemHeight;
            if (numberOfShowedItems == 0) {
                numberOfShowedItems = 1;
            }
            int n = items.size() - numberOfShowedItems;
            int childPadding = (int) ((currentHeight - itemHeight * (n - 0.25d)) / (n * 2 - 1));
            for (int separatorIndex = 0; separatorIndex < items.size(); ++separatorIndex) {
                ParamWidgetBase item2 = items.get(separatorIndex);
                item2.setPadding(item2.getPaddingLeft(), childPadding, item2.getPaddingRight(), childPadding);
                if (!this.isAdjustmentMode()) {
                    item2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies the same top-padding split as the first branch of layoutColorAdjItems, to the white
     * balance and sharpness widgets. Once whiteBalanceScroll reaches the scroll view height no
     * padding changes. Widgets are hidden unless the mode is TEMPERATURE.
     */
    public final void layoutWhiteBalanceItems() {
        if (null == widgetContainer) {
            return;
        }

        final ArrayList<ParamWidgetBase> items = new ArrayList<>();

        for (int ii = 0; ii < widgetContainer.getChildCount(); ++ii) {
            ParamWidgetBase child = (ParamWidgetBase) widgetContainer.getChildAt(ii);
            Effect effect = child.getAdjustment();
            if (effect != null && (effect.isWhiteBalance() || effect.isSharpness())) {
                items.add(child);
            }
        }

        int currentHeight = rootView.findViewById(R.id.scroll_view).getHeight();
        if (whiteBalanceScroll < currentHeight) {
            int padding = (currentHeight - whiteBalanceScroll - (widgetContainer.getPaddingTop() + widgetContainer.getPaddingBottom())) / (items.size() + 1);
            for (int ii = 0; ii < items.size(); ++ii) {
                ParamWidgetBase widget = items.get(ii);
                widget.setPadding(widget.getPaddingLeft(), padding, widget.getPaddingRight(), widget.getPaddingBottom());
                if (!isTemperatureMode()) {
                    widget.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Puts the straw icon's left edge on the switcher's horizontal centre and its bottom edge on
     * the vertical centre, since the top margin subtracts the icon height. Example: a 400x300
     * switcher and a 25 px tall icon give left margin 200 and top margin 125. Rotation is reset to
     * 0.
     */
    public final void layoutStrawPreview() {
        if (null == viewSwitcher) {
            return;
        }
        if (null == strawPreview) {
            return;
        }
        ViewGroup.MarginLayoutParams previewParams = (ViewGroup.MarginLayoutParams) strawPreview.getLayoutParams();
        if (null == previewParams) {
            return;
        }

        int previewX = viewSwitcher.getWidth() / 2;
        int previewY = viewSwitcher.getHeight() / 2;

        previewParams.leftMargin = previewX;
        previewParams.topMargin = previewY - previewParams.height;
        strawPreview.setLayoutParams(previewParams);
        strawPreview.setRotation(0f);
    }

    /**
     * Adds dy to the running total and re-spaces the color adjustment widgets at once;
     * scrollWhiteBalance does the same for its widgets.
     */
    public final void scrollColorAdj(int dy) {
        colorAdjScroll += dy;
        layoutColorAdjItems();
    }

    public final void scrollWhiteBalance(int dy) {
        whiteBalanceScroll += dy;
        layoutWhiteBalanceItems();
    }

    /**
     * When provider is null nothing is set up, not even the touch consumer. A
     * ChromaKeyLayoutListener is registered on widgetContainer's view tree. Color adjustment gets
     * three mode buttons and starts in PRESET mode with the preset layout shown. Chroma key needs
     * viewSwitcher already set through setViewSwitcher for its preview views. Widgets are built
     * for any non-null active effect.
     */
    public final void setupView(View rootView) {
        if (null == provider) {
            return;
        }

        widgetContainer = (ViewGroup) rootView.findViewById(R.id.ea_widget_container);

        if (null != widgetContainer && widgetContainer.getViewTreeObserver().isAlive()) {
            widgetContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ChromaKeyLayoutListener(this));
        }

        presetLayout = rootView.findViewById(R.id.color_preset_layout);

        Effect currentEffect = provider.getActiveEffect();
        if (currentEffect != null) {
            if (currentEffect.isColorAdj()) {
                setupColorAdjButton(rootView);
                setupPresetButton(rootView);
                setupWhiteBalanceButton(rootView);
                updateModeSelection(AdjustMode.PRESET);
                presetLayout.setVisibility(View.VISIBLE);
            } else if (currentEffect.isChromaKey()) {
                setupEffectAdjustView();
                setupOriginalPreview();
                addStrawPreview();
            }

            setupColorAdjViews(rootView);
        }

        // Add touch consumer.
        rootView.setOnTouchListener(new TouchConsumer(this));

        // Shows the new-preset badge from the stored action flag whatever the effect type.
        setupNewPresetButton(rootView);
    }

    /**
     * Looks the layout up through viewSwitcher, so viewSwitcher must still be set whenever
     * strawPreview is non-null; the strawPreview field keeps its reference after removal.
     */
    public final void removeStrawPreview() {
        // Remove "straw preview" view from parent.
        if (null != strawPreview) {
            RelativeLayout previewLayout = (RelativeLayout) viewSwitcher.findViewById(R.id.original_preview_layout);
            if (null != previewLayout) {
                previewLayout.removeView(strawPreview);
            }
        }
    }

    /**
     * Creates the straw icon, sized from two dimension resources, and adds it to the
     * original-preview layout inside the ViewSwitcher; without a viewSwitcher nothing happens.
     */
    public final void addStrawPreview() {
        // Add "straw preview" image icon to parent.
        if (null != viewSwitcher) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t20dp);
            params.height = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t25dp);
            strawPreview = new ImageView(App.getAppContext());
            strawPreview.setLayoutParams(params);
            strawPreview.setImageResource(R.drawable.color_straw_img);
            RelativeLayout previewLayout = (RelativeLayout) viewSwitcher.findViewById(R.id.original_preview_layout);
            if (null != previewLayout) {
                previewLayout.addView(strawPreview);
            }
            if (needsLayout) {
                layoutStrawPreview();
                needsLayout = false;
            }
        }
    }

    /**
     * Binds the title shown with the straw button, starts it with the same toggle-on text that
     * toggleStrawModeState and restoreChromaKeyWidget switch back to, and registers a
     * PreviewLayoutListener on its view tree.
     */
    public final void setupParameterName(View v) {
        parameterName = (TextView) v.findViewById(R.id.ea_widget_parameter_name);
        if (null == parameterName) {
            return;
        }
        parameterName.setText(App.getAppContext().getString(R.string.toggle_on_color_straw_icon_title));
        if (parameterName.getViewTreeObserver().isAlive()) {
            parameterName.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this));
        }
    }

    /**
     * Binds the straw toggle in its unselected image, with taps handled by a ResetClickListener;
     * toggleStrawModeState later swaps the image between the _n and _s drawables.
     */
    public final void setupStrawButton(View view) {
        colorStrawButton = (ImageView) view.findViewById(R.id.color_straw_icon);
        if (null != colorStrawButton) {
            colorStrawButton.setImageResource(R.drawable.btn_chroma_key_n);
            colorStrawButton.setOnClickListener(new ResetClickListener(this));
        }
    }

    /**
     * A null item is never the get-more entry; otherwise the entry is recognised only by its
     * caption matching the btn_get_more string.
     */
    public final boolean isGetMoreButton(ColorPresetItem currentItem) {
        if (null == currentItem) {
            return false;
        }
        return App.getInstance().getString(R.string.btn_get_more).equals(currentItem.getCaption());
    }

    /**
     * Joins the pack folder with the JSON's thumbnail entry; getString throws JSONException when
     * the key is missing, which loadPackInfo catches.
     */
    public final String readThumbnailPath(File packFolder, JSONObject jObject) throws JSONException {
        if (null == jObject) {
            return null;
        }

        return packFolder.toString() + File.separator + jObject.getString("thumbnail");
    }

    /**
     * Uses the name stored under the device's legacy language code and falls back to the enu entry
     * when that code is absent, so a name object holding only enu returns that entry for any
     * language. A missing name object or enu entry throws JSONException.
     */
    public final String readPresetName(JSONObject jObject) throws JSONException {
        if (null == jObject) {
            return null;
        }

        JSONObject nameObject = jObject.getJSONObject("name");
        String lang = LocaleUtils.getLegacyLanguageCode();
        if (!nameObject.has(lang)) {
            lang = "enu";
        }

        return nameObject.getString(lang);
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset before
     * parsing. Any mapping, decoding or parse error is logged and turned into null, while an
     * IOException from opening or closing the stream still reaches the caller.
     */
    public final JSONObject readJsonFile(File packFile) throws IOException {
        FileInputStream stream = new FileInputStream(packFile);
        try {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String jsonStr = Charset.defaultCharset().decode(bb).toString();
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
            stream.close();
        }
    }

    /**
     * Reads packFile inside presetsFolder and turns it into a preset of the private_ ColorPreset1
     * effect at tier 4. Its script location is the folder's group/pack path, and its thumbnail
     * path lies inside the same folder. A missing file, unparsable JSON or any exception while
     * building returns null, so callers skip the pack.
     */
    public final ColorPresetItem loadPackInfo(File presetsFolder, String packFile) {
        File packFile2 = new File(presetsFolder.toString() + File.separator + packFile);
        if (packFile2.exists()) {
            try {
                JSONObject jObject = readJsonFile(packFile2);
                // Gets names from json file
                if (null == jObject) {
                    return null;
                }
                return createPresetWithScript(
                        "private_",
                        "ColorPreset1",
                        readPresetName(jObject),
                        readThumbnailPath(presetsFolder, jObject),
                        getPackPath(packFile2),
                        R.drawable.icon_editor_main_color_p,
                        4
                );
            } catch (Exception e) {
                // bad pack file
                Log.e(TAG, e.toString());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Decides by the folder's purchase.id file. A null or missing folder is locked and a folder
     * without the file is free. Otherwise the file's bytes, decoded with the default charset, form
     * an ID unlocked by a purchase in inventory, an active subscription or a rewarded video. A
     * read or close error counts as locked, and the host activity must be an EditorActivity.
     */
    public final boolean isPackPurchased(File packFolder, boolean subscribed, Inventory inventory) {
        if (packFolder == null || !packFolder.exists()) {
            return false;
        }

        File idFile = new File(packFolder.toString() + File.separator + "purchase.id");

        if (!idFile.exists()) {
            return true;
        }

        byte[] id = new byte[(int) idFile.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(idFile);

            //read file into bytes[]
            while(fis.read(id) > 0)
            {}

        } catch(IOException e) {
            return false;
        }  finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    return false;
                }
            }
        }

        String fileName = new String(id);
        EditorActivity activity = (EditorActivity) getActivity();
        return (
                activity.isPurchased(fileName, inventory) ||
                        subscribed ||
                        RewardedVideoRegistry.isRewarded(fileName)
        );
    }

    // Relative "pack/preset" path of a preset file.
    public final String getPackPath(File packFile) {
        // Takes the two folder names above the file: /data/presets/grp/pk/effects.json gives
        // grp/pk. A path that splits into fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = packFile.toString().split(File.separator);
        return parts[parts.length - 3] + File.separator + parts[parts.length - 2];
    }

    /**
     * Built-in preset: the effect is looked up by provider and name, the caption comes from a
     * string resource, the third argument is false and there is no thumbnail or pack path.
     */
    public final ColorPresetItem createPreset(String provider, String name, int caption, int icon, int tier) {
        return new ColorPresetItem(
                EffectManager.getEffect(provider, name),
                App.getStringRes(caption),
                false,
                null,
                null,
                icon,
                tier
            );
    }

    /**
     * Downloaded-pack preset: sets the pack path as the effect's script location before wrapping
     * it with the given caption and thumbnail, and passes true where createPreset passes false.
     */
    public final ColorPresetItem createPresetWithScript(String provider, String name, String caption, String thumbnail, String pack, int icon, int tier) {
        Effect effect = EffectManager.getEffect(provider, name);
        effect.setScriptLocation(pack);

        return new ColorPresetItem(
                effect,
                caption,
                true,
                thumbnail,
                pack,
                icon,
                tier
        );
    }

    /**
     * Appends the get-more item at index 0 and the original item at index 1, the index
     * restoreDefaults applies from the adapter, then four groups. Each group header is a
     * ColorPresetItem with no effect, followed by its presets; the last argument of each
     * createPreset call is the tier given to ColorPresetItem.
     */
    public final void addBuiltInPresets(List<AbstractFlexibleItem<? extends FlexibleViewHolder>> intlList) {
        intlList.add(new ColorPresetItem2(ColorPresetItem.createGetMoreItem()));
        intlList.add(new ColorPresetItem2(ColorPresetItem.createOriginalItem(R.drawable.colorpreset_artistic)));

        {
            ColorPresetGroupItem group = new ColorPresetGroupItem(new ColorPresetItem(null,
                    App.getStringRes(R.string.ColorPreset_Artistic), false, null,
                    "ColorPreset_Artistic", R.drawable.colorpreset_artistic_orchid, 1));

            // Artistic
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Orchid", R.string.ColorPreset_Artistic_Orchid, R.drawable.colorpreset_artistic_orchid, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Newage", R.string.ColorPreset_Artistic_Newage, R.drawable.colorpreset_artistic_newage, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Crescent", R.string.ColorPreset_Artistic_Crescent, R.drawable.colorpreset_artistic_crescent, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Gloom", R.string.ColorPreset_Artistic_Gloom, R.drawable.colorpreset_artistic_gloom, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Hippie", R.string.ColorPreset_Artistic_Hippie, R.drawable.colorpreset_artistic_hippie, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Coffee", R.string.ColorPreset_Artistic_Coffee, R.drawable.colorpreset_artistic_coffee, 1)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Nostalgia", R.string.ColorPreset_Artistic_Nostalgia, R.drawable.colorpreset_artistic_nostalgia, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Modern", R.string.ColorPreset_Artistic_Modern, R.drawable.colorpreset_artistic_modern, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Matrix", R.string.ColorPreset_Artistic_Matrix, R.drawable.colorpreset_artistic_matrix, 2)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Memory", R.string.ColorPreset_Artistic_Memory, R.drawable.colorpreset_artistic_memory, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Noir", R.string.ColorPreset_Artistic_Noir, R.drawable.colorpreset_artistic_noir, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Artistic_Ochre", R.string.ColorPreset_Artistic_Ochre, R.drawable.colorpreset_artistic_ochre, 3)));

            // Every group ends with a divider carrying its header caption; addPackPresets closes
            // pack groups the same way.
            group.addSubItem(new DividerItem(group.getPreset().getCaption()));

            intlList.add(group);
        }

        {
            ColorPresetGroupItem group = new ColorPresetGroupItem(new ColorPresetItem(null,
                    App.getStringRes(R.string.ColorPreset_Portrait), false, null,
                    "ColorPreset_Artistic", R.drawable.colorpreset_portrait_candy, 1));

            // Portrait
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Candy", R.string.ColorPreset_Portrait_Candy, R.drawable.colorpreset_portrait_candy, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Aesthetic", R.string.ColorPreset_Portrait_Aesthetic, R.drawable.colorpreset_portrait_aesthetic, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Gentle", R.string.ColorPreset_Portrait_Gentle, R.drawable.colorpreset_portrait_gentle, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Cool", R.string.ColorPreset_Portrait_Cool, R.drawable.colorpreset_portrait_cool, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Retro", R.string.ColorPreset_Portrait_Retro, R.drawable.colorpreset_portrait_retro, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Forest", R.string.ColorPreset_Portrait_Forest, R.drawable.colorpreset_portrait_forest, 1)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Fresh", R.string.ColorPreset_Portrait_Fresh, R.drawable.colorpreset_portrait_fresh, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Elegant", R.string.ColorPreset_Portrait_Elegant, R.drawable.colorpreset_portrait_elegant, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Softlight", R.string.ColorPreset_Portrait_Softlight, R.drawable.colorpreset_portrait_softlight, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Vintage", R.string.ColorPreset_Portrait_Vintage, R.drawable.colorpreset_portrait_vintage, 2)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Warm", R.string.ColorPreset_Portrait_Warm, R.drawable.colorpreset_portrait_warm, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Light", R.string.ColorPreset_Portrait_Light, R.drawable.colorpreset_portrait_light, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_BlackWhite", R.string.ColorPreset_Portrait_BlackWhite, R.drawable.colorpreset_portrait_blackwhite, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Portrait_Red", R.string.ColorPreset_Portrait_Red, R.drawable.colorpreset_portrait_red, 3)));

            group.addSubItem(new DividerItem(group.getPreset().getCaption()));

            intlList.add(group);
        }
        {
            ColorPresetGroupItem group = new ColorPresetGroupItem(new ColorPresetItem(null,
                    App.getStringRes(R.string.ColorPreset_Scenery), false, null,
                    "ColorPreset_Artistic", R.drawable.colorpreset_scenery_film, 1));

            // Scenery
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Film", R.string.ColorPreset_Scenery_Film, R.drawable.colorpreset_scenery_film, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_London", R.string.ColorPreset_Scenery_London, R.drawable.colorpreset_scenery_london, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Spring", R.string.ColorPreset_Scenery_Spring, R.drawable.colorpreset_scenery_spring, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Autumn", R.string.ColorPreset_Scenery_Autumn, R.drawable.colorpreset_scenery_autumn, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Zephyr", R.string.ColorPreset_Scenery_Zephyr, R.drawable.colorpreset_scenery_zephyr, 1)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Process", R.string.ColorPreset_Scenery_Process, R.drawable.colorpreset_scenery_process, 1)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Tinted", R.string.ColorPreset_Scenery_Tinted, R.drawable.colorpreset_scenery_tinted, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Crystal", R.string.ColorPreset_Scenery_Crystal, R.drawable.colorpreset_scenery_crystal, 2)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Verdant", R.string.ColorPreset_Scenery_Verdant, R.drawable.colorpreset_scenery_verdant, 2)));

            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Ancient", R.string.ColorPreset_Scenery_Ancient, R.drawable.colorpreset_scenery_ancient, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Dawn", R.string.ColorPreset_Scenery_Dawn, R.drawable.colorpreset_scenery_dawn, 3)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Scenery_Dusk", R.string.ColorPreset_Scenery_Dusk, R.drawable.colorpreset_scenery_dusk, 3)));

            group.addSubItem(new DividerItem(group.getPreset().getCaption()));

            intlList.add(group);
        }
        {
            ColorPresetGroupItem group = new ColorPresetGroupItem(new ColorPresetItem(null,
                    App.getStringRes(R.string.ColorPreset_Food), false, null,
                    "ColorPreset_Artistic", R.drawable.colorpreset_food_cake, 1));

            // Food
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Cake", R.string.ColorPreset_Food_Cake, R.drawable.colorpreset_food_cake, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Cuisine", R.string.ColorPreset_Food_Cuisine, R.drawable.colorpreset_food_cuisine, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Divine", R.string.ColorPreset_Food_Divine, R.drawable.colorpreset_food_divine, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Feast", R.string.ColorPreset_Food_Feast, R.drawable.colorpreset_food_feast, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Flavorful", R.string.ColorPreset_Food_Flavorful, R.drawable.colorpreset_food_flavorful, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Hazel", R.string.ColorPreset_Food_Hazel, R.drawable.colorpreset_food_hazel, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Past", R.string.ColorPreset_Food_Past, R.drawable.colorpreset_food_past, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Redscale", R.string.ColorPreset_Food_Redscale, R.drawable.colorpreset_food_redscale, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Savory", R.string.ColorPreset_Food_Savory, R.drawable.colorpreset_food_savory, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Smoked", R.string.ColorPreset_Food_Smoked, R.drawable.colorpreset_food_smoked, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Teatime", R.string.ColorPreset_Food_Teatime, R.drawable.colorpreset_food_teatime, 4)));
            group.addSubItem(new ColorPresetItem2(createPreset("private_", "ColorPreset_Food_Tempting", R.string.ColorPreset_Food_Tempting, R.drawable.colorpreset_food_tempting, 4)));

            group.addSubItem(new DividerItem(group.getPreset().getCaption()));

            intlList.add(group);
        }
    }

    /**
     * Scans the color preset directory two levels deep. Each group folder and each pack folder
     * inside it must pass isPackPurchased, and each pack contributes the preset read from its
     * effects.json. Groups with at least one preset become ColorPresetGroupItems, which are sorted
     * by packGroupComparator and appended after the built-in entries; a missing directory adds
     * nothing.
     */
    public final void addPackPresets(List<AbstractFlexibleItem<? extends FlexibleViewHolder>> intlList) {
        // Adds downloaded preset packs with name, thumbnail and script path from the json files
        ArrayList<ColorPresetGroupItem> packGroups = new ArrayList<>();
        File presetsFolder = new File(App.getColorPresetDir());

        if (presetsFolder.exists()) {
            // Read once, so every folder check in the scan uses the same subscription state and
            // inventory.
            final boolean complete = IapManager.getInstance().hasActiveSubscription();
            final Inventory inventory = IapManager.getInstance().getInventory();

            for (File group : presetsFolder.listFiles()) {
                if (!group.isDirectory() || !isPackPurchased(group, complete, inventory)) {
                    continue;
                }

                ArrayList<ColorPresetItem> intlPreset = new ArrayList<>();
                for (File packFolder : group.listFiles()) {
                    if (packFolder.isDirectory() && isPackPurchased(packFolder, complete, inventory)) {
                        ColorPresetItem preset = loadPackInfo(packFolder, "effects.json");
                        if (preset != null) {
                            intlPreset.add(preset);
                        }
                    }
                }

                if (intlPreset.size() > 0) {
                    // Sort packs by name
                    Collections.sort(intlPreset, packComparator);
                    // The group header comes from the group's pack_content.json. Without that
                    // file, the caption is the preference stored under the folder name plus
                    // _styleName, defaulting to the first sorted preset's caption, and the
                    // subtitle is that preset's subtitle.
                    ColorPresetItem packInfo = loadPackInfo(group, "pack_content.json");
                    ColorPresetGroupItem packGroup;
                    if (packInfo == null) {
                        packGroup = new ColorPresetGroupItem(new ColorPresetItem(null,
                                PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                                        .getString(group.getName() + "_styleName", intlPreset.get(0).getCaption()),
                                true, intlPreset.get(0).getSubtitle(), group.getName(),
                                R.drawable.icon_editor_main_color_p, 4));
                    } else {
                        packGroup = new ColorPresetGroupItem(packInfo);
                    }

                    for (ColorPresetItem preset : intlPreset) {
                        packGroup.addSubItem(new ColorPresetItem2(preset));
                    }
                    packGroup.addSubItem(new DividerItem(packGroup.getPreset().getCaption()));
                    // The folder and the preset count are stored on the group item together with
                    // its sub-items.
                    packGroup.setDirectory(group);
                    packGroup.setCount(intlPreset.size());
                    packGroups.add(packGroup);
                }
            }
        }

        Collections.sort(packGroups, packGroupComparator);
        intlList.addAll(packGroups);
    }

    /**
     * Resulting order: get-more, original, the four built-in groups, then purchased pack groups in
     * pack order.
     */
    public final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> buildPresetGroups() {
        final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> intlList = new ArrayList<>();

        addBuiltInPresets(intlList);
        addPackPresets(intlList);

        return intlList;
    }

    /**
     * Stickers and clip types other than Clip and MediaClip2 get no preset list, which leaves
     * presetAdapter null so refreshPresets and selectEffect do nothing. The list scrolls
     * horizontally, collapses other groups when one expands and drops the trailing divider. A
     * ColorPresetLayoutListener receives the clip's current preset.
     */
    public final void setupPresetList(View rootView) {
        EffectWrapper currentEffect;

        if (effect instanceof Clip) {
            currentEffect = ((Clip) effect).getColorPreset();
        } else if (effect instanceof MediaClip2) {
            if (((MediaClip2) effect).isSticker()) {
                return;
            }
            currentEffect = ((MediaClip2) effect).getColorPreset();
        } else {
            return;
        }

        presetList = (RecyclerView) rootView.findViewById(R.id.colorPresetLists);
        presetAdapter = new ColorPresetAdapter(this.buildPresetGroups(), this, getActivity(),  presetListener);
        presetAdapter.setAutoCollapseOnExpand(true);
        presetAdapter.removeTrailingDivider();

        presetList.setLayoutManager(new LinearLayoutManager(App.getAppContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        presetList.setItemAnimator(new SlideScaleItemAnimator(this));
        presetList.setAdapter(presetAdapter);

        if (presetList.getViewTreeObserver().isAlive()) {
            presetList.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPresetLayoutListener(this, currentEffect));
        }
    }

    /**
     * Builds widgets for the active effect first. For color adjustment it then shows the auto-tap
     * view and adds the preset list and the primary and secondary effects' widgets, in that order,
     * into the same widgetContainer. provider is used without a null check, so setupView's guard
     * has to run first.
     */
    public final void setupColorAdjViews(View rootView) {
        Effect currentEffect = provider.getActiveEffect();
        buildParamWidgets(rootView, currentEffect);

        if (currentEffect.isColorAdj()) {
            // Make auto-tap visible for color adjustments.
            this.rootView.findViewById(R.id.taps_view).setVisibility(View.VISIBLE);
            setupPresetList(rootView);
            populateColorAdj(rootView);
            setupSharpenSection(rootView);
        }
    }

    public final void setupSharpenSection(View rootView) {
        buildParamWidgets(rootView, provider.getSecondaryEffect());
    }

    /**
     * View tag that ties a widget to its parameter. Example: category color, effect Adjust and
     * parameter brightness give color/Adjust/brightness. syncWidgetValue, restoreDefaultValues and
     * linkParamPairs find widgets by this string.
     */
    public static String buildParamTag(Effect tag, GlfxParam param) {
        return tag.getCategory() + "/" + tag.getName() + "/" + param.getName();
    }

    /**
     * Only prunes the adapter's missing presets; unlike selectEffect it does not change the
     * highlight.
     */
    public void refreshPresets() {
        if (null == presetAdapter) {
            return;
        }

        presetAdapter.pruneMissingPresets();
    }

    /**
     * Pruning comes first, so the lookup only sees entries that remain.
     */
    public final void selectEffect(EffectWrapper effect) {
        if (null == presetAdapter) {
            return;
        }

        presetAdapter.pruneMissingPresets();
        selectPreset(effect);
    }

    /**
     * Highlights the preset matching the effect's ID and script location, preferring
     * scriptLocation from the last applyPreset; a null effect clears the highlight. presetAdapter
     * must be non-null, which selectEffect checks.
     */
    public final void selectPreset(EffectWrapper effect) {
        if (effect != null) {
            // Try to select the same preset in preset list
            presetAdapter.selectPresetByName(effect.effect.getID(), (scriptLocation == null) ?
                    effect.effect.getScriptLocation() : scriptLocation);
        } else {
            this.presetAdapter.resetSelection();
        }
    }

    /**
     * Writes param's value into the widget's own parameter, rescaled linearly from param's offset
     * and range to the widget's. Example: value 50 with offset 0 and range 100, into a widget with
     * offset -10 and range 20, gives (50-0)*20/100 + -10 = 0. A zero source range copies the value
     * unchanged. The int branch uses integer division, so fractions are truncated. param must
     * match the widget parameter's kind or the cast throws.
     */
    public final <T extends GlfxParam> void copyParameter(ParamWidgetBase widget, T param) {
        GlfxParam origin = widget.getParam();
        if (origin instanceof IntParam) {
            IntParam intOrigin = (IntParam) origin;
            int iOriginRange = intOrigin.getRange();
            int iOriginOffset = intOrigin.getOffset();
            IntParam intParam = (IntParam) param;
            int iParamRange = intParam.getRange();
            int iParamOffset = intParam.getOffset();

            if (iParamRange == 0)
                intOrigin.setValue(intParam.getValue());
            else
                intOrigin.setValue(
                        ((intParam.getValue() - iParamOffset) * iOriginRange) / iParamRange + iOriginOffset
                );
        } else if (origin instanceof FloatParam) {
            FloatParam floatOrigin = (FloatParam) origin;
            float fOriginRange = floatOrigin.getRange();
            float fOriginOffset = floatOrigin.getOffset();
            FloatParam floatParam = (FloatParam) param;
            float fParamRange = floatParam.getRange();
            float fParamOffset = floatParam.getOffset();

            if (fParamRange == 0.0f)
                floatOrigin.setValue(floatParam.getValue());
            else
                floatOrigin.setValue(
                        (((floatParam.getValue() - fParamOffset) * fOriginRange) / fParamRange) + fOriginOffset
                );
        }
    }

    /**
     * Pushes a parameter value into its matching widget. It returns early once the view is
     * destroyed, skips position parameters because they belong to the activity's position widget
     * rather than widgetContainer, and does nothing when no widget carries the tag.
     */
    public final void syncWidgetValue(Effect currentEffect, GlfxParam param) {

        // Check if context is alive
        if (null == rootView) {
            return;
        }

        // Get widget of current effect
        if (null == widgetContainer) {
            return;
        }

        // Don't touch those widgets.
        if (param.getType() == GlfxParam.ParamType.POSITION) {
            return;
        }

        ParamWidgetBase paramWidgetLayout = (ParamWidgetBase) widgetContainer.findViewWithTag(
                buildParamTag(currentEffect, param));
        if (paramWidgetLayout != null) {
            copyParameter(paramWidgetLayout, param);
        }
    }

    /**
     * A parameter whose comment names another parameter is linked to that parameter's widget. The
     * second setLinkState argument is true when the partner already took part in an earlier link.
     * Example: a with comment b, then b with comment a. a links with false and records a and b; b
     * then links with true because a is recorded.
     */
    public final void linkParamPairs(Effect effect, View widgetView) {
        // Check animated parameters
        HashSet<String> paramLabels = new HashSet<>();

        // Find comment parameters and assign corresponding control pairs into parameters.
        int paramCount = effect.getParameterSize();
        for (int i = 0; i < paramCount; ++i) {
            GlfxParam param = effect.getParameter(i);
            if (param.isAdjustable() && !StringUtils.isEmpty(param.getComment())) {
                // Get comment string to find target widget.
                ParamWidgetBase paramWidget =
                        (ParamWidgetBase) widgetView.findViewWithTag(buildParamTag(effect, param));
                if (paramWidget != null) {
                    String commentParamTag = buildParamTag(effect, effect.getParameter(param.getComment()));
                    ParamWidgetBase commentParamWidget = (ParamWidgetBase) widgetView.findViewWithTag(commentParamTag);
                    if (null != commentParamWidget) {
                        // Link commented widget with the comment ones.
                        paramWidget.setLinkState(commentParamWidget,
                                paramLabels.contains(commentParamWidget.getParam().getName()),
                                param.isAnimated());
                        paramLabels.add(param.getName());
                        paramLabels.add(param.getComment());
                    }
                }
            }
        }
    }

    /**
     * Creates one widget for each adjustable parameter except position ones, which bind to the
     * activity's position widget instead. The label set on each parameter by effect type is what
     * updateWidgetVisibility filters on, and color adjustment, white balance and hue widgets also
     * get slider listeners. Each widget is tagged with buildParamTag and added to widgetContainer.
     */
    public final void buildParamWidgets(View rootView, Effect currentEffect) {
        if (null == currentEffect) {
            return;
        }

        Log.e(TAG, "Open EffectAdjustFragment for: " + currentEffect.getCategory() + "/" + currentEffect.getName());

        for (GlfxParam param : currentEffect.getAdjustableParameters()) {
            if (param.getType() == GlfxParam.ParamType.POSITION) {
                PositionWidgetView positionWidgetView = (PositionWidgetView) getActivity().findViewById(R.id.effect_adjust_position_widget);
                if (null != positionWidgetView) {
                    positionWidgetView.setOnValueChangedListener(provider);
                    positionWidgetView.setGLFXParam(param);
                    positionWidgetView.setVisibility(View.VISIBLE);
                }

                continue;
            }

            // Inflate widget.
            ParamWidgetBase widget = WidgetFactory.createWidget(getActivity(), currentEffect, param);
            if (null == widget) {
                continue;
            }

            if (currentEffect.isColorAdj()) {
                param.setLabel("ColorAdj");
                widget.setValueListener(new FirstSliderListener(this));
            } else if (currentEffect.isWhiteBalance()) {
                param.setLabel("WhiteBalance");
                widget.setValueListener(new SecondSliderListener(this));
            } else if (currentEffect.isSharpness()) {
                param.setLabel("Sharpness");
            } else if (currentEffect.isHue()) {
                param.setLabel("Hue");
                widget.setValueListener(new ThirdSliderListener(this));
            } else if (currentEffect.isSkinSmooth()) {
                param.setLabel("SkinSmooth");
            } else if (currentEffect.isSepia()) {
                if (param.getLabel().equals("u_FgndColor")) {
                    // Hide edit color palette in Brown tone effect.
                    final ViewGroup colorPalette = (ViewGroup) widget.findViewById(R.id.color_board_edit_color_palette);
                    if (null != colorPalette) {
                        colorPalette.setVisibility(View.GONE);
                    }
                }
            }

            // Set parameter
            widget.setListener(this);
            // Set values callback
            widget.setCallback(provider);
            widget.updateParam(param);

            // Set layout tag of widget as fully-qualified name
            widget.setTag(buildParamTag(currentEffect, param));

            // Add widget to container.
            if (null != widgetContainer) {
                widgetContainer.addView(widget);
            }
        }

        // Runs only after every widget has been added, because pairing finds partners by tag
        // inside the container.
        linkParamPairs(currentEffect, widgetContainer);
    }

    /**
     * Resets each adjustable parameter's widget to the value held by a newly looked-up effect of
     * the same category and name. Position parameters rebind the activity's position widget, and
     * chroma key widgets also reset the straw state through restoreChromaKeyWidget. Parameters
     * with no widget are skipped.
     */
    public final void restoreDefaultValues(Effect effect) {
        if (effect == null) {
            return;
        }

        Effect defaultEffect = EffectManager.getEffect(effect.getCategory(), effect.getName());
        if (defaultEffect == null) {
            return;
        }
        if (null == rootView) {
            return;
        }
        if (null == widgetContainer) {
            return;
        }

        logFormat("restoreDefaultAdjustableParametersValue, FX %s/%s", effect.getCategory(), effect.getName());
        logFormat("                                 default FX %s/%s", defaultEffect.getCategory(), defaultEffect.getName());

        for (GlfxParam current : effect.getAdjustableParameters()) {
            GlfxParam defaultParam = defaultEffect.getParameter(current.getName());
            logFormat("    param %s, type %s (%s, type %s)", current.getName(), current.getType(), defaultParam.getName(), defaultParam.getType());

            if (current.getType() == GlfxParam.ParamType.POSITION) {
                PositionWidgetView positionWidgetView = (PositionWidgetView) getActivity().findViewById(R.id.effect_adjust_position_widget);
                if (null != positionWidgetView) {
                    positionWidgetView.bindParam(defaultParam);
                }
                continue;
            }

            ParamWidgetBase paramWidget =
                    (ParamWidgetBase) widgetContainer.findViewWithTag(buildParamTag(effect, current));
            if (null == paramWidget) {
                continue;
            }

            if (effect.isChromaKey()) {
                restoreChromaKeyWidget(paramWidget, defaultParam);
                continue;
            }

            paramWidget.refreshParam(defaultParam);
        }
    }

    /**
     * For color adjustment it clears the preset highlight and applies adapter item 1, the original
     * entry in buildPresetGroups' order, then resets the primary and secondary effects too. For
     * chroma key it clears the pick, disables the controls and sets the effect to skip, so it
     * stays bypassed until toggleStrawModeState finds a new pick.
     */
    public void restoreDefaults() {
        final Effect currentEffect = provider.getActiveEffect();
        restoreDefaultValues(currentEffect);

        if (null != currentEffect && currentEffect.isColorAdj()) {
            // Restore preset list
            if (null != presetAdapter) {
                presetAdapter.resetSelection();
                applyPreset((ColorPresetItem2) (presetAdapter.getItem(1)));
            }

            // Restore secondary effect values
            restoreDefaultValues(provider.getPrimaryEffect());
            restoreDefaultValues(provider.getSecondaryEffect());
        } else if (null != currentEffect && currentEffect.isChromaKey()) {
            if (!effectAdjustView.isDrawOriginal()) {
                // Show original as default when no color is picked.
                effectAdjustView.setDrawOriginalAsDefault(true);
            }
            pickX = -1;
            pickY = -1;

            // Layout original preview
            layoutStrawPreview();
            setControlsVisible(false);

            // Bypass chroma key if no area is picked.
            currentEffect.setSkip(true);
        }
    }

    // Shows the default values (keeping the current ones) or puts the kept values back.
    public void compareWithOriginal(boolean showOriginal) {
        // Expected to be called with true and then false. The first call loads defaults into the
        // widgets, with skin smoothing float parameters forced to 0 instead of their defaults; the
        // second copies the saved values back into the widgets.
        Effect currentEffect = provider.getActiveEffect();
        if (currentEffect == null) {
            return;
        }

        if (showOriginal) {
            Effect defaultEffect = EffectManager.getEffect(currentEffect.getCategory(), currentEffect.getName());
            if (defaultEffect == null) {
                return;
            }

            // Cleared first so values left from an earlier comparison are not restored.
            savedValues.clear();
            for (GlfxParam param : currentEffect.getAdjustableParameters()) {
                savedValues.put(param.getName(), param.copy());
                GlfxParam defaultParam = defaultEffect.getParameter(param.getName());
                if (currentEffect.isSkinSmooth() && defaultParam instanceof FloatParam) {
                    ((FloatParam) defaultParam).setValue(0.0f);
                }
                syncWidgetValue(currentEffect, defaultParam);
            }

            // For color adjustment, the primary and secondary effects' widgets switch to their
            // defaults as well, and their current values join savedValues.
            if (currentEffect != null && currentEffect.isColorAdj()) {
                Effect primaryEffect = provider.getPrimaryEffect();
                if (primaryEffect != null) {
                    Effect defaultPrimary = EffectManager.getEffect(primaryEffect.getCategory(), primaryEffect.getName());
                    if (defaultPrimary != null) {
                        for (GlfxParam param : primaryEffect.getAdjustableParameters()) {
                            savedValues.put(param.getName(), param.copy());
                            syncWidgetValue(primaryEffect, defaultPrimary.getParameter(param.getName()));
                        }
                    }
                }

                Effect secondaryEffect = provider.getSecondaryEffect();
                if (secondaryEffect != null) {
                    Effect defaultSecondary = EffectManager.getEffect(secondaryEffect.getCategory(), secondaryEffect.getName());
                    if (defaultSecondary != null) {
                        for (GlfxParam param : secondaryEffect.getAdjustableParameters()) {
                            savedValues.put(param.getName(), param.copy());
                            syncWidgetValue(secondaryEffect, defaultSecondary.getParameter(param.getName()));
                        }
                    }
                }
            }

            showCompareToast(true);
        } else {
            // A false call with nothing saved does nothing. savedValues stays filled after
            // restoring, so a repeated false call puts back the same values again.
            if (savedValues.isEmpty()) {
                return;
            }

            for (GlfxParam param : currentEffect.getAdjustableParameters()) {
                GlfxParam saved = savedValues.get(param.getName());
                if (saved == null) {
                    continue;
                }
                syncWidgetValue(currentEffect, saved);
            }

            if (currentEffect != null && currentEffect.isColorAdj()) {
                Effect primaryEffect = provider.getPrimaryEffect();
                if (primaryEffect != null) {
                    for (GlfxParam param : primaryEffect.getAdjustableParameters()) {
                        GlfxParam saved = savedValues.get(param.getName());
                        if (saved == null) {
                            continue;
                        }
                        syncWidgetValue(primaryEffect, saved);
                    }
                }

                Effect secondaryEffect = provider.getSecondaryEffect();
                if (secondaryEffect != null) {
                    for (GlfxParam param : secondaryEffect.getAdjustableParameters()) {
                        GlfxParam saved = savedValues.get(param.getName());
                        if (saved == null) {
                            continue;
                        }
                        syncWidgetValue(secondaryEffect, saved);
                    }
                }
            }

            showCompareToast(false);
        }
    }

    /**
     * Color picker: re-enables hue, resets the value and returns the straw UI to its off state
     * (effect view shown, icon hidden, toggle-on title, normal button image), then records the
     * picker's color as pickedColor. Sliders: re-enables the seek bar and text entry, then resets
     * the value. Other widget types are left untouched.
     */
    public final void restoreChromaKeyWidget(ParamWidgetBase widget, GlfxParam param) {
        if (widget instanceof ColorPickerWidgetView) {
            ColorPickerWidgetView picker = (ColorPickerWidgetView) widget;
            if (!picker.isHueEnabled()) {
                picker.setHueEnabled(true);
            }
            widget.refreshParam(param);

            showingOriginal = false;
            if (null != viewSwitcher) {
                viewSwitcher.setDisplayedChild(0);
            }
            if (null != strawPreview) {
                strawPreview.setVisibility(View.GONE);
            }
            if (null != parameterName) {
                parameterName.setText(App.getAppContext().getString(R.string.toggle_on_color_straw_icon_title));
            }
            if (null != colorStrawButton) {
                colorStrawButton.setImageResource(R.drawable.btn_chroma_key_n);
            }
            pickedColor = picker.getCurrentColor();
        } else if (widget instanceof NumberWidgetView) {
            NumberWidgetView slider = (NumberWidgetView) widget;
            if (!slider.isSeekBarEnabled()) {
                slider.setSeekBarEnabled(true);
            }
            if (!slider.isEditTextEnabled()) {
                slider.setEditTextEnabled(true);
            }
            widget.refreshParam(param);
        }
    }

    /**
     * Each of the three mode buttons starts unselected and clickable; all three must be found for
     * updateModeSelection to take effect.
     */
    public final void setupColorAdjButton(View root) {
        colorAdjButton = (ImageView) root.findViewById(R.id.btn_effect_color_adjust);
        if (null == colorAdjButton) {
            return;
        }
        colorAdjButton.setSelected(false);
        colorAdjButton.setClickable(true);
        colorAdjButton.setOnClickListener(new AdjustmentClickListener(this));
    }

    public final void setupPresetButton(View root) {
        colorPresetButton = (ImageView) root.findViewById(R.id.btn_effect_color_preset);
        if (null == colorPresetButton) {
            return;
        }
        colorPresetButton.setSelected(false);
        colorPresetButton.setClickable(true);
        colorPresetButton.setOnClickListener(new PresetClickListener(this));
    }

    /**
     * Reads the flag from a new ActionPreferences on each call; a null root or a missing icon view
     * changes nothing.
     */
    public final void setupNewPresetButton(View root) {
        if (null == root) {
            return;
        }

        // Get icon views
        View newPresetIcon = root.findViewById(R.id.preset_new);

        // Get current action flags - They are managed by ActionPreferences
        ActionPreferences actPref = new ActionPreferences();

        setViewVisible(newPresetIcon, actPref.presetNew.get());
    }

    public final void setupWhiteBalanceButton(View root) {
        whiteBalanceButton = (ImageView) root.findViewById(R.id.btn_effect_white_balance);
        if (null == whiteBalanceButton) {
            return;
        }

        whiteBalanceButton.setSelected(false);
        whiteBalanceButton.setClickable(true);
        whiteBalanceButton.setOnClickListener(new TemperatureClickListener(this));
    }

    /**
     * Needs viewSwitcher from setViewSwitcher; the view found there gets an AdjustPreviewListener
     * as its chroma key callback.
     */
    public final void setupEffectAdjustView() {
        if (null != this.viewSwitcher) {
            effectAdjustView = (EffectAdjustView) this.viewSwitcher.findViewById(R.id.effect_adjust_view);

            if (null != effectAdjustView) {
                effectAdjustView.setChromaKeyCallback(new AdjustPreviewListener(this));
            }
        }
    }

    public final void setupOriginalPreview() {
        if (null != this.viewSwitcher) {
            originalPreview = (ImageView) this.viewSwitcher.findViewById(R.id.original_preview_view);
            originalPreview.setOnTouchListener(new TouchConsumer(this)); // not a closed page's straw: this page's frame binds it
        }
    }

    /**
     * Replaces the TouchConsumer set in setupOriginalPreview with a ColorStrawTouchListener,
     * passing height before width. Does nothing before setupOriginalPreview has found the preview.
     */
    public final void setupPreviewTouch(int width, int height) {
        if (null != originalPreview) {
            originalPreview.setOnTouchListener(new ColorStrawTouchListener(this, height, width));
        }
    }

    /**
     * Enables or disables the chroma key controls without hiding them; each of the three is
     * optional and is only set through the static setters.
     */
    public final void setControlsVisible(boolean visible) {
        if (null != colorPicker) {
            colorPicker.setHueEnabled(visible);
        }
        if (null != primarySlider) {
            primarySlider.setSeekBarEnabled(visible);
            primarySlider.setEditTextEnabled(visible);
        }
        if (null != secondarySlider) {
            secondarySlider.setSeekBarEnabled(visible);
            secondarySlider.setEditTextEnabled(visible);
        }
    }

    /**
     * Flips between the effect view, child 0, and the original preview, child 1, and updates icon,
     * title and button image to match. Entering straw mode disables the controls. Leaving it
     * applies pickedColor, re-enables the controls and turns the effect back on only when a point
     * was picked; otherwise controls and effect stay as they were.
     */
    public final void toggleStrawModeState() {
        if (null == viewSwitcher) {
            return;
        }
        showingOriginal = !showingOriginal;
        viewSwitcher.setDisplayedChild(showingOriginal ? 1 : 0);

        if (null != strawPreview) {
            strawPreview.setVisibility(showingOriginal ? View.VISIBLE : View.GONE);
        }

        if (null != parameterName) {
            parameterName.setText(App.getAppContext().getString(showingOriginal ?
                    R.string.toggle_off_color_straw_icon_title :
                    R.string.toggle_on_color_straw_icon_title
            ));
        }

        if (null != colorStrawButton) {
            colorStrawButton.setImageResource(showingOriginal ? R.drawable.btn_chroma_key_s : R.drawable.btn_chroma_key_n);
        }

        if (!showingOriginal) {
            // Either coordinate differing from -1 counts as a pick; restoreDefaults sets both back
            // to -1.
            if (pickX != -1 || pickY != -1) {
                // Draw picked color if an area of the preview is picked.
                if (effectAdjustView.isDrawOriginal()) {
                    effectAdjustView.setDrawOriginalAsDefault(false);
                }
                setPickerValue(pickedColor);
                setControlsVisible(true);
                // Enable chroma key
                Effect activeEffect = provider.getActiveEffect();
                if (activeEffect.isSkip()) {
                    activeEffect.setSkip(false);
                }
            }
        } else {
            setControlsVisible(false);
        }
    }

    /**
     * Adds the primary effect's widgets to the shared container, after the active effect's.
     */
    public final void populateColorAdj(View rootView) {
        buildParamWidgets(rootView, provider.getPrimaryEffect());
    }

    public final boolean isStrawButtonEnabled() {
        if (null != colorStrawButton) {
            return colorStrawButton.isEnabled();
        } else {
            return false;
        }
    }

    public final void setStrawEnabled(boolean enabled) {
        if (null != colorStrawButton) {
            colorStrawButton.setEnabled(enabled);
        }
    }

    public final void setPickerValue(int pickedColor) {
        if (null != colorPicker) {
            colorPicker.setColor(pickedColor);
        }
    }

    /**
     * Stores the color of a color picker widget in pickedColor; other views and null are ignored.
     */
    public final void readPickedColor(View container) {
        if (null == container) {
            return;
        }

        if (container instanceof ColorPickerWidgetView) {
            ColorPickerWidgetView picker = (ColorPickerWidgetView) container;
            pickedColor = picker.getCurrentColor();
        }
    }

    /**
     * Must be called before the view is created, since setupPresetList reads effect during
     * setupView.
     */
    public void setEffect(MediaClip effect) {
        this.effect = effect;
    }

    /**
     * Must be set before onCreateView for the chroma key views to be found, and must stay set
     * while strawPreview exists, because removeStrawPreview looks the layout up through it.
     */
    public void setViewSwitcher(ViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    /**
     * Updates mode and buttons, filters the widgets, then swaps between preset layout and widget
     * container: PRESET shows only presets and every other mode shows the container. Filtering and
     * swapping still happen when updateModeSelection returned early for missing buttons.
     */
    public final void setMode(AdjustMode newMode) {
        updateModeSelection(newMode);
        updateWidgetVisibility(newMode);

        if (newMode == AdjustMode.PRESET) {
            if (null != presetLayout) {
                presetLayout.setVisibility(View.VISIBLE);
            }
            if (null != widgetContainer) {
                widgetContainer.setVisibility(View.GONE);
            }
        } else {
            if (null != presetLayout) {
                presetLayout.setVisibility(View.GONE);
            }
            if (null != widgetContainer) {
                widgetContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no space.
     */
    public final void setViewVisible(View view, boolean visible) {
        if (null != view) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Grows the content area along with the widgets until it reaches the panel height. Example:
     * panel 300, total 200 and paddings 20 give content 221, and a delta of 50 gives 271, so the
     * content gets height 271 and top margin 29 with scrolling off. Once content reaches the panel
     * height, only the running total changes. Skipped when detached, removing or without a view.
     */
    @Override
    public void onValueChanged(int heightDelta) {
        if (!isDetached() && !isRemoving() && rootView != null) {
            if (null != widgetContainer) {
                int contentHeight = accumulatedScroll + widgetContainer.getPaddingTop() + widgetContainer.getPaddingBottom() + 1;
                int panelHeight = rootView.getResources().getDimensionPixelSize(R.dimen.ea_panel_height);
                if (contentHeight < panelHeight) {
                    // Expects the container to sit two levels inside its ScrollView; any other
                    // nesting makes this cast fail.
                    ScrollView scrollView = (ScrollView) widgetContainer.getParent().getParent();
                    int newHeight = contentHeight + heightDelta;
                    if (newHeight <= panelHeight) {
                        scrollView.setVerticalScrollBarEnabled(false);
                        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    } else {
                        scrollView.setVerticalScrollBarEnabled(true);
                        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    }
                    View content = rootView.findViewById(R.id.content_container);
                    ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin = Math.max(panelHeight - newHeight, 0);
                    content.getLayoutParams().height = Math.min(newHeight, panelHeight);
                    // requestLayout is skipped while the view is already in a layout pass.
                    if (!content.isInLayout()) {
                        content.requestLayout();
                    }
                }
                accumulatedScroll += heightDelta;
            }
        }
    }

    /**
     * Ignored while an item animation runs, and a tap in edit mode only leaves edit mode. Tapping
     * a group deselects it and, if it is expanded, scrolls it to the start; tapping a preset
     * selects and applies it. Returns false in every case.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        if (presetList.getItemAnimator().isRunning()) {
            return false;
        }
        if (presetAdapter.isEditMode()) {
            // Exit edit mode
            presetAdapter.setEditMode(false);
            return false;
        }

        AbstractFlexibleItem item = presetAdapter.getItem(position);
        if (item instanceof ColorPresetGroupItem) {
            ColorPresetGroupItem group = (ColorPresetGroupItem) item;
            group.setSelected(false);
            if (group.isExpanded()) {
                ((LinearLayoutManager) presetList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        } else if (item instanceof ColorPresetItem2) {
            ColorPresetItem2 presetItem = (ColorPresetItem2) item;
            presetAdapter.selectPresetAt(presetItem, position);
            applyPreset(presetItem);
        }
        return false;
    }

    /**
     * Only group items react: a long press leaves edit mode, or enters it when the group's header
     * preset is premium.
     */
    @Override
    public void onItemLongClick(int position) {
        final ColorPresetAdapter adapter = this.presetAdapter;
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item instanceof ColorPresetGroupItem) {
            ColorPresetGroupItem group = (ColorPresetGroupItem) item;

            if (adapter.isEditMode()) {
                // Exit edit mode
                adapter.setEditMode(false);
            } else if (group.getPreset().isPremium()) {
                // Enter edit mode
                adapter.setEditMode(true);
            }
        }
    }

    /**
     * Works only inside an EditorActivity. The get-more entry needs a network, then pauses
     * playback, pops the current task and posts an EditorRefreshRunnable 250 ms later. Any other
     * preset becomes selectedPreset. Premium presets take their preset name as script location and
     * others take null, set both on the effect and in scriptLocation, before the preset goes to
     * onEditorEvent.
     */
    public final void applyPreset(ColorPresetItem2 item) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof EditorActivity)) {
            return;
        }

        ColorPresetItem preset = item.getPreset();
        EditorActivity editorActivity = (EditorActivity) activity;
        if (isGetMoreButton(preset)) {
            if (!App.isNetworkAvailable()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
            EditorActivity.pausePlayback(editorActivity);
            editorActivity.popTask(null);
            new Handler().postDelayed(new EditorRefreshRunnable(this, editorActivity), 250L);
            return;
        }

        selectedPreset = preset;
        if (null != selectedPreset) {
            String location;
            if (selectedPreset.isPremium()) {
                location = selectedPreset.getPresetName();
            } else {
                location = null;
            }
            scriptLocation = location;
            selectedPreset.getEffect().setScriptLocation(location);
        }
        editorActivity.onEditorEvent(preset);
    }

    /**
     * Overrides the location selectPreset uses until applyPreset sets it again.
     */
    public void setScriptLocation(String location) {
        this.scriptLocation = location;
    }

    // Static accessors the fragment's listeners and tasks call.
    public static Toast getToast(EffectAdjustFragment f) { return f.toast; }
    /**
     * Each setter returns the value it stores, like an assignment expression.
     */
    public static Toast setToast(EffectAdjustFragment f, Toast toast) { return f.toast = toast; }
    public static CountDownTimer getTimer(EffectAdjustFragment f) { return f.timer; }
    public static CountDownTimer setTimer(EffectAdjustFragment f, CountDownTimer timer) { return f.timer = timer; }
    public static EffectProvider getProvider(EffectAdjustFragment f) { return f.provider; }
    public static ImageView getOriginalPreview(EffectAdjustFragment f) { return f.originalPreview; }
    public static ColorPickerWidgetView getColorPicker(EffectAdjustFragment f) { return f.colorPicker; }
    public static ColorPickerWidgetView setColorPicker(EffectAdjustFragment f, ColorPickerWidgetView picker) { return f.colorPicker = picker; }
    public static NumberWidgetView getPrimarySlider(EffectAdjustFragment f) { return f.primarySlider; }
    public static NumberWidgetView setPrimarySlider(EffectAdjustFragment f, NumberWidgetView slider) { return f.primarySlider = slider; }
    public static NumberWidgetView getSecondarySlider(EffectAdjustFragment f) { return f.secondarySlider; }
    public static NumberWidgetView setSecondarySlider(EffectAdjustFragment f, NumberWidgetView slider) { return f.secondarySlider = slider; }
    public static ImageView getStrawPreview(EffectAdjustFragment f) { return f.strawPreview; }
    public static TextView getParameterName(EffectAdjustFragment f) { return f.parameterName; }
    public static ViewGroup getWidgetContainer(EffectAdjustFragment f) { return f.widgetContainer; }
    public static RecyclerView getPresetList(EffectAdjustFragment f) { return f.presetList; }
    public static ColorPresetAdapter getPresetAdapter(EffectAdjustFragment f) { return f.presetAdapter; }
    public static boolean isPresetLoaded(EffectAdjustFragment f) { return f.presetLoaded; }
    public static int getPickedColor(EffectAdjustFragment f) { return f.pickedColor; }
    public static int setPickedColor(EffectAdjustFragment f, int color) { return f.pickedColor = color; }
    public static int getPickX(EffectAdjustFragment f) { return f.pickX; }
    public static int setPickX(EffectAdjustFragment f, int x) { return f.pickX = x; }
    public static int getPickY(EffectAdjustFragment f) { return f.pickY; }
    public static int setPickY(EffectAdjustFragment f, int y) { return f.pickY = y; }
    /**
     * Delegates to the instance setMode, so mode, buttons and panel visibility change together.
     */
    public static void setMode(EffectAdjustFragment f, AdjustMode mode) { f.setMode(mode); }
    public static void bindOriginalPreview(EffectAdjustFragment f) { f.setupOriginalPreview(); }
    /**
     * Takes width then height and hands them on to setupPreviewTouch in that order.
     */
    public static void bindOriginalTouch(EffectAdjustFragment f, int width, int height) { f.setupPreviewTouch(width, height); }
    public static void openPreset(EffectAdjustFragment f, ColorPresetItem2 item) { f.applyPreset(item); }
    public static void toggleStrawMode(EffectAdjustFragment f) { f.toggleStrawModeState(); }
}
