/*
 * Provides the shared base for a widget that shows and edits one effect parameter, with a
 * localized name label and a link toggle to a paired widget. Both constructors call initViews, so
 * the subclass's getContentView runs before subclass field initializers and must leave a view with
 * the parameter-name id in this layout. notifyParameterChanged informs the updater and, when
 * forced, passes this widget's parameter to the paired widget. That widget's onParameterChanged
 * applies it only if linked, and it turns off its own forwarding while doing so. Subclasses decide
 * which parameter types they accept and how a value is applied.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.cesar.effect.Effect;
import com.torletro.cesar.effect.EffectParameter;
import com.torletro.powerdirector.DRA140414_02.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbsWidgetView extends LinearLayout implements ParameterChangeListener {

    /**
     * Called at most once, after the first global layout, then dropped.
     */
    protected interface HeightListener {
        void onHeightMeasured(int i);
    }

    HeightListener heightListener;
    private TextView parameterNameView;
    ChangeListener updater;
    /**
     * Starts empty, so nothing is forwarded until a paired widget is set; the weak reference does
     * not keep that widget alive.
     */
    WeakReference<ParameterChangeListener> pairedWidgetRef = new WeakReference<>(null);
    /**
     * False only while a value from the paired widget is applied, so it is not sent straight back.
     */
    private AtomicBoolean notifyEnabled = new AtomicBoolean(true);
    boolean linked = false;
    Effect effect = null;
    EffectParameter parameter = null;

    protected abstract View getContentView();

    protected abstract <T extends EffectParameter> boolean acceptsParameter(T t);

    protected abstract <T extends EffectParameter> void applyParameter(T t);

    public AbsWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public AbsWidgetView(Context context, Effect effect, EffectParameter parameter) {
        super(context);
        this.effect = effect;
        this.parameter = parameter;
        initViews();
    }

    protected final void notifyParameterChanged(boolean force) {
        if (this.updater != null) {
            this.updater.onChanged();
        }
        // Unforced changes reach only the updater; the paired widget gets this.parameter, not a
        // value passed in.
        if (force && this.notifyEnabled.get()) {
            ParameterChangeListener pairedWidget = (ParameterChangeListener) this.pairedWidgetRef.get();
            if (pairedWidget != null) {
                pairedWidget.onParameterChanged(this.parameter);
            }
        }
    }

    @Override
    public final <T extends EffectParameter> void onParameterChanged(T parameter) {
        // An unlinked widget ignores changes from its pair.
        if (this.linked) {
            this.notifyEnabled.set(false);
            updateParameter(parameter);
            this.notifyEnabled.set(true);
        }
    }

    public final void toggleLink(boolean force) {
        // The switcher shows child 0 when linked and child 1 when not, and the parameter's flag is
        // kept in step; this.parameter must already be set.
        this.linked = !this.linked;
        if (this.linked) {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(0);
        } else {
            ((ViewSwitcher) findViewById(R.id.ea_widget_link)).setDisplayedChild(1);
        }
        this.parameter.setLinked(this.linked);
        notifyParameterChanged(force);
    }

    protected void initViews() {
        View content = getContentView();
        // The listener removes itself after its first call, so the height is reported for the
        // first layout only.
        if (content.getViewTreeObserver().isAlive()) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Reports this widget's measured height, not the content view's.
                    int viewHeight = AbsWidgetView.this.getMeasuredHeight();
                    if (AbsWidgetView.this.heightListener != null) {
                        AbsWidgetView.this.heightListener.onHeightMeasured(viewHeight);
                        AbsWidgetView.this.heightListener = null;
                    }
                    if (content.getViewTreeObserver().isAlive()) {
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        this.parameterNameView = (TextView) findViewById(R.id.ea_widget_parameter_name);
        if (this.parameterNameView == null) {
            throw new IllegalStateException("Component was missed in widget layout XML.");
        }
    }

    protected void updateLabel() {
        TextView textView = this.parameterNameView;
        String name = this.parameter.getName();
        String label;
        // 13 is the length of the "IDS_Vi_Param_" prefix
        if (name.indexOf("IDS_Vi_Param_") == 0 && name.substring(13).endsWith("_Name")) {
            String paramName = name.substring(13);
            // lastIndexOf keeps an inner "_Name": "IDS_Vi_Param_Name_Name" yields "Name".
            paramName = paramName.substring(0, paramName.lastIndexOf("_Name"));
            if (this.parameter.getEffectName().equals("WhiteBalance") && paramName.equals("Degree")) {
                paramName = "ColorTemperature";
            }
            label = getLocalizedText(paramName);
        } else {
            label = getLocalizedText(name);
        }
        textView.setText(label);
    }

    private <T extends EffectParameter> void checkParameter(T parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("Parameter cannot be null");
        } else if (!acceptsParameter(parameter)) {
            throw new IllegalArgumentException("Cannot accept parameter type: " + parameter.getType());
        }
    }

    protected final <T extends EffectParameter> void setParameter(T parameter) {
        checkParameter(parameter);
        // Stores the parameter; updateParameter below only applies a value through the subclass
        // and leaves this.parameter as it was.
        this.parameter = parameter;
        updateLabel();
    }

    protected final <T extends EffectParameter> void updateParameter(T parameter) {
        checkParameter(parameter);
        applyParameter(parameter);
        updateLabel();
    }

    protected final String getLocalizedText(String nameTag) {
        // Spaces and semicolons become underscores, so "Blur Amount" looks up string
        // "FX_Blur_Amount"; a missing resource gives 0 and the raw tag is shown.
        int localizedStringId = getResources().getIdentifier("FX_" + nameTag.replaceAll(" ", "_").replace(";", "_"), "string", getContext().getPackageName());
        if (localizedStringId > 0) {
            return getResources().getString(localizedStringId);
        }
        return nameTag;
    }

    static final class ToggleClickListener implements View.OnClickListener {
        final AbsWidgetView owner;
        final boolean forward;

        ToggleClickListener(AbsWidgetView owner, boolean forward) {
            this.owner = owner;
            this.forward = forward;
        }

        @Override
        public final void onClick(View v) {
            // Does nothing while no paired widget is set.
            if (this.owner.pairedWidgetRef != null && this.owner.pairedWidgetRef.get() != null) {
                ParameterChangeListener newMasterWidget;
                AbsWidgetView absWidgetView;
                if (this.forward) {
                    newMasterWidget = (ParameterChangeListener) this.owner.pairedWidgetRef.get();
                } else {
                    newMasterWidget = this.owner;
                }
                if (this.forward) {
                    absWidgetView = this.owner;
                } else {
                    absWidgetView = (AbsWidgetView) this.owner.pairedWidgetRef.get();
                }
                // The first widget flips silently; the second flips with force and sends its
                // parameter to its own pair, so when linking, the value set in the other widget is
                // replaced by the master's.
                absWidgetView.toggleLink(false);
                ((AbsWidgetView) newMasterWidget).toggleLink(true);
            }
        }
    }
}
