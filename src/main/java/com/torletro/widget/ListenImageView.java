/*
 * An ImageView that reports each change to its image or background to one optional listener. The
 * listener is called after the superclass has applied the change. Detaching from the window clears
 * the image, which reports a change too.
 */
package com.torletro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListenImageView extends ImageView {
	public ImageChangeListener imageChangeListener;
	
	public ListenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenImageView(Context context) {
		super(context);
	}

	@Override
	public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This goes through the overridden setImageDrawable, so the listener is notified with no
        // drawable set.
        this.setImageDrawable(null);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		if (imageChangeListener != null) {
			imageChangeListener.onImageChanged(this);
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
		if (imageChangeListener != null) {
			imageChangeListener.onImageChanged(this);
		}
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
		// The listener is set aside while the superclass runs, so an internal call into the
		// overridden setImageDrawable does not notify. The finally block restores it even if that
		// call throws, and exactly one notification follows.
		ImageChangeListener listener = imageChangeListener;
		imageChangeListener = null;
		try {
			super.setImageBitmap(bm);
		} finally {
			imageChangeListener = listener;
		}
		if (imageChangeListener != null) {
			imageChangeListener.onImageChanged(this);
		}
	}
	
	public void setImageChangeListener(ImageChangeListener listener) {
		imageChangeListener = listener;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
		if (imageChangeListener != null) {
			imageChangeListener.onImageChanged(this);
		}
	}
	
    public interface ImageChangeListener {
		void onImageChanged(ImageView view);
    }

}
