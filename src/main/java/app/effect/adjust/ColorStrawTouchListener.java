/*
 * Eye-dropper touch handling for the original preview. A touch inside the area where the video
 * image is drawn picks the bitmap pixel under the finger and moves the straw image there.
 * computeValidRect derives that area once from the image and view sizes and caches it in
 * mValidRect; isInsideValidRect and moveStraw fill the cache lazily before using it. onTouch maps
 * view coordinates to bitmap coordinates, stores the picked color and touch point in the fragment,
 * then calls moveStraw. moveStraw chooses a rotation from the edge or corner band the point falls
 * in and offsets the margins to match. Lifting the finger re-enables the straw button and toggles
 * straw mode.
 */
package app.effect.adjust;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ColorStrawTouchListener implements View.OnTouchListener {

    public final EffectAdjustFragment owner;
    // The rect of the valid video area in the preview.
    public Rect mValidRect;
    /**
     * The image dimensions are used only to shape mValidRect; onTouch scales by the bitmap's own
     * size instead.
     */
    public final int imageWidth;
    public final int imageHeight;
    public ColorStrawTouchListener(EffectAdjustFragment owner, final int imageWidth, int imageHeight){
        this.owner = owner;
        this.imageWidth = imageWidth;
        this.imageHeight =imageHeight;
        mValidRect = null;
    }
    
    // Called to compute mValidRect.
    public final void computeValidRect(View v) {
        
        // The rect is computed only while mValidRect is null, so later view size changes are not
        // picked up unless the field is reset to null.
        if (mValidRect == null) {
            float viewRatio = 0;
            int viewWidth = v.getWidth();
            int viewHeight = v.getHeight();
            int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;

            // A landscape image gives a full-height band centered horizontally, with width
            // imageHeight * viewHeight / imageWidth. For example, a 1000x500 view and a 1920x1080
            // image give width (int) 281.25 = 281, left 500 - 140 = 360 and right 641, which
            // yields Rect(360, 0, 640, 499).
            if (imageWidth > imageHeight) {
                viewRatio = (float) viewHeight / imageWidth;
                int width = (int) (imageHeight * viewRatio);
                leftMargin = viewWidth / 2 - width / 2;
                rightMargin = leftMargin + width;
                topMargin = 0;
                bottomMargin = viewHeight;
            }
            else {
                float imgRatio = (float) imageHeight / imageWidth;
                float resizedViewRatio = (float) viewWidth / viewHeight;

                // If the image is taller for its width than the view, the area is a full-width
                // band centered vertically, with height imageWidth * viewWidth / imageHeight.
                // Otherwise it is the same centered full-height band as in the landscape case.
                if (imgRatio > resizedViewRatio) {
                    viewRatio = (float) viewWidth / imageHeight;
                    int height = (int) (imageWidth * viewRatio);
                    topMargin = viewHeight / 2 - height / 2;
                    bottomMargin = topMargin + height;
                    leftMargin = 0;
                    rightMargin = viewWidth;
                }
                else {
                    viewRatio = (float) viewHeight / imageWidth;
                    int width = (int) (imageHeight * viewRatio);
                    leftMargin = viewWidth / 2 - width / 2;
                    rightMargin = leftMargin + width;
                    topMargin = 0;
                    bottomMargin = viewHeight;
                }
            }

            // Subtracting 1 makes right and bottom the last included pixel, which matches the
            // inclusive <= tests in isInsideValidRect and moveStraw. As a result, Rect.width() is
            // one less than the band's pixel count.
            mValidRect = new Rect(leftMargin, topMargin, rightMargin - 1, bottomMargin - 1);
        }
    }

    // Returns true if the point (x, y) is in the valid area.
    public final boolean isInsideValidRect(int x, int y, View v) {
        // This fills the cache from v, so the first caller's view fixes the area.
        if (mValidRect == null)
            computeValidRect(v);

        return (x >= mValidRect.left && x <= mValidRect.right) && (y >= mValidRect.top && y <= mValidRect.bottom);
    }

    public final void moveStraw(int x, int y) {
        
        // Without a straw view or its margin params there is nothing to position.
        if (EffectAdjustFragment.getStrawPreview(owner) == null) return;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) EffectAdjustFragment.getStrawPreview(owner).getLayoutParams();
        if (lp == null)
            return;
        
        // The margins start at the touch point; the rotation-dependent shift at the end then moves
        // them by the straw's size.
        lp.leftMargin = x;
        lp.topMargin = y;

        // Called to set mValidRect. Its actual value depends on the ratio of the image and view.
        if (mValidRect == null)
            computeValidRect(EffectAdjustFragment.getOriginalPreview(owner));
        
        // The rotation of the straw image
        float originalRotation = EffectAdjustFragment.getStrawPreview(owner).getRotation();
        
        // Top-left
        if ((x >= mValidRect.left && x <= (mValidRect.left + (lp.width - 1))) && (y >= mValidRect.top && y <= (mValidRect.top + (lp.height - 1)))) {
            // Corners are tested before edges, so a point in both a side band and a top or bottom
            // band gets a fixed corner rotation. Band thickness is the straw's layout width or
            // height; for example, width 60 with left 360 covers x 360 to 419.
            EffectAdjustFragment.getStrawPreview(owner).setRotation(90);
        }
        // Top-right
        else if ((x >= (mValidRect.right - (lp.width - 1)) && x <= mValidRect.right) && (y >= mValidRect.top && y <= (mValidRect.top + (lp.height - 1)))) {
            EffectAdjustFragment.getStrawPreview(owner).setRotation(180);
        }
        // Bottom-right
        else if ((x >= (mValidRect.right - (lp.width - 1)) && x <= mValidRect.right) && (y >= (mValidRect.bottom - (lp.height - 1)) && y <= mValidRect.bottom)) {
            EffectAdjustFragment.getStrawPreview(owner).setRotation(270);
        }
        // Bottom-left
        else if ((x >= mValidRect.left && x <= (mValidRect.left + (lp.width - 1))) && (y >= (mValidRect.bottom - (lp.height - 1)) && y <= mValidRect.bottom)) {
            EffectAdjustFragment.getStrawPreview(owner).setRotation(0);
        }
        // Left
        else if (x >= mValidRect.left && x <= (mValidRect.left + (lp.width - 1))) {
            // Need to consider the direction of the eye-dropper
            if (originalRotation == 180)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(90);
            else if (originalRotation == 270)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(0);
        }
        // Right
        else if (x >= (mValidRect.right - (lp.width - 1)) && x <= mValidRect.right) {
            // Need to consider the direction of the eye-dropper
            if (originalRotation == 90)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(180);
            else if (originalRotation == 0)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(270);
        }
        // Top
        else if (y >= mValidRect.top && y <= (mValidRect.top + (lp.height - 1))) {
            // Need to consider the direction of the eye-dropper
            if (originalRotation == 0)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(90);
            else if (originalRotation == 270)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(180);
        }
        // Bottom
        else if (y >= (mValidRect.bottom - (lp.height - 1)) && y <= mValidRect.bottom) {
            // Need to consider the direction of the eye-dropper
            if (originalRotation == 90)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(0);
            else if (originalRotation == 180)
                EffectAdjustFragment.getStrawPreview(owner).setRotation(270);
        }
        else {
            // Away from every band the straw returns to rotation 0. In the edge bands above, only
            // two prior rotations are changed and the other two are kept; on the left edge, for
            // example, 180 becomes 90 and 270 becomes 0.
            EffectAdjustFragment.getStrawPreview(owner).setRotation(0);
        }
        
        // Sync layout position
        float currentRotation = EffectAdjustFragment.getStrawPreview(owner).getRotation();
        // The margins are shifted by the straw size according to rotation: 0 moves up, 180 moves
        // left, 270 moves up and left, and 90 does not move. For example, a touch at (400, 200)
        // with a 60x60 straw at rotation 0 gives margins (400, 140). Any other rotation value
        // leaves the margins at the touch point.
        if (currentRotation == 0) {
            lp.topMargin -= lp.height;
        }
        else if (currentRotation == 90) {
            // do nothing
        }
        else if (currentRotation == 180) {
            lp.leftMargin -= lp.width;
        }
        else if (currentRotation == 270) {
            lp.leftMargin -= lp.width;
            lp.topMargin -= lp.height;
        }
        // Setting the params again is what applies the changed margins to the view.
        EffectAdjustFragment.getStrawPreview(owner).setLayoutParams(lp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This stays false for ACTION_UP, for other actions and when the preview has no bitmap, so
        // only down and move report the event as consumed.
        boolean isDone = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        Drawable drawable = EffectAdjustFragment.getOriginalPreview(owner).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The straw button is disabled while dragging; ACTION_UP re-enables it.
                if (owner.isStrawButtonEnabled())
                    owner.setStrawEnabled(false);
                // If the point is inside the valid area
                if (isInsideValidRect(x, y, EffectAdjustFragment.getOriginalPreview(owner))) {
                    // Only the axis with a centered band is offset: top is subtracted when the
                    // area is wider for its height than the view, otherwise left. For example,
                    // area Rect(360, 0, 640, 499) in a 1000x500 view has ratio 280 / 499 < 2, so x
                    // 500 gives relX 140.
                    int relX = x;
                    int relY = y;
                    // Take care of the correct relative coordinate when the original preview has black-edge.
                    if ((float) mValidRect.width() / mValidRect.height() > (float) EffectAdjustFragment.getOriginalPreview(owner).getWidth() / EffectAdjustFragment.getOriginalPreview(owner).getHeight()) {
                        // The original preview has top and bottom black-eges
                        relY = y - mValidRect.top;
                    }
                    else {
                        // The original preview has left and right black-eges
                        relX = x - mValidRect.left;
                    }
                    
                    // Mapped to the bitmap coordinate
                    int newX = (int) (relX * ((float) bitmap.getWidth() / mValidRect.width()));
                    // Coordinates are scaled by bitmap size over area size, so relX 140 with a
                    // 1080 px bitmap and area width 280 gives 540. A point on the far edge can
                    // land one past the last pixel: relX 280 gives 1080, which the clamps below
                    // pull back to 1079.
                    int newY = (int) (relY * ((float) bitmap.getHeight() / mValidRect.height()));
                    
                    if (newX >= bitmap.getWidth())
                        newX = bitmap.getWidth() - 1;
                    else if (newX < 0)
                        newX = 0;

                    if (newY >= bitmap.getHeight())
                        newY = bitmap.getHeight() - 1;
                    else if (newY < 0)
                        newY = 0;
                    
                    // These logs run before the new pick is stored, so the straw position and RGB
                    // they print come from the previous pick.
                    if (EffectAdjustFragment.isPresetLoaded(owner)) {
                        Log.v("[MoveColorStraw]", "mValidRect pos: " + mValidRect);
                        Log.v("[MoveColorStraw]", "mValidRect size: (" + mValidRect.width() + ", " + mValidRect.height() + ")");
                        Log.v("[MoveColorStraw]", "Bitmap size: (" + bitmap.getWidth() + ", " + bitmap.getHeight() + "), Bitmap pos: (" + newX + ", " + newY + "), "
                                + "Straw  pos: (" + EffectAdjustFragment.getPickX(owner) + ", " + EffectAdjustFragment.getPickY(owner) + "), "
                                + "RGB: (" + Color.red(EffectAdjustFragment.getPickedColor(owner)) + ", " + Color.green(EffectAdjustFragment.getPickedColor(owner)) + ", " + Color.blue(EffectAdjustFragment.getPickedColor(owner)) + ")");
                    }
                    
                    EffectAdjustFragment.setPickedColor(owner, bitmap.getPixel(newX, newY));
                    // The stored pick point is in view coordinates, not bitmap coordinates, and
                    // moveStraw positions the straw against it.
                    EffectAdjustFragment.setPickX(owner, x);
                    EffectAdjustFragment.setPickY(owner, y);
                    moveStraw(EffectAdjustFragment.getPickX(owner), EffectAdjustFragment.getPickY(owner));
                }
                
                isDone = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!owner.isStrawButtonEnabled())
                    owner.setStrawEnabled(true);
                // Straw mode is toggled on every lift, even when the last move fell outside the
                // area.
                EffectAdjustFragment.toggleStrawMode(owner);
                break;
            default:
                break;
            }
        }
        
        return isDone;
    }
}
