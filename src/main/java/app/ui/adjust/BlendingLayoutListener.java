/*
 * Finishes the blending fragment's setup after the preset list's first layout. It centers items by
 * setting the adapter's scroll offset, loads the parameter from the callback, builds the preset
 * parameter from its effect and selects the preset for the current mode. It then unregisters
 * itself and posts an event to unselect the timeline unit.
 */
package app.ui.adjust;

import android.view.ViewTreeObserver;

import app.editor.EventBus;
import app.timeline.EffectWrapper;

import com.torletro.powerdirector.DRA140414_02.R;

public class BlendingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BlendingFragment fragment;

    public BlendingLayoutListener(BlendingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // The offset is half the space left beside one item, so a 1080 px list with 200 px items
        // gives 440.
        BlendingFragment.getAdapter(fragment).setScrollOffset((BlendingFragment.getPresetList(fragment).getWidth()
                - fragment.getResources().getDimensionPixelOffset(R.dimen.color_preset_item_width)) / 2);
        BlendingFragment.setBlendParam(fragment, BlendingFragment.getCallback(fragment).getParam());
        BlendingFragment.setPresetParam(fragment, new EffectWrapper(BlendingFragment.getBlendParam(fragment).effect));
        BlendingFragment.selectBlendMode(fragment, BlendingFragment.getBlendMode(fragment, BlendingFragment.getBlendParam(fragment)));
        BlendingFragment.getPresetList(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(BlendingLayoutListener.this);
        EventBus.postEvent(EventBus.EventType.UN_SELECT_TIMELINE_UNIT_TO_RESET_MOVIE);
    }
}
