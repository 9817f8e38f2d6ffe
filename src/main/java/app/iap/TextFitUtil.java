/*
 * Static UI helpers: screen metrics with fixed fallbacks, a tap debounce, layout-parameter
 * setters, drawable conversion, reflective text-size changes and project-name validation. The main
 * flow is asynchronous text fitting. measureAndFitViews takes the first view's text size, and
 * fitTextViewsFrom applies it to the next visible view and attaches a TextFitListener2. That
 * listener shrinks the view during pre-draw passes and calls startTextFit for the following index.
 * When the index passes the end of the list, FitCallback.onFitted receives the last size reached.
 */
package app.iap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TextFitUtil
{
    public static final String TAG = "Ea";
    
    /**
     * Receives the size reached after fitting, or 0 when fitting could not start.
     */
    public interface FitCallback
    {
        void onFitted(float finalSize);
    }
    
    /**
     * Longer side of the default display in pixels, whatever the orientation; 1920 if anything
     * fails.
     */
    public static int getScreenMaxSize()
    {
        try
        {
            WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        catch (Throwable tr)
        {
            return 1920;
        }
    }
    
    public static int getScreenWidth()
    {
        try
        {
            WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // In portrait the longer side is returned, matching getScreenMaxSize; in landscape
            // widthPixels is returned as is.
            if(App.getAppResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                return Math.max(metrics.widthPixels, metrics.heightPixels);
            else
                return metrics.widthPixels;
        }
        catch (Throwable tr)
        {
            return 1920;
        }
    }
    
    // For prevent shortTimeClick
    public static volatile long lastClickTime=0;
    /**
     * Returns true when called within 700 ms of the last accepted click, and rejected calls don't
     * move lastClickTime. Example: accepted at 1000, rejected at 1500 (gap 500), accepted at 1800
     * (gap 800). A gap of 0 or a clock moved backwards counts as a new click.
     */
    public static boolean isRapidClick()
    {
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastClickTime;
        if (gap > 0 && gap < 700){
            return true;
        }
        lastClickTime=currentTime;
        return false;
    }
    
    public static boolean isRealDevice()
    {
    	return !isEmulator();
    }
    
    /**
     * True only when Build.MODEL contains "Nexus" or "Android SDK"; any other model counts as a
     * real device.
     */
    public static boolean isEmulator()
    {
        if(Build.MODEL.contains("Nexus") ||
                Build.MODEL.contains("Android SDK"))
            return true;
        
        return false;
    }
    
    public static int getScreenHeight()
    {
        try
        {
            WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.heightPixels;
        }
        catch (Throwable tr)
        {
            return 1200;
        }
    }

    /** Dialogs take the height of their content. */
    public static int getDialogHeight()
    {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
    
    /**
     * -9999 is the marker setViewSize reads as "leave this dimension unchanged".
     */
    public static void setViewWidth(View view, int width)
    {
        setViewSize(view, width, -9999);
    }
    
    /**
     * Scales by densityDpi / 160; at 480 dpi, 10 dp gives 30 px.
     */
    public static float dpToPx(float dp) {
        return (dp * (App.getAppResources().getDisplayMetrics().densityDpi / 160f));
    }
    
    public static void setViewHeight(View view, int height)
    {
        setViewSize(view, -9999, height);
    }
    
    /**
     * The view must already have layout params. A dimension passed as -9999 keeps its current
     * value, so width and height can be set separately; constants such as -1 and -2 pass through.
     */
    public static void setViewSize(View view, int width, int height)
    {
        ViewGroup.LayoutParams param = view.getLayoutParams();

        if (width != -9999)
        {
            param.width = width;
        }
        if (height != -9999)
        {
            param.height = height;
        }

        view.setLayoutParams(param);
    }
    
    public static void setHorizontalMargins(View view, int startMargin, int endMargin)
    {
        // Only RelativeLayout views are changed; others log a warning. Their layout params must
        // still be margin params, which depends on the parent, or the cast throws
        // ClassCastException.
        if(!(view instanceof RelativeLayout))
        {
            Log.w(TAG, "Only can set margin on RelativeLayout");
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        marginLayoutParams.leftMargin = startMargin;
        marginLayoutParams.rightMargin = endMargin;
        view.setLayoutParams(marginLayoutParams);
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Returns the drawable's own bitmap without drawing anything.
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Drawn at intrinsic size; a drawable with no intrinsic size reports -1, and createBitmap
        // then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    
    /**
     * Looks up a drawable by name in the app package; getIdentifier returns 0 when none matches.
     */
    public static int getDrawableResId(String drawableName)
    {
        return App.getAppResources().getIdentifier(drawableName, "drawable", App.getAppContext().getPackageName());
    }
    
    /**
     * Set visibility for the given views, passed as views or as ids found under parentView.
     */
    public static void setVisibilityAll(View parentView, int visibility, Object... childrenOfPV)
    {
        View refView = null;
        for(Object ref: childrenOfPV)
        {
            // Numbers are ids looked up under parentView; an id that is not found gives null and
            // setVisibility throws. Views handled before an invalid argument keep their new
            // visibility.
            if(ref instanceof Number)
                refView = parentView.findViewById(((Number)ref).intValue());
            else if(ref instanceof View)
                refView = (View)ref;
            else
                throw new IllegalArgumentException("Invalid argument " + ref);
            
            refView.setVisibility(visibility);
        }
    }
    
    /**
     * Calls setTextSize(int, float) by reflection with unit 0, the pixel unit, so size is in
     * pixels. A null reference does nothing, and a missing method only prints a message.
     */
    public static void setReflectTextSize(Object viewRef, float size)
    {
        if(viewRef == null)
            return;
        
        final String SET_TEXT_SIZE_METHOD = "setTextSize";
        try
        {
            Method m = viewRef.getClass().getMethod(SET_TEXT_SIZE_METHOD, int.class, float.class);
            if(m!=null)
                m.invoke(viewRef, 0, size);
        }
        catch (NoSuchMethodException e)
        {
            System.out.println(e.toString());
        }
        catch (IllegalArgumentException e)
        {
            System.out.println(e.toString());
        }
        catch (IllegalAccessException e)
        {
            System.out.println(e.toString());
        }
        catch (InvocationTargetException e)
        {
            System.out.println(e.toString());
        }
    }
    
    public static void setTextSizeFromRes(Object viewRef, int sizeResId)
    {
        if(viewRef == null)
            return;
        
        // getDimensionPixelSize rounds the dimension to whole pixels before it is applied.
        setReflectTextSize(viewRef, App.getInstance().getResources().getDimensionPixelSize(sizeResId));
    }
    
    public static void scaleTextSize(Object viewRef, float scale)
    {
        if(viewRef == null)
            return;
        
        final String GET_TEXT_SIZE_METHOD = "getTextSize";
        try
        {
            Method m = viewRef.getClass().getMethod(GET_TEXT_SIZE_METHOD);
            if(m!=null)
                setReflectTextSize(viewRef, (float)m.invoke(viewRef) * scale);
        }
        catch (NoSuchMethodException e)
        {
            System.out.println(e.toString());
        }
        catch (IllegalArgumentException e)
        {
            System.out.println(e.toString());
        }
        catch (IllegalAccessException e)
        {
            System.out.println(e.toString());
        }
        catch (InvocationTargetException e)
        {
            System.out.println(e.toString());
        }
    }
    
    /**
     * Scales only views that are VISIBLE and have a positive text size. A view lacking either
     * method is skipped with a printed message and the loop goes on; a null element throws
     * NullPointerException.
     */
    public static void scaleVisibleTextSizes(ArrayList<Object> views, float scale)
    {
        final String GET_VIS_METHOD = "getVisibility";
        final String GET_TEXT_SIZE_METHOD = "getTextSize";
        for(Object view : views)
        {
            try
            {
                Class viewClass = view.getClass();
                Method getVisibility = viewClass.getMethod(GET_VIS_METHOD);
                if(getVisibility!=null)
                {
                    if((Integer)getVisibility.invoke(view) == View.VISIBLE)
                    {
                        Method getTextSize = viewClass.getMethod(GET_TEXT_SIZE_METHOD);
                        if(getTextSize!=null)
                        {
                            float textSize = (float)getTextSize.invoke(view);
                            if(textSize>0)
                                setReflectTextSize(view, textSize * scale);
                        }
                    }
                }
            }
            catch (NoSuchMethodException e)
            {
                System.out.println(e.toString());
            }
            catch (IllegalArgumentException e)
            {
                System.out.println(e.toString());
            }
            catch (IllegalAccessException e)
            {
                System.out.println(e.toString());
            }
            catch (InvocationTargetException e)
            {
                System.out.println(e.toString());
            }
        }
    }
    
    public static void fitTextToLines(TextView tv, int maxLines)
    {
        if(tv == null)
            return;
        
        TextFitListener listener = new TextFitListener(tv, maxLines);

        // create hidden space for onPreDraw() process
        tv.setMaxLines(maxLines + 1);
        tv.getViewTreeObserver().addOnPreDrawListener(listener);
        tv.requestLayout();
    }
    
    public static void logStackTrace(String tag)
    {
        // Includes the frames of getStackTrace and of this method at the top, each logged at warn
        // level.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : st)
        {
            Log.w(tag, element.toString());
        }
    }
    
    /**
     * Null or empty views report 0 at once, so callback must be non-null here. Otherwise the first
     * non-null view's text size becomes the starting size for all views. If that view has no
     * getTextSize method, the loop stops and 0 is reported without fitting.
     */
    public static void measureAndFitViews(ArrayList<View> views, int maxLines, FitCallback callback)
    {
        if(views == null || views.isEmpty())
        {
            callback.onFitted(0);
            return;
        }
        Method getTextSize;
        for(int i = 0; i < views.size(); i++)
        {
            try
            {
                View view  = views.get(i);
                if(view != null)
                {
                    getTextSize = view.getClass().getMethod("getTextSize");
                    if(getTextSize!=null)
                    {
                        fitTextViewsFrom(views, 0, maxLines, ((Float)getTextSize.invoke(view)).floatValue(), callback);
                        return;
                    }
                }
            } catch (Exception e)
            {
                break;
            }
        }
        callback.onFitted(0);
    }
    
    /**
     * Finds the first visible view from startIndex that has all the text methods, sets it to ratio
     * pixels, attaches a TextFitListener2 and returns. Null, hidden or unsuitable views are
     * skipped. With no view left, callback receives ratio, by then the last fitted view's size.
     * Example: start at 30 px; view 0 fits at 27 px after one shrink, so view 1 starts at 27.
     */
    public static void fitTextViewsFrom(ArrayList<View> views, int startIndex, int maxLines, float ratio, FitCallback callback)
    {       
        View view;
        for(int i=startIndex; i<views.size(); i++)
        {
            view=views.get(i);
            if(view != null && view.getVisibility()==View.VISIBLE)
            {
                try
                {
                    Class<? extends View> viewClass = view.getClass();
                    // check that the view has the text methods used for fitting
                    Method getWidth = viewClass.getMethod("getWidth");
                    Method getText = viewClass.getMethod("getText");
                    Method getTextSize = viewClass.getMethod("getTextSize");
                    Method setTextSize = viewClass.getMethod("setTextSize", int.class, float.class);
                    Method getLineCount = viewClass.getMethod("getLineCount");
                    Method setMaxLine = viewClass.getMethod("setMaxLines", int.class);
                    if(getWidth == null || getText == null || getTextSize == null || setTextSize == null || getLineCount == null || setMaxLine == null)
                        continue;
                }
                catch (Exception e)
                {
                    continue;
                }
                
                try
                {
                    // start from the given text size
                    Class<? extends View> viewClass = view.getClass();
                    Method setTextSize = viewClass.getMethod("setTextSize", int.class, float.class);
                    setTextSize.invoke(view, 0, ratio);
                }
                catch (Exception e)
                {
                    continue;
                }
                
                view = views.get(i);
                // i is passed as the listener's attempt, so the chain resumes at i + 1.
                TextFitListener2 listener = new TextFitListener2(view, maxLines, ratio, views, i, callback);
                try
                {
                    Class<? extends View> viewClass = view.getClass();
                    Method setMaxLine = viewClass.getMethod("setMaxLines", int.class);

                    // create hidden space for onPreDraw() process
                    setMaxLine.invoke(view, maxLines + 1);
                    view.getViewTreeObserver().addOnPreDrawListener(listener);
                    view.requestLayout();
                }
                catch (Exception e)
                {
                    // if exception happen, fit to other views
                    fitTextViewsFrom(views, i+1, maxLines, ratio, callback);
                }
                // Only one view is fitted at a time; the listener continues the rest after its
                // pre-draw passes.
                return;
            }
        }
        if(callback != null)
        {
            callback.onFitted(ratio);
        }
    }
    
    /**
     * Raw-typed entry that TextFitListener2 uses to resume the chain at index.
     */
    public static void startTextFit(ArrayList views, int index, int maxLines, float ratio, FitCallback callback)
    {
        fitTextViewsFrom(views, index, maxLines, ratio, callback);
    }
    
    /**
     * UNSPECIFIED specs with size 0 measure the view at its natural size with no parent limit; the
     * lock is held on the view object itself.
     */
    public static app.diagnostics.Size measureView(View view)
    {
        synchronized (view)
        {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
        }
        return new app.diagnostics.Size(
                view.getMeasuredWidth(),
                view.getMeasuredHeight()
        );
    }
    
    /**
     * Trims a local copy, with null counting as empty. It rejects blank names, invalid characters,
     * or 240 or more UTF-8 bytes, each with a shake and a toast. Checks run in that order, so only
     * the first failure is shown.
     */
    public static boolean validateProjectName(String projectName, View contextView)
    {
        final int MAX_PROJECT_NAME_LENGTH = 240;

        if (projectName == null)
            projectName = "";
        projectName = projectName.trim();
        if (app.diagnostics.StringUtils.isBlank(projectName))
        {
            ViewAnimations.playAnimation(contextView, R.anim.shake);
            App.showShortToast(com.torletro.powerdirector.DRA140414_02.R.string.project_name_empty);
            return false;
        }
        if (!app.diagnostics.StringUtils.hasValidChars(projectName))
        {
            ViewAnimations.playAnimation(contextView, R.anim.shake);
            App.showShortToast(com.torletro.powerdirector.DRA140414_02.R.string.invalid_chars_in_projec_name);
            return false;
        }
        // The limit is on encoded bytes, not characters: 80 three-byte characters make 240 bytes
        // and are rejected, while 239 bytes pass.
        if (MAX_PROJECT_NAME_LENGTH <= projectName.getBytes(Charset.forName("UTF-8")).length)
        {
            ViewAnimations.playAnimation(contextView, R.anim.shake);
            App.showShortToast(com.torletro.powerdirector.DRA140414_02.R.string.project_name_too_long);
            return false;
        }
        return true;
    }
}
