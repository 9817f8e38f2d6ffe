package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class SnapshotView extends View
{
    public final int width;
    public final int height;

    /**
     * Captures source into a bitmap once, at construction. The source must already be laid out
     * with a non-zero size, since only OutOfMemoryError is caught.
     */
    public SnapshotView(Context context, View source)
    {
        super(context);
        width = source.getWidth();
        height = source.getHeight();
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            source.draw(canvas);
            setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } catch (OutOfMemoryError e) {
            // If the bitmap cannot be allocated, the snapshot falls back to opaque black.
            setBackgroundColor(Color.BLACK);
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Always reports the captured size and ignores the parent's constraints.
        setMeasuredDimension(width, height);
    }
}
