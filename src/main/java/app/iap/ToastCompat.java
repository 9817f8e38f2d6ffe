/*
 * Shows toasts through one shared slot and wraps each toast's internal handler so exceptions
 * raised while it is shown are logged instead of propagating. The static initializer looks up the
 * private mTN and mHandler fields once. wrapHandler swaps in a ToastHandler that forwards to the
 * original handler, and showToast cancels the previous toast before creating, wrapping and showing
 * the next.
 */
package app.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat {
    /**
     * Latest toast from showToast. It is cancelled on the next call, so a new toast replaces the
     * old one instead of queueing behind it.
     */
    public static Toast lastToast = null;
    public static Field tnField = null;
    public static Field handlerField = null;

    // Reflective access to the toast's internal handler so its exceptions can be caught.
    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * If the reflective lookup failed, the null fields throw here. The exception is caught and
     * logged, and the toast keeps its own handler.
     */
    public static void wrapHandler(Toast toast, String errorContext) {
        try {
            Object tn = tnField.get(toast);
            Handler origin = (Handler) handlerField.get(tn);
            handlerField.set(tn, new ToastHandler(origin, errorContext));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void showToast(Context context, String text, int duration) {
        if (lastToast != null) lastToast.cancel();

        lastToast = Toast.makeText(context, text, duration);
        wrapHandler(lastToast, text);
        lastToast.show();
    }

    private static class ToastHandler extends Handler {
        public Handler original;
        public String errorContext;

        public ToastHandler(Handler handler, String errorContext) {
            original = handler;
            this.errorContext = errorContext;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                // The toast text is prefixed to the message so the log shows which toast failed.
                // An empty context logs the exception unchanged.
                if (TextUtils.isEmpty(errorContext)) AppLogger.logException(e);
                else AppLogger.logException(new Throwable(errorContext + ", " + e.getMessage(), e));
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // super.dispatchMessage reaches this method for messages without a callback, which
            // hands them to the toast's original handler.
            original.handleMessage(msg);
        }
    }
}
