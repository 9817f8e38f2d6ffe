/*
 * Shows a horizontal list of blend-mode presets and writes the chosen mode into an effect
 * parameter. The host activity supplies a callback on attach; setupViews builds the adapter and
 * list and registers a one-time layout listener. That listener takes the current parameter from
 * the callback, builds a second wrapper from its effect and selects the preset matching its
 * current mode. Selecting a preset, by tap or by value, marks it in the adapter, writes its index
 * into that second wrapper's blending-mode selection and hands the wrapper to the callback's
 * onPresetApplied along with the content view.
 */
package app.ui.adjust;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.model.PresetEffectItem;
import app.effects.loader.EffectManager;
import app.timeline.EffectWrapper;
import app.ui.colorpreset.ColorPresetAdapter2;
import app.ui.colorpreset.PresetEffectListItem;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.VerticalSeekBar;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import glfx.param.Effect;
import glfx.param.SelectionParam;

import java.util.ArrayList;
import java.util.List;

public class BlendingFragment extends Fragment implements eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener {
    /**
     * View passed to onPresetApplied; set from outside through setContentView and null until then.
     */
    public View contentView;
    public VerticalSeekBar seekBar;

    public View fragmentView;
    public RecyclerView presetList;
    public ColorPresetAdapter2 adapter;
    public BlendingFragment.BlendingPresetCallback callback;
    /**
     * Parameter taken from the callback, read once to find the starting blend mode.
     */
    public EffectWrapper blendParam;
    /**
     * Built from blendParam's effect; this is the wrapper presets write into and the one the
     * callback receives.
     */
    public EffectWrapper presetParam;

    /**
     * The activity this fragment attaches to must implement this, or onAttach throws.
     */
    public interface BlendingHost {
        BlendingFragment.BlendingPresetCallback getCallback();
    }

    /**
     * getParam supplies the parameter to edit; onPresetApplied receives the preset parameter after
     * each selection.
     */
    public interface BlendingPresetCallback {
        EffectWrapper getParam();

        void onPresetApplied(View parent, EffectWrapper param);
    }

    /**
     * These static accessors and setters let the listener classes in this package read and change
     * the fragment's state.
     */
    public static RecyclerView getPresetList(BlendingFragment fragment) {
        return fragment.presetList;
    }

    public static ColorPresetAdapter2 getAdapter(BlendingFragment fragment) {
        return fragment.adapter;
    }

    public static EffectWrapper getBlendParam(BlendingFragment fragment) {
        return fragment.blendParam;
    }

    public static BlendingFragment.BlendingPresetCallback getCallback(BlendingFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a BlendingHost gets a ClassCastException whose message names the
            // required interface.
            callback = ((BlendingFragment.BlendingHost) activity).getCallback();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + BlendingFragment.BlendingHost.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_blending_adjust, container, false);
        setupViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view dropped, selectPreset and selectDefaultPreset return without touching the
        // adapter.
        fragmentView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public static EffectWrapper setBlendParam(BlendingFragment fragment, EffectWrapper param) {
        fragment.blendParam = param;
        return param;
    }

    public static EffectWrapper setPresetParam(BlendingFragment fragment, EffectWrapper param) {
        fragment.presetParam = param;
        return param;
    }

    public static int getBlendMode(BlendingFragment fragment, EffectWrapper param) {
        return fragment.readBlendMode(param);
    }

    public static void selectBlendMode(BlendingFragment fragment, int mode) {
        fragment.selectPresetByValue(mode);
    }

    public final void setupViews(View fragmentView) {
        // Without a callback nothing is set up: no touch listener, adapter or list.
        if (null == callback)
            return;

        // The touch listener consumes every touch on the root, so those touches are not passed to
        // its parent.
        fragmentView.setOnTouchListener(new BlendingTouchListener(this));

        adapter = new ColorPresetAdapter2(createPresetList(), this, getActivity());
        adapter.setAutoScrollOnExpand(true);
        presetList = (RecyclerView) fragmentView.findViewById(R.id.blendingPresetLists);
        presetList.setLayoutManager(new LinearLayoutManager(App.getAppContext().getApplicationContext(), RecyclerView.HORIZONTAL, false));
        presetList.setItemAnimator(new BlendingItemAnimator(this));
        presetList.setAdapter(adapter);
        // The first selection waits for this layout listener, since centering items needs the
        // list's measured width.
        if (presetList.getViewTreeObserver().isAlive())
            presetList.getViewTreeObserver().addOnGlobalLayoutListener(new BlendingLayoutListener(this));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setSeekBar(VerticalSeekBar bar) {
        seekBar = bar;
    }

    /**
     * position must lie inside the adapter, and the item there is cast to PresetEffectListItem.
     */
    public void selectPreset(int position) {
        if (null == fragmentView)
            return;

        PresetEffectListItem item = (PresetEffectListItem) adapter.getItem(position);
        adapter.selectItem(item, position);
        applyPreset(item);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Taps are ignored while item animations are still running.
        if (presetList.getItemAnimator().isRunning())
            return false;

        selectPreset(position);
        return false;
    }

    /**
     * Nothing is written unless an activity is attached, a callback is set and the item carries a
     * preset.
     */
    public final void applyPreset(PresetEffectListItem item) {
        if (getActivity() == null)
            return;

        if (null == callback)
            return;

        PresetEffectItem pItem = item.getPreset();
        if (null == pItem)
            return;

        // The preset's index goes into presetParam, not blendParam, and presetParam is what the
        // callback receives.
        applyBlendMode(presetParam, pItem.getIndex());
        callback.onPresetApplied(contentView, presetParam);
    }

    public void selectDefaultPreset() {
        if (null == fragmentView)
            return;

        selectPreset(0);
    }

    /**
     * Linear scan for the first item whose preset id equals val; if none matches, position 0 is
     * selected, so an unknown mode falls back to the first entry.
     */
    public final void selectPresetByValue(int val) {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            PresetEffectListItem presetItem = (PresetEffectListItem) adapter.getItem(i);
            if (val == presetItem.getPresetId()) {
                selectPreset(i);
                return;
            }
        }

        selectPreset(0);
    }

    /**
     * One entry per blend mode in display order, each with its product id, name, thumbnail and
     * version 1; position 0 is what selectDefaultPreset and the no-match case select.
     */
    public final List<AbstractFlexibleItem<? extends FlexibleViewHolder>> createPresetList() {
        List<AbstractFlexibleItem<? extends FlexibleViewHolder>> resultList = new ArrayList<>();

        resultList.add(createPreset(0, R.string.normal, R.drawable.blending_normal, 1));
        resultList.add(createPreset(20, R.string.overlay, R.drawable.blending_overlay, 1));
        resultList.add(createPreset(19, R.string.multiply, R.drawable.blending_multiply, 1));
        resultList.add(createPreset(23, R.string.screen, R.drawable.blending_screen, 1));
        resultList.add(createPreset(9, R.string.hardlight, R.drawable.blending_hard_light, 1));
        resultList.add(createPreset(24, R.string.softlight, R.drawable.blending_soft_light, 1));
        resultList.add(createPreset(12, R.string.lighten, R.drawable.blending_lighten, 1));
        resultList.add(createPreset(4, R.string.darken, R.drawable.blending_darken, 1));
        resultList.add(createPreset(6, R.string.difference, R.drawable.blending_difference, 1));
        resultList.add(createPreset(11, R.string.hue, R.drawable.blending_hue, 1));
        resultList.add(createPreset(18, R.string.luminosity, R.drawable.blending_luminous, 1));

        return resultList;
    }

    /**
     * Each preset is built on the effect EffectManager returns for the given names, with its own
     * id, name and thumbnail.
     */
    public final PresetEffectItem createTransition(int productId, int nameId, int thumbId, int version) {
        return new PresetEffectItem(
            EffectManager.getEffect("private_", "BlendingTransition"),
            productId,
            App.getStringRes(nameId),
            false, null, thumbId,
            version);
    }

    public final void applyBlendMode(EffectWrapper baseParam, int mode) {
        writeBlendMode(baseParam, mode);
    }

    public final PresetEffectListItem createPreset(int productId, int nameId, int thumbId, int version) {
        return new PresetEffectListItem(createTransition(productId, nameId, thumbId, version));
    }

    /**
     * Returns 0 when the parameter or its effect is null, or when the blending-mode parameter is
     * missing or not a SelectionParam, since any exception is caught.
     */
    public final int readBlendMode(EffectWrapper param) {
        if (null == param)
            return 0;

        Effect effect = param.effect;
        if (null == effect)
            return 0;

        int val;
        try {
            SelectionParam mode = (SelectionParam) effect.getParameter("IDS_Tr_Param_Blending_Mode");
            val = mode.getSelectedIndex();
        } catch (Exception e) {
            val = 0;
        }
        return val;
    }

    /**
     * Null inputs are skipped and any exception is swallowed, so a failed write leaves the effect
     * unchanged while applyPreset still calls onPresetApplied.
     */
    public final void writeBlendMode(EffectWrapper param, int mode) {
        if (null == param)
            return;

        Effect effect = param.effect;
        if (null == effect)
            return;

        try {
            SelectionParam blendMode = (SelectionParam) effect.getParameter("IDS_Tr_Param_Blending_Mode");
            blendMode.setIndex(mode);
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
