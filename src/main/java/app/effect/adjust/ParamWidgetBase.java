package app.effect.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.DRA140414_02.R;

import glfx.param.Effect;
import glfx.param.GlfxParam;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Common base class, used by various widget implementations for editing an GLFX parameter.
 */
public abstract class ParamWidgetBase extends LinearLayout implements ParamVisitor {
    /**
     * Track last corresponding among views.
     */
    public WeakReference<ParamVisitor> linkListener = new WeakReference<ParamVisitor>(null);

    /**
     * Disable the callback from link.
     */
    public AtomicBoolean dispatchEnabled = new AtomicBoolean(true);

    /**
     * Owning parameter.
     */
    public GlfxParam param;

    /**
     * Local track of linked state.
     */
    public boolean linked = false;

    /**
     * Target adjustment.
     */
    public Effect adjustment;

    /**
     * Callback for any changed parameter.
     */
    public ParamListener callback;

    /**
     * Callback for value changed.
     */
    public ValueCallback listener;

    /**
     * Parameter name.
     */
    public TextView nameView;

    /**
     * Main view tree container.
     */
    public View rootView;

    /**
     * The effect and the parameter are assigned before initViews() because initViews() reads the
     * adjustment. Subclass fields are not yet initialised when createRootView() runs from here.
     */
    public ParamWidgetBase(Context context, Effect effect, GlfxParam param) {
        super(context);
        this.adjustment = effect;
        this.param = param;
        // This throws IllegalStateException if the layout from createRootView() has no
        // parameter-name view.
        initViews();
    }
    public ParamWidgetBase(Context context, AttributeSet attrs, int defStyle, Effect effect, GlfxParam param) {
        super(context, attrs, defStyle);
        this.adjustment = effect;
        this.param = param;
        initViews();
    }

    /**
     * Implementors attempt to visit the parameter. If the parameter is supported by the visitor,
     * attempt to update current state.
     */
    public abstract <T extends GlfxParam> void bindParam(T param);

    /**
     * @return Conain of difference-d layout resources
     */
    public abstract View createRootView();

    /**
     * @param param Parameter iterated through link
     * @return True if the param can be visited, otherwise the param is consumed by any of the other
     *         implementors.
     */
    public abstract <T extends GlfxParam> boolean supportsParam(T param);

    public View getNameView() {
        return nameView;
    }

    /**
     * @param param Re-visit iterated param to update the UI.
     */
    public final <T extends GlfxParam> void refreshParam(T param) {
        // Validation runs first, so a null or unsupported parameter throws before bindParam()
        // changes any UI.
        validateParam(param);
        bindParam(param);
        updateName();
    }

    public final void notifyLinkListener() {
        // visitParam() clears this flag while it refreshes from the partner, so that refresh is
        // not sent back through the link.
        if (!dispatchEnabled.get())
            return;

        // The partner is held weakly, so it may already be gone; in that case nothing is sent.
        ParamVisitor listener = linkListener.get();
        if (listener != null)
            listener.visitParam(param);
    }

    /**
     * Initialize view tree and bindings.
     */
    public void initViews() {
        View view = createRootView();
        // The root layout listener is attached only when there is no adjustment, or when it is not
        // a color, white balance or hue adjustment.
        if (adjustment == null || (!adjustment.isColorAdj() && !adjustment.isWhiteBalance() && !adjustment.isHue())) {
            if (view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOnceListener(this, view));
            }
        }
        this.rootView = view;
        // The name view is looked up under this widget, so the layout built by createRootView()
        // must already be attached here.
        nameView = (TextView) findViewById(R.id.ea_widget_parameter_name);

        if (nameView == null)
            throw new IllegalStateException("Component was missed in widget layout XML.");
    }

    /**
     * Update name component on view.
     */
    public void updateName() {
        nameView.setText(getDisplayName());
    }

    /**
     * @return Formatted name for UI display
     */
    public final String getDisplayName() {
        String name = param.getName();
        if (name.indexOf("IDS_Vi_Param_") == 0) {
            // The prefix is 13 characters long. For example, "IDS_Vi_Param_Degree_Name" with label
            // "WhiteBalance" becomes "ColorTemperature" and is resolved as "FX_ColorTemperature".
            String key = name.substring(13);
            if (key.endsWith("_Name")) {
                // endsWith() was checked above, so lastIndexOf() strips only the trailing "_Name".
                key = key.substring(0, key.lastIndexOf("_Name"));
                // Some effects reuse generic parameter names such as "Degree"; map them to specific ones.
                if (param.getLabel().equals("WhiteBalance")) {
                    // refine translated name
                    if (key.equals("Degree"))
                        key = "ColorTemperature";
                } else if (param.getLabel().equals("Sharpness")) {
                    // refine translated name
                    if (key.equals("Degree"))
                        key = "Sharpness";
                } else if (param.getLabel().equals("Hue")) {
                    // refine translated name
                    if (key.equals("Degree")) {
                        key = "Hue";
                    }
                } else if (param.getLabel().equals("SkinSmooth")) {
                    if (key.equals("ColorStrength"))
                        key = "SkinBrightness";
                    else if (key.equals("SmoothStrength"))
                        key = "SkinSmoothness";
                }

                return resolveString(key);
            }
        }

        // Names without both the prefix and the "_Name" suffix are resolved unchanged.
        return resolveString(name);
    }

    /**
     * @param v Invoke this handler when the parameter value has been changed.
     */
    public final void setListener(ValueCallback v) {
        this.listener = v;
    }

    /**
     * @param callback Invoke this handler when the parameter value has been changed.
     */
    public final void setCallback(ParamListener callback) {
        this.callback = callback;
    }

    /**
     * Update state for current view.
     */
    public final <T extends GlfxParam> void updateParam(T newParam) {
        // The new parameter is validated before it replaces the current one, so a rejected
        // parameter leaves the widget as it was.
        validateParam(newParam);
        this.param = newParam;
        updateName();
    }

    /**
     * Notify the callback and, when requested, the linked widget.
     */
    public final void notifyCallback(boolean notifyLink) {
        // The field is copied to a local, so the null check and the call use the same reference.
        ParamListener callback = this.callback;
        if (callback != null)
            callback.onParamChanged(param);
        if (notifyLink)
            notifyLinkListener();
    }

    /**
     * Swap state flag with owner.
     */
    public void toggleLink(boolean linked) {
        // The new state is always the inverse of the current one. The argument only decides
        // whether the linked widget is notified.
        this.linked = !this.linked;

        // Child 0 is the linked image and child 1 is the unlinked one. setLinkState() uses the
        // same mapping.
        if (this.linked) {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(0);
        } else {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(1);
        }

        // The animated flag is set before any callback runs, so listeners see the new linked
        // state.
        getParam().setAnimated(this.linked);
        notifyCallback(linked);
    }

    public final <T extends GlfxParam> void validateParam(T p) {
        // verify parameter as bindable
        if (p == null)
            throw new IllegalArgumentException("Parameter cannot be null");
        if (!supportsParam(p))
            throw new IllegalArgumentException("Cannot accept parameter type: " + p.getType());
    }

    /**
     * @param r
     * @return Mapped string, by default fall back to r
     */
    public final String resolveString(String r) {
        // Spaces and semicolons become underscores. For example, "Color Temperature" looks up
        // "FX_Color_Temperature".
        String name = "FX_" + r.replaceAll(" ", "_").replace(";", "_");
        int mapped = getResources().getIdentifier(name, "string", getContext().getPackageName());

        // getIdentifier() returns 0 when no resource matches, so the raw text is shown instead.
        if (mapped > 0)
            return getResources().getString(mapped);

        return r;
    }

    public final void setLinkState(ParamVisitor view, boolean leftLink, boolean linked) {
        // The partner is stored before the null check below, so it is kept even in layouts without
        // link views.
        linkListener = new WeakReference<ParamVisitor>(view); // track by weak ref
        View linkM = this.findViewById(leftLink ? R.id.ea_widget_link_upper : R.id.ea_widget_link_lower);
        View linkS = findViewById(leftLink ? R.id.ea_widget_unlink_upper : R.id.ea_widget_unlink_lower);

        if (linkM == null)
            return;

        linkM.setVisibility(VISIBLE);
        linkS.setVisibility(VISIBLE);

        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.ea_widget_link);
        switcher.setOnClickListener(new ToggleClickListener(this, leftLink));
        // The state is set directly here, with no callback or link notification, unlike
        // toggleLink().
        this.linked = linked;

        if (this.linked) {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(0);
        } else {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(1);
        }
    }

    /**
     * @return Current parameter to sync.
     */
    public final GlfxParam getParam() {
        return param;
    }

    public final Effect getAdjustment() {
        return adjustment;
    }

    /**
     * Common callback for whole param group
     */
    protected static interface ValueCallback {
        void onValueChanged(int threeKey);
    }

    /**
     * Sync from a linked widget without dispatching back through the link.
     */
    @Override
    public final <T extends GlfxParam> void visitParam(T p) {
        // Only a linked widget follows its partner's changes.
        if (!linked)
            return;

        // Dispatch is off during the refresh, so the partner is not visited back in a loop.
        dispatchEnabled.set(false);
        refreshParam(p);
        dispatchEnabled.set(true);
    }

    public void setValueListener(ValueListener listener) {
        // Nothing is registered before initViews() has set rootView, or once its observer is dead.
        if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new HeightMeasureListener(this, listener));
        }
    }

    public interface ValueListener {
        /**
         * Issue callback when value changed.
         *
         * @param changeTo
         */
        public void onValueChanged(int changeTo);
    }
}
