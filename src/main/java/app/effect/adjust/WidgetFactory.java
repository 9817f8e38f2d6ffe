/*
 * Maps a parameter's type to a new widget: number widgets receive the effect and the parameter,
 * while the other kinds get only the context.
 */
package app.effect.adjust;

import android.content.Context;

import com.torletro.powerdirector.widget.fxadjust.ColorPickerWidgetView;
import com.torletro.powerdirector.widget.fxadjust.ColorWidgetView;
import com.torletro.powerdirector.widget.fxadjust.SelectionWidgetView;
import com.torletro.powerdirector.widget.fxadjust.SwitchWidgetView;

import glfx.param.Effect;
import glfx.param.GlfxParam;

/**
 * Creates the widget view for a parameter.
 */
public class WidgetFactory {
    /**
     * Each call builds a fresh widget, and param must be non-null since its type is read first.
     */
    public static ParamWidgetBase createWidget(Context context, Effect adjust, GlfxParam param) {
        ParamWidgetBase widget;
        switch (param.getType()) {
            // Int and float params share NumberWidgetView, which handles both.
            case INT:
            case FLOAT:
                widget = new NumberWidgetView(context, adjust, param);
                break;
            case BOOLEAN:
                widget = new SwitchWidgetView(context);
                break;
            case SELECTION:
                widget = new SelectionWidgetView(context);
                break;
            // Position params, like any unlisted type, get no widget, so callers must expect null.
            case POSITION:
                widget = null;
                break;
            case COLOR:
                widget = new ColorWidgetView(context);
                break;
            case COLORPICKER:
                widget = new ColorPickerWidgetView(context);
                break;
            default:
                widget = null;
        }
        return widget;
    }
}
