/*
 * Shrinks one view's text during pre-draw passes until its line count is within maxLines, then
 * resumes TextFitUtil's fitting at the next index. The view's text methods are called by
 * reflection. Once fitted, the view's own text size becomes the starting size for the following
 * view.
 */
package app.iap;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class TextFitListener2 implements ViewTreeObserver.OnPreDrawListener
{
	public final View view;
    public final int maxLines;
    public final float minRatio;
    public final int attempt;
	public final ArrayList views;
	public final TextFitUtil.FitCallback callback;
	
	public TextFitListener2(View view, int maxLines, float minRatio, ArrayList views, int attempt, TextFitUtil.FitCallback callback)
	{
		this.view = view;
		this.maxLines = maxLines;
		this.minRatio = minRatio;
		this.views = views;
		this.attempt = attempt;
		this.callback = callback;
	}
			
	/**
	 * Runs before each draw while registered; returning true never cancels the draw.
	 */
	@Override
	public boolean onPreDraw()
	{
		try
		{
	        Class viewClass = view.getClass();
	        Method getWidth = viewClass.getMethod("getWidth");
	        Method getText = viewClass.getMethod("getText");
	        Method getTextSize = viewClass.getMethod("getTextSize");
	        Method setTextSize = viewClass.getMethod("setTextSize", int.class, float.class);
	        Method getLineCount = viewClass.getMethod("getLineCount");

	        // adjust text size depending on line count
	        if ( (Integer)getWidth.invoke(view) > 0
	            && ( (Float)getTextSize.invoke(view) > 0.01 )
	            && (Integer)getLineCount.invoke(view) > maxLines )
	        {
                // Lines still exceed maxLines, so the size shrinks 10% in pixel units and the
                // listener stays registered to check again. Example: 20 px becomes 18, then 16.2.
                double scale = ((Float)getTextSize.invoke(view)).floatValue();
                scale *= 0.9;
                setTextSize.invoke(view, 0, (float)scale);
	        }
	        else if ( (Integer)getWidth.invoke(view) == 0
	        		&& minRatio > 0.9
	        	    && ( (CharSequence)getText.invoke(view) ).length() > 0)
	        {
	        	// not laid out yet, wait for the next pre-draw pass
	        }
	        else
	        {
                // remove listener
                view.getViewTreeObserver().removeOnPreDrawListener(this);
	            // perform fit to other views
                TextFitUtil.startTextFit(views, attempt +1, maxLines, (Float)getTextSize.invoke(view), callback);
	        }
		}
		catch (Exception ex)
		{
			// On any reflection failure the chain continues with minRatio, the size this view
			// started from, not its current size.
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			TextFitUtil.startTextFit(views, attempt +1, maxLines, minRatio, callback);
		}
		return true;
	}
}
