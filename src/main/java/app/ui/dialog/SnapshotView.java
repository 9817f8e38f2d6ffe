package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class SnapshotView extends View
{
    public final int width;
    public final int height;

    /**
     * Captures paramView into a bitmap once, at construction. The source must already be laid out
     * with a non-zero size, since only OutOfMemoryError is caught.
     */
    public SnapshotView(Context paramContext, View paramView)
    {
        super(paramContext);
        width = paramView.getWidth();
        height = paramView.getHeight();
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paramView.draw(canvas);
            setBackground(new BitmapDrawable(paramContext.getResources(), bitmap));
        } catch (OutOfMemoryError localOutOfMemoryError) {
            // If the bitmap cannot be allocated, the snapshot falls back to opaque black.
            setBackgroundColor(-16777216);
        }
    }

    public void onMeasure(int paramInt1, int paramInt2)
    {
        // Always reports the captured size and ignores the parent's constraints.
        setMeasuredDimension(width, height);
    }
}
