/*
 * Hosts one value widget for the cut level of a CutConfig supplied by the host activity's
 * callback, and resizes its panel as that widget reports height changes. On attach it takes the
 * callback from the activity; onCreateView inflates the layout, finds the widget container and
 * adds the widget when a parameter exists. The widget reports height deltas through
 * EffectValueListener to onValueChanged, which sums them in adjustedHeight. While the previous
 * height was under the panel height, it also recomputes padding, margins and scroll bar state so
 * short content sits centered.
 */
package app.ui.adjust;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.timeline.CutConfig;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.adjust.AdjustValueWidgetView;

public class EffectFragment extends Fragment implements AdjustValueWidgetView.ValueCallback {
    public View view;
    public ViewGroup container;
    /**
     * Running sum of every height delta the widget has reported; starts at 0.
     */
    public int adjustedHeight = 0;
    public EffectCallback callback;


    /**
     * The host's callback also serves as the widget's external listener and supplies the CutConfig
     * to edit.
     */
    public interface EffectCallback extends ValueListener {
        CutConfig getEffectParam();
    }

    public interface EffectHost {
        EffectFragment.EffectCallback getEffectCallback();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not an EffectHost fails here with a ClassCastException naming the
            // required interface.
            callback = ((EffectFragment.EffectHost) activity).getEffectCallback();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + EffectFragment.EffectHost.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_effect_adjust, container, false);
        view = fragmentView;
        setupViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public final void addWidget(View fragmentView, CutConfig param) {
        if (null == param)
            return;

        AdjustValueWidgetView widget = new AdjustValueWidgetView(getActivity());
        // EffectValueListener routes the widget's height changes into this fragment, while the
        // host callback is set as the widget's external listener.
        widget.setCallback(new EffectValueListener(this));
        widget.setExternalListener(callback);
        widget.configure(R.string.stblc_motion_level, param.getCutLevel(), 50, 0, 100);
        // The tag is what refreshWidget uses to find this widget again.
        widget.setTag(CutConfig.class.getSimpleName());
        // If no container was found, the widget is built but never shown.
        if (null != container)
            container.addView(widget);
    }

    public final void addDefaultWidget(View fragmentView) {
        // Needs a non-null callback; setupViews checks that before calling this.
        addWidget(fragmentView, callback.getEffectParam());
    }

    public final void setupViews(View fragmentView) {
        // Without a callback, container stays null and no widget or touch listener is added.
        if (null == callback)
            return;

        container = (ViewGroup) fragmentView.findViewById(R.id.ea_widget_container);
        if (callback.getEffectParam() != null) {
            addDefaultWidget(fragmentView);
        }
        fragmentView.setOnTouchListener(new EffectTouchListener(this));
    }

    @Override
    public void onValueChanged(int delta) {
        // Once the fragment is detaching or its view is gone the delta is dropped, and
        // adjustedHeight is not updated either.
        if (isDetached() || isRemoving() || null == view || null == container)
            return;

        Resources res = view.getResources();
        final int panelHeight = res.getDimensionPixelSize(R.dimen.stblc_panel_height);
        // The panel is set to its fixed height before content is measured against it.
        if (view.getLayoutParams().height != panelHeight) {
            view.getLayoutParams().height = panelHeight;
            view.requestLayout();
        }

        // Previous content height: with adjustedHeight 300 and padding 20 at top and bottom, this
        // is 341.
        int lastWidgetHeight = adjustedHeight + container.getPaddingTop() + container.getPaddingBottom() + 1;

        if (lastWidgetHeight < panelHeight) {
            // The container must sit two levels below a ScrollView for this cast to hold.
            ScrollView scrollView = (ScrollView) container.getParent().getParent();
            int currentWidgetHeight = lastWidgetHeight + delta;
            int contentTopMargin;
            // Scrolling is turned off only while the new height still fits in the panel.
            if (currentWidgetHeight <= panelHeight) {
                scrollView.setVerticalScrollBarEnabled(false);
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                scrollView.setVerticalScrollBarEnabled(true);
                scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            }

            res = view.getResources();
            contentTopMargin = res.getDimensionPixelSize(R.dimen.ea_widget_padding_top_bottom);
            int contentHeight = currentWidgetHeight;
            // Shorter content is centered: with panel 500 and content 341, the top padding becomes
            // 79 and the content height is treated as the full panel.
            if (contentHeight < panelHeight) {
                contentTopMargin = (panelHeight - contentHeight) / 2;
                contentHeight = panelHeight;
            }

            container.setPadding(container.getPaddingLeft(), contentTopMargin, container.getPaddingRight(), container.getPaddingBottom());
            container.requestLayout();

            {
                View contentContainerView = view.findViewById(R.id.content_container);
                ((ViewGroup.MarginLayoutParams) contentContainerView.getLayoutParams()).topMargin = Math.max(panelHeight - contentHeight, 0);
                contentContainerView.getLayoutParams().height = Math.min(contentHeight, panelHeight);
                if (!contentContainerView.isInLayout())
                    contentContainerView.requestLayout();
            }
        }

        // Added after the layout work, so the checks above see the height from before this delta.
        adjustedHeight += delta;
    }

    public void refreshWidget() {
        // callback is used without a null check, so this must only run while the fragment is
        // attached.
        if (null == view || null == container || null == callback.getEffectParam())
            return;

        AdjustValueWidgetView widget = (AdjustValueWidgetView) container.findViewWithTag(CutConfig.class.getSimpleName());
        if (null == widget)
            return;

        widget.resetToDefault();
    }
}
