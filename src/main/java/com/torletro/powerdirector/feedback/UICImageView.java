/*
 * Wraps an ImageView so that setImageURI loads through the image loader instead of decoding at
 * once. It records the uri string and an ImageViewAware target for this view, then posts an
 * ImageLoadTask to the view's queue. The static getters expose those two fields. Of the loader
 * callbacks, only failure changes the picture, by clearing it.
 */
package com.torletro.powerdirector.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.feedback.post.ImageLoadTask;
import app.feedback.post.NoOpTouchListener;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageView whose images come through the image loader: setImageURI records the uri and posts an
 * ImageLoadTask that loads it into this view, which is also the load's listener.
 */
public class UICImageView extends ImageView implements ImageLoadingListener {
    public String imageUri = null;
    public ImageAware imageTarget = null;

    public UICImageView(Context context) {
        this(context, null);
    }

    public UICImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so both constructors set the touch
        // listener.
        setOnTouchListener(new NoOpTouchListener(this));
    }

    public static String getImageUri(UICImageView view) {
        return view.imageUri;
    }

    public static ImageAware getImageTarget(UICImageView view) {
        return view.imageTarget;
    }

    @Override
    public void setImageURI(Uri uri) {
        // A null uri clears the recorded uri, the target and the shown picture at once, and no
        // load is posted.
        if (uri == null) {
            imageUri = null;
            imageTarget = null;
            setImageDrawable(null);
            return;
        }
        imageUri = uri.toString();
        imageTarget = new ImageViewAware(this);
        // post defers the load until after this call returns, so each call with a uri posts its
        // own task.
        post(new ImageLoadTask(this));
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
        // A failed load clears the view rather than leaving the previous picture in place.
        setImageDrawable(null);
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }
}
