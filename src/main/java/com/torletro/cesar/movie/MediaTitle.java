package com.torletro.cesar.movie;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.torletro.cesar.glfx.GLFX;
import com.torletro.cesar.glfx.GLFXParamFloat;
import com.torletro.cesar.glfx.GLFXParamInt;
import com.torletro.cesar.glfx.GLFXParamSelection;
import com.torletro.cesar.title.CharInfo;
import com.torletro.cesar.title.CharPath;
import com.torletro.cesar.title.TitleManager;
import com.torletro.cesar.title.TitlePath;
import com.torletro.cesar.util.BitmapUtil;
import com.torletro.cesar.util.BitmapUtil.BitmapInfo;
import com.torletro.cesar.util.TextUtil;
import com.torletro.cesar.util.TextUtil.CharPosInfo;
import com.torletro.cesar.util.TextUtil.TextPosInfo;

import java.util.HashMap;
import java.util.Map;

/** 
 * the self-defined subtypes of media, for representing text manipulations.
 */
public class MediaTitle extends Media {
    private static final String TAG = "MediaTitle";

    private static final boolean DEBUG_DUMP_BMP = false;

    // properties
    private String mTitle;
    private MediaTitle.TitleMotion mTitleMotion;
    private MediaTitle.TitleShadow mShadow;

    /**
     * Always false in the shown constructor.
     */
    final private boolean mOneBitmapMode;

    /**
     * Keyed by the character string, one entry per distinct character; null after any text or
     * style setter until rebuilt.
     */
    private Map<String, Bitmap> mBmps;
    /**
     * Filled only when mShadow is non-null at build time.
     */
    private Map<String, BitmapInfo> mShadowBmps;
    private boolean mBmpPrepared = false;

    private int mHorizontalAlign = 0;
    private int mVerticalAlign = 0;
    private int mTextAlignment = 0;
    private int mFontStyle = 0;

    private float mPosX;
    private float mPosY;
    private float mWidth;
    private float mHeight;
    private String mFont;
    private float mFontSize;
    private float mBorderWidth;
    private MediaTitle.TitleColor mFontColor;
    private MediaTitle.TitleColor mBorderColor;
    private int mReferenceViewWidth;
    private int mReferenceViewHeight;
    public Typeface mTypeface;

    // used for rendering
    private TitlePath[] mTitlePaths;
    private Typeface mPreparedTypeface;
    private int mPreparedFontSize;
    private int mPreparedBorderWidth;
    private int mPreparedFontStyle;
    private int mPreparedViewWidth;
    private int mPreparedViewHeight;
    // the start x/y of prepared title text
    private int mPreparedPosX;
    private int mPreparedPosY;
    private TextPosInfo mPreparedTextPosInfo;
    private CharInfo[] mCharInfo;

    // for JAVA class parser
    private GLFX mTitleGlfx;

    // default font settings
    private static final float FONT_SIZE_SCALING_FACTOR = 0.72f;
    private static final float REFERENCE_DIMENSION = 1280;
    private static final int DEFAULT_REFERENCE_VIEW_WIDTH = 1920;
    private static final int DEFAULT_REFERENCE_VIEW_HEIGHT = 1080;
    /**
     * 8 px at a reference width of 1280.
     */
    private static final float MIN_FONT_SIZE = 0.00625f;  // (8/1280)
    private static final float MAX_FONT_SIZE = 1.0f;      // (1280/1280), max dimension

    // default constructor
    public MediaTitle() {
        super();
        mOneBitmapMode = false;
        mTitle = "";
        mFont = "";
        // At the default reference width of 1920 this is 12 px.
        mFontSize = MIN_FONT_SIZE;

        mBorderWidth = 0;
        mReferenceViewWidth = DEFAULT_REFERENCE_VIEW_WIDTH;
        mReferenceViewHeight = DEFAULT_REFERENCE_VIEW_HEIGHT;
    }

    /** The specified fontName will be used for text measurement/drawing. 
     *  <p> The specified fontSize and {@code referenceWidth} and {@code referenceHeight} have a 
     *  relationship like {@code fontSizePixel = fontSize * referenceWidth}, this implies the 
     *  {@code referenceWidth} should be the setting width in project.
     *  <p> Usually you don't have to set fontName/fontSize/referenceWidth/referenceHeight, 
     *  because they will be set by default or by the effect. Only advanced user needs to call
     *  this function manually.
     *  @param fontName the family name of the font
     *  @param fontSize size is a value between 0 (no size) and 1 (max dimension).
     *  @param referenceWidth reference width, in pixel.
     *  @param referenceHeight like referenceWidth
     */
    public synchronized void setFontAttrs(String fontName, float fontSize, 
                int referenceWidth, int referenceHeight) {
        Log.d(TAG, "setFontAttrs: fontName:" + fontName + " fontSize:" + fontSize +
                " referenceWidth:" + referenceWidth +
                " referenceHeight:" + referenceHeight);

        mFont = fontName;
        // Only the upper bound is clamped here. A size that rounds below one pixel is raised to 1
        // px in preparePath, and MIN_FONT_SIZE only limits best-fit sizing.
        mFontSize = Math.min(fontSize, MAX_FONT_SIZE);
        mReferenceViewWidth = referenceWidth;
        mReferenceViewHeight = referenceHeight;
    }

    // bit 0 of the media font style is bold, bit 1 is italic
    private static int getTypefaceFontStyleFromMedia( int fontStyle){
        int style = Typeface.NORMAL;
        if( (fontStyle & 1) == 1)
            style |= Typeface.BOLD;
        if( (fontStyle & 2) == 2)
            style |= Typeface.ITALIC;
        return style;
    }
    /**
     * Unknown values map to Align.LEFT.
     */
    private static Align getPaintTextAlignmentFromMedia( int textAlignment){
        Align alignment =Align.LEFT;
        switch( textAlignment){
        case 0:
            alignment = Align.LEFT;
            break;
        case 1:
            alignment = Align.RIGHT;
        break;
        case 2:
            alignment = Align.CENTER;
        break;
        }
        return alignment;
         
    }
    /** All possible values of textAlignment are
     * 0 (left), 1 (right) and 2 (center).
     * @param textAlignment
     */
    public synchronized void setTextAttrs(int textAlignment) {
        mBmps = null;
        mBmpPrepared = false;

        mTextAlignment = textAlignment;
    }


    /** All possible values of color1 and color2 are simply sRGB 32-bit format.
     * @param color1
     * @param color2
     * @param colorNum 
     * Should be set to 1 or 2. 
     * @param gradType gradient type
     * @param typeface
     * @param fontStyle
     */
    public synchronized void setFaceAttrs(int color1, int color2, int colorNum, int gradType, 
            Typeface typeface, int fontStyle) {
        Log.d(TAG, "setFontAttrs: color1:" + color1 + " color2:" +color2 + " colorNum:" + colorNum +
                " gradType:" + gradType + " fontStyle:" + fontStyle);

        mBmps = null;
        mBmpPrepared = false;

        mFontColor = new MediaTitle.TitleColor(this, color1, color2, colorNum, gradType);
        mTypeface = typeface;
        mFontStyle = fontStyle;
    }

    /** All possible values of color1 and color2 are simply sRGB 32-bit format.
     * @param borderWidth [0..1] This is a ratio between border width and font size. 
     * @param color1
     * @param color2
     * @param colorNum Should be set to 1 or 2. 
     * @param gradType gradient type
     */
    public synchronized void setBorderAttrs(float borderWidth, int color1, int color2, int colorNum, int gradType) {
        Log.d(TAG, "setBorderAttrs: borderWidth:" + borderWidth + " color1:" + color1 + " color2:" +color2 +
                " colorNum:" + colorNum +" gradType:" + gradType);

        mBmps = null;
        mBmpPrepared = false;

        mBorderWidth = borderWidth;
        mBorderColor = new MediaTitle.TitleColor(this, color1, color2, colorNum, gradType);
    }


    /** {@code posX, posY, width, height} are on an imaginary coordinate system that (0,0) is the top left
     * corner and (1,1) is the right bottom corner of the screen, but (posX, posY) is not necessarily the left top
     * corner of the title's bounding box, because one may want to set text alignment later.
     * @param posX
     * @param posY
     * @param width boundary width; if both width and height are positive, the font size is fitted into the boundary.
     * @param height boundary height.
     * @param horizontalAlign one of 0 (left), 1 (right) or 2 (center).
     * <p> This argument decides which part of the title 
     * is at (posX,posY). For example, 1 (right) means posX 
     * is located at the ending edge of the title box.
     * @param verticalAlign one of 0 (top), 1 (bottom) or 2 (middle).
     * Similar to that of horizontalAlign.
     */
    public synchronized void setPos(float posX, float posY, float width, float height, 
            int horizontalAlign, int verticalAlign) {
        mPosX = posX;
        mPosY = posY;

        mWidth = width;
        mHeight = height;
        mHorizontalAlign = horizontalAlign;
        mVerticalAlign = verticalAlign;

    }

    public synchronized int getHorizontalAlignment() {
        return mHorizontalAlign;
    }

    public synchronized int getVerticalAlignment() {
        return mVerticalAlign;
    }

    public synchronized Typeface getTypeface() {
        return mTypeface;
    }

    public synchronized int getTextAlignment() {
        return mTextAlignment;
    }

    public synchronized int getFontStyle() {
        return mFontStyle;
    }

    public synchronized Typeface getPreparedTypeface() {
        return mPreparedTypeface;
    }

    public synchronized int getPreparedFontSize() {
        return mPreparedFontSize;
    }

    public synchronized int getPreparedBorderWidth() {
        return mPreparedBorderWidth;
    }

    public synchronized String getTitle() {
        return mTitle;
    }

    public synchronized String getFontFamily() {
        return mFont;
    }

    public synchronized int getPreparedPosX() {
        return mPreparedPosX;
    }

    public synchronized int getPreparedPosY() {
        return mPreparedPosY;
    }

    /** Set the text string to be drawn.
     * <br> One character represent one text image afterward.
     * @param str
     */
    public synchronized void setTitle(String str) {
        mBmps = null;
        mBmpPrepared = false;

        // getCharCount and getCharAt keep reporting the previously prepared text until preparePath
        // runs again.
        mTitle = str;
    }

    /**
     * Set the starting and ending title path animations.
     * @param startPath name of the starting path, PATH_NOEFFECT is used if null.
     * @param startingDuration fraction of the title duration used by the starting path.
     * @param endPath name of the ending path, PATH_NOEFFECT is used if null.
     * @param endingDuration fraction of the title duration used by the ending path.
     * The sum of both durations should be no greater than 1.
     */
    public synchronized void setMotion(String startPath, float startingDuration, String endPath, float endingDuration) {
        // Negative durations are not checked; only a sum above 1 is rejected.
        if ( (startingDuration + endingDuration) > 1)
            throw new IllegalArgumentException();
        mTitleMotion = new MediaTitle.TitleMotion(this, startPath, startingDuration, endPath, endingDuration);
    }

    public synchronized MediaTitle.TitleMotion getTitleMotion() { return mTitleMotion; }

    /** @return the number of glyphs. Can be useful, for example, when
     * you are trying to loop through each glyph and perform calculation
     * and OpenGL rendering.
     */
    public synchronized int getCharCount() {
        // mPreparedTextPosInfo is null until preparePath has run, so this must not be called
        // before it.
        return mPreparedTextPosInfo.getCharPosInfoCount();
    }

    public synchronized String getCharAt(int index) {
        return Character.toString( mPreparedTextPosInfo.getCharPosInfoAt(index).ch);
    }

    /**
     * Get the title bitmap by specified character index.
     * <p> For performance reasons, bitmaps will be internally generated/cached all at once,
     * when the first getBitmap payload is invoked. And, the origin of all bitmaps is at (0, 0). 
     * @param idx character index
     * @param withShadow determine whether shadow should be calculated. 
     * The bitmap returned would have shadow synthesized if withShadow is true.
     * @return bitmap of specified character index.
     */
    public synchronized Bitmap getBitmap(int idx, boolean withShadow) {
        if (withShadow) {
            BitmapInfo shadowInfo = getBitmapShadow(idx);
            return shadowInfo != null ? shadowInfo.bitmap : null;
        }
        else
            return getBitmap(idx);
    }

    public synchronized Bitmap getBitmap(int idx) {
        if (idx < 0 || idx >= getCharCount()) {
            return null;
        }
        ensureBitmapPrepared();
        // Looks up by character string, so equal characters at different indices return the same
        // Bitmap.
        return mBmps.get(getCharAt(idx));
    }

    /**
     * Get the title bitmap with shadow by specified character index.
     * <p> For performance reasons, bitmaps will be internally generated/cached all at once,
     * when the first getBitmap payload is invoked. And, the origin of all bitmaps is at (0, 0). 
     * @param idx character index
     * @return bitmap of specified character index.
     * Null if shadow is not set. @see MediaTitle#hasShadow()
     */
    public synchronized BitmapInfo getBitmapShadow(int idx) {
        if (idx < 0 || idx >= getCharCount()) {
            return null;
        }
        ensureBitmapPrepared();
        return mShadowBmps.get(getCharAt(idx));
    }

    /**
     * The flag is set even when prepareBitmaps built nothing. Only a setter that clears it or
     * preparePath triggers another build.
     */
    private void ensureBitmapPrepared() {
        if (!mBmpPrepared) {
            prepareBitmaps();
            mBmpPrepared = true;
        }
    }

    // animation
    public synchronized float[] getTransform(int idx, float percentage) {
        ensureBitmapPrepared();
        CharPath charTransform;
        if (this.mTitleMotion == null) {
            charTransform = this.mTitlePaths[0].getCharPathInfo(0, idx, 1.0f);
            return new float[] {
                    charTransform.x, charTransform.y, 
                    charTransform.ratioW, charTransform.ratioH, 
                    charTransform.degree, charTransform.alpha,
                    mPreparedViewWidth, mPreparedViewHeight
            };
        }
        else if (percentage <= mTitleMotion.mStartingDuration && mTitleMotion.mStartingDuration > 0) {
            // Progress over the starting part is rescaled to 0..1: with mStartingDuration 0.2,
            // percentage 0.1 gives 0.5. The second condition keeps a zero starting duration from
            // dividing by zero.
            charTransform = this.mTitlePaths[0].getCharPathInfo(0, idx, percentage / mTitleMotion.mStartingDuration);
            return new float[] {
                    charTransform.x, charTransform.y, 
                    charTransform.ratioW, charTransform.ratioH, 
                    charTransform.degree, charTransform.alpha,
                    mPreparedViewWidth, mPreparedViewHeight
            };
        }
        else if (percentage <= 1.0f - mTitleMotion.mEndingDuration) {
            charTransform = this.mTitlePaths[0].getCharPathInfo(0, idx, 1.0f);
            return new float[] {
                    charTransform.x, charTransform.y, 
                    charTransform.ratioW, charTransform.ratioH, 
                    charTransform.degree, charTransform.alpha,
                    mPreparedViewWidth, mPreparedViewHeight
            };
        }
        else {
            // The ending path runs backwards: with mEndingDuration 0.3, percentage 0.7 gives
            // progress 1, 0.85 gives 0.5 and 1.0 gives 0, so the title leaves by replaying the
            // ending path in reverse.
            charTransform = this.mTitlePaths[1].getCharPathInfo(0, idx, 
                    1.0f - (percentage + mTitleMotion.mEndingDuration - 1) / mTitleMotion.mEndingDuration);
            return new float[] {
                    charTransform.x, charTransform.y, 
                    charTransform.ratioW, charTransform.ratioH, 
                    charTransform.degree, charTransform.alpha,
                    mPreparedViewWidth, mPreparedViewHeight
            };
        }
    }

    /**
     * One bitmap is made per distinct character string, so repeated characters share a single
     * Bitmap (and shadow). Does nothing when no text has been prepared, leaving the maps as they
     * were.
     */
    private void prepareBitmaps() {
        if( mPreparedTextPosInfo != null  &&  mPreparedTextPosInfo.getCharPosInfoCount() > 0){
            CharPosInfo info;
            mBmps = new HashMap<String, Bitmap>();
            mShadowBmps = new HashMap<String, BitmapInfo>();

            getPaintTextAlignmentFromMedia(mTextAlignment );
            for(int i =0; i< getCharCount(); ++i){
                String c = getCharAt(i );
                if( !mBmps.containsKey( c)){
                    info = mPreparedTextPosInfo.getCharPosInfoAt(i );
                    // Moves the character's bounds and baseline to its own origin so the glyph is
                    // drawn at (0,0) of its bitmap. Alignment was already applied when positions
                    // were calculated, so each glyph is drawn left-aligned here.
                    Rect bRect = new Rect( info.bounds);
                    bRect.offset( -info.x, -info.y);
                    int baseline = info.baseline - info.y;
                    Bitmap tb = BitmapUtil.createStringBitmap(c, mPreparedTypeface, mPreparedFontSize, 
                            mPreparedBorderWidth, mPreparedFontStyle, Align.LEFT,  bRect, 
                            baseline,  mFontColor, mBorderColor, false);
                    mBmps.put(c,tb);
                    // Shadow bitmaps exist only if a shadow was set when the bitmaps were built;
                    // otherwise getBitmapShadow returns null.
                    if (mShadow != null) {
                        BitmapInfo shadow = BitmapUtil.createShadowBitmap(tb, mShadow.color, 
                                                        mShadow.distance, mShadow.dirType, mShadow.blurRadius, 
                                                        mShadow.fillShadow);
                        mShadowBmps.put(c, shadow);
                    }
                }
            }
        }
    }

    /** Prepare for rendering.
     * @param viewWidth
     * @param viewHeight
     */
    public synchronized void preparePath(int viewWidth, int viewHeight) {
        mPreparedViewWidth = viewWidth;
        mPreparedViewHeight = viewHeight;

        // the reference size follows the view size
        mReferenceViewWidth = viewWidth;
        mReferenceViewHeight = viewHeight;

        if( mReferenceViewWidth != mPreparedViewWidth ||  mReferenceViewHeight != mPreparedViewHeight)
            Log.e(TAG,  "preparePath size mismatched!!");

        // Calculate the style.
        int style = getTypefaceFontStyleFromMedia( mFontStyle);

        // get typeface here
        if (mTypeface == null)
            mTypeface = createTypefaceFromFontFamily(mFont);

        // Limit the range of mFontSize
        int fontSize = Math.max(Math.round(mFontSize * mReferenceViewWidth), 1);
        int minFontSize = Math.max(Math.round(MIN_FONT_SIZE * mReferenceViewWidth), 1);
        int maxFontSize = Math.max(Math.round(MAX_FONT_SIZE * mReferenceViewWidth), 1);
        final Align paintAlignment = getPaintTextAlignmentFromMedia( mTextAlignment );
        int boundaryWidth = Math.round(mWidth * mReferenceViewWidth);
        int boundaryHeight = Math.round(mHeight * mReferenceViewHeight);

        // Calculate the best fit text size if we have boundary rectangle settings.
        mPreparedTypeface = mTypeface;
        mPreparedFontStyle = style;
        // Fitting happens only when both boundary sides are positive. updatePosition resets mWidth
        // and mHeight to 0, so titles set up by setEffect use the fixed size unless setPos is
        // called afterwards.
        if (boundaryWidth > 0 && boundaryHeight > 0) {
            Rect boundaryRect = new Rect(0, 0, boundaryWidth, boundaryHeight);
            mPreparedFontSize = TextUtil.calculateBestFitTextSize(mTitle, mPreparedTypeface, mBorderWidth, mPreparedFontStyle,
                    Integer.MAX_VALUE, -1, minFontSize, maxFontSize, boundaryRect, null);
        }
        else {
            // Otherwise we fall back to the original calculation.
            mPreparedFontSize = fontSize;
        }
        // The border is a ratio of the font size: 0.1 at 96 px gives about 10 px.
        mPreparedBorderWidth = Math.round(mBorderWidth * mPreparedFontSize);

        // Calculate text position info from the resolved Typeface, font size, etc.
        mPreparedTextPosInfo = TextUtil.calculateTextPositionInfo(mTitle, mPreparedTypeface, mPreparedFontSize, mPreparedBorderWidth, mPreparedFontStyle,
                paintAlignment, Integer.MAX_VALUE, -1);

        // Positioning must come after calculateTextPositionInfo because it needs measureWidth and
        // measureHeight. Example: posX 0.5 at width 1920 is 960; centred text 400 px wide then
        // starts at 760.
        int xOffset = Math.round(mPosX * viewWidth);
        if (mHorizontalAlign == 1) { // right
            xOffset -= Math.round(mPreparedTextPosInfo.measureWidth);
        }
        else if (mHorizontalAlign == 2) { // center
            xOffset -= Math.round(mPreparedTextPosInfo.measureWidth / 2.0f);
        }
        mPreparedPosX = xOffset;

        int yOffset = Math.round(mPosY * viewHeight);
        if (mVerticalAlign == 1) { // bottom
            yOffset -= Math.round(mPreparedTextPosInfo.measureHeight);
        }
        else if (mVerticalAlign == 2) { // middle
            yOffset -= Math.round(mPreparedTextPosInfo.measureHeight / 2.0f);
        }
        mPreparedPosY = yOffset;

        // Bitmaps must be rebuilt for the new font size before the loop below, which reads each
        // character's bitmap size from mBmps.
        mBmpPrepared = false; // reprepare the bitmaps
        ensureBitmapPrepared();

        final int charCount = getCharCount();
        if (charCount > 0) {
            RectF textRect = new RectF(mPreparedTextPosInfo.bounds);
            textRect.offset(xOffset, yOffset);

            // Generate title attribute. Cache the information in mCharInfo.
            mCharInfo = new CharInfo[charCount];
            for (int i = 0; i < charCount; i++) {
                CharPosInfo charPos = mPreparedTextPosInfo.getCharPosInfoAt(i);
                String c = getCharAt(i);
                Bitmap bitmap = mBmps.get(c);
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                // Rect(lx,ty,rx,by) and baseline(by) is relative to whole image.
                Rect drawingRect = new Rect(charPos.bounds);

                // Render callback uses top and baseline as coordinate.
                // Therefore calculate baseline by (baseline - top).
                int baseline = charPos.baseline - drawingRect.top;

                // Rect(lx,ty,rx,by) and baseline(by) is also relative to whole image.
                // Add offset to move to correct position. 
                drawingRect.offset(xOffset, yOffset);
                mCharInfo[i] = new CharInfo(drawingRect.left, drawingRect.top, bmpWidth, bmpHeight, drawingRect.left, drawingRect.top
                        + baseline);
            }

            // parse title animation parameters for OpenGL ES render.
            if (mTitleGlfx != null) {
                GLFXParamSelection startingPathNameGlfxParam = (GLFXParamSelection) mTitleGlfx.getParameter("startingPathName");
                GLFXParamFloat startingPathPercentageGlfxParam = (GLFXParamFloat) mTitleGlfx.getParameter("startingPathPercentage");
                GLFXParamSelection endingPathNameGlfxParam = (GLFXParamSelection) mTitleGlfx.getParameter("endingPathName");
                GLFXParamFloat endingPathPercentageGlfxParam = (GLFXParamFloat) mTitleGlfx.getParameter("endingPathPercentage");

                if (endingPathNameGlfxParam == null)
                    // no ending path, it falls back to PATH_NOEFFECT
                    setMotion(startingPathNameGlfxParam.getSelection(), startingPathPercentageGlfxParam.getValue(), null, 0.0f);
                else
                    setMotion(startingPathNameGlfxParam.getSelection(), startingPathPercentageGlfxParam.getValue(), 
                            endingPathNameGlfxParam.getSelection(), endingPathPercentageGlfxParam.getValue());
            }

            // create TitlePath for animation on the title
            if (mTitlePaths != null) {
                for (TitlePath oldPath: mTitlePaths)
                    oldPath.release();
            }
            mTitlePaths = new TitlePath[2];
            String[] titlePathName =  new String[2];
            titlePathName[0] = (mTitleMotion != null && mTitleMotion.mStartingPath != null) ?
                            mTitleMotion.mStartingPath : "PATH_NOEFFECT";
            titlePathName[1] = (mTitleMotion != null && mTitleMotion.mEndingPath != null) ?
                            mTitleMotion.mEndingPath : "PATH_NOEFFECT";

            TitleManager tm = TitleManager.getInstance();

            for (int i = 0; i < 2; i++) {
                TitlePath titlePath = tm.createPath(titlePathName[i]);
                if (titlePath == null)
                    titlePath = tm.createPath("PATH_NOEFFECT");

                titlePath.initialize(mReferenceViewWidth, mReferenceViewHeight);
                titlePath.setTitleRect(textRect, 0.0f);

                titlePath.setCharNum(charCount);
                for (int j = 0; j < charCount; j++) {
                    titlePath.setCharInfo(j, mCharInfo[j]);
                }

                mTitlePaths[i] = titlePath;
            }

        }
    }

    /** Set parameters to support java parser */
    public synchronized void setEffect(GLFX titleGlfx) {
        mTitleGlfx = titleGlfx;

        // Order matters only in that updatePosition clears the boundary and updateFontAttrs resets
        // the reference size; the border ratio is read straight from the effect's own fontSize
        // parameter.
        if (mTitleGlfx != null) {
            updateTitle(mTitleGlfx);
            updatePosition(mTitleGlfx);
            updateFontAttrs(mTitleGlfx);
            updateFaceAttrs(mTitleGlfx);
            updateBorderAttrs(mTitleGlfx);
        }
    }

    private void updateTitle(GLFX glfx) {
        GLFXParamSelection titleGlfxParam = (GLFXParamSelection) glfx.getParameter("title");
        if (titleGlfxParam != null)
            mTitle = titleGlfxParam.getSelection();

        GLFXParamInt textAlignmentGlfxParam = (GLFXParamInt) glfx.getParameter("textAlignment");
        if (textAlignmentGlfxParam != null)
            mTextAlignment = textAlignmentGlfxParam.getValue();
    }

    private void updatePosition(GLFX glfx) {
        GLFXParamFloat positionXGlfxParam = (GLFXParamFloat) glfx.getParameter("positionX");
        GLFXParamFloat positionYGlfxParam = (GLFXParamFloat) glfx.getParameter("positionY");

        if (positionXGlfxParam != null)
            mPosX = positionXGlfxParam.getValue();
        if (positionYGlfxParam != null)
            mPosY = positionYGlfxParam.getValue();
        mWidth = 0;
        mHeight = 0;

        GLFXParamInt horizontalAlignGlfxParam = (GLFXParamInt) glfx.getParameter("horizontalAlign");
        GLFXParamInt verticalAlignGlfxParam = (GLFXParamInt) glfx.getParameter("verticalAlign");
        if (horizontalAlignGlfxParam != null)
            mHorizontalAlign = getHorizontalAlignmentFromGLFX(horizontalAlignGlfxParam.getValue());
        if (verticalAlignGlfxParam != null)
            mVerticalAlign = getVerticalAlignmentFromGLFX(verticalAlignGlfxParam.getValue());
    }

    /**
     * Values outside 0..2 fall through to the default and map to 0 (left).
     */
    private static int getHorizontalAlignmentFromGLFX(final int jsonValue) {
        int mediaValue = 0;
        switch (jsonValue) {
            default:
            case 0:
                mediaValue = 0; // left
                break;
            case 1:
                mediaValue = 1; // right
                break;
            case 2:
                mediaValue = 2; // center
                break;
        }
        return mediaValue;
    }

    /**
     * Values outside 0..2 fall through to the default and map to 0 (top).
     */
    private static int getVerticalAlignmentFromGLFX(final int jsonValue) {
        int mediaValue = 0;
        switch (jsonValue) {
            default:
            case 0:
                mediaValue = 0; // top
                break;
            case 1:
                mediaValue = 1; // bottom
                break;
            case 2:
                mediaValue = 2; // middle
                break;
        }

        return mediaValue;
    }

    /**
     * Converts a GLFX pixel size to a fraction of the reference dimension: 100 gives 100 * 0.72 /
     * 1280 = 0.05625. The floor 0.00078125 equals 1/1280, below MIN_FONT_SIZE, and no upper clamp
     * is applied here.
     */
    private static float normalizeGLFXFontSize(int glfxFontSize) {
        return Math.max(glfxFontSize * FONT_SIZE_SCALING_FACTOR / REFERENCE_DIMENSION, 
                        0.00078125f);
    }

    private void updateFontAttrs(GLFX glfx) {
        GLFXParamInt fontSizeGlfxParam = (GLFXParamInt) glfx.getParameter("fontSize");
        if (fontSizeGlfxParam != null)
        {
            mFontSize = normalizeGLFXFontSize(fontSizeGlfxParam.getValue());
        }

        GLFXParamSelection fontGlfxParam = (GLFXParamSelection) glfx.getParameter("font");
        if (fontGlfxParam != null) {
            mFont = fontGlfxParam.getSelection();
            mTypeface = createTypefaceFromFontFamily(mFont);
        } 
        else {
            mTypeface = Typeface.DEFAULT; // "sans-serif"
        }

        // Effects are authored against 1920x1080, so the reference size is reset whatever
        // setFontAttrs set earlier.
        mReferenceViewWidth = DEFAULT_REFERENCE_VIEW_WIDTH;
        mReferenceViewHeight = DEFAULT_REFERENCE_VIEW_HEIGHT;
    }

    /**
     * "SANS_SERIF" and "SERIF" map to the built-in typefaces, any other non-empty name is looked
     * up as a family in normal style, and a null or empty name gives Typeface.DEFAULT.
     */
    private Typeface createTypefaceFromFontFamily(final String fontName) {
        if (mFont != null && !mFont.isEmpty())
        {
            if ("SANS_SERIF".equals(mFont)) {
                return Typeface.SANS_SERIF;
            } else if ("SERIF".equals(mFont)) {
                return Typeface.SERIF;
            } else
            // create a typeface from the family name with the normal style
            {
                return Typeface.create(mFont, 0);
            }
        }
        else
        {
            return Typeface.DEFAULT;
        }
    }

    private void updateFaceAttrs(GLFX glfx) {
        GLFXParamSelection faceColor1GlfxParam = (GLFXParamSelection) glfx.getParameter("faceColor1");
        GLFXParamSelection faceColor2GlfxParam = (GLFXParamSelection) glfx.getParameter("faceColor2");
        GLFXParamInt faceColorNumGlfxParam = (GLFXParamInt) glfx.getParameter("faceColorNum");
        GLFXParamInt faceGradTypeGlfxParam = (GLFXParamInt) glfx.getParameter("faceGradType");

        // Only the two colors are checked; faceColorNum and faceGradType must then also be
        // present. Color.parseColor throws IllegalArgumentException on strings it cannot parse.
        if (faceColor1GlfxParam != null && faceColor2GlfxParam != null) {
            mFontColor = new MediaTitle.TitleColor(this, Color.parseColor(faceColor1GlfxParam.getSelection()), 
                    Color.parseColor(faceColor2GlfxParam.getSelection()), faceColorNumGlfxParam.getValue(), 
                    faceGradTypeGlfxParam.getValue());
        }
    }

    private void updateBorderAttrs(GLFX glfx) {
        GLFXParamInt fontSizeGlfxParam = (GLFXParamInt) glfx.getParameter("fontSize");
        GLFXParamInt borderWidthGlfxParam = (GLFXParamInt) glfx.getParameter("borderWidth");

        if( borderWidthGlfxParam != null)
        {
            // The border becomes a ratio of the GLFX font size: border 5 with font size 50 gives
            // 0.1. It is 0 when the font size is missing, not positive, or not larger than the
            // border.
            if (fontSizeGlfxParam != null && fontSizeGlfxParam.getValue() > 0 &&
                    fontSizeGlfxParam.getValue() > borderWidthGlfxParam.getValue())
            {
                mBorderWidth = ((float) borderWidthGlfxParam.getValue()) / fontSizeGlfxParam.getValue();
            }
            else
            {
                mBorderWidth = 0;
            }
        }

        GLFXParamSelection borderColor1GlfxParam = (GLFXParamSelection) glfx.getParameter("borderColor1");
        GLFXParamSelection borderColor2GlfxParam = (GLFXParamSelection) glfx.getParameter("borderColor2");
        GLFXParamInt borderColorNumGlfxParam = (GLFXParamInt) glfx.getParameter("borderColorNum");
        GLFXParamInt borderGradTypeGlfxParam = (GLFXParamInt) glfx.getParameter("borderGradType");

        // All four border parameters must be present, or the previous border color is kept.
        if (borderColor1GlfxParam != null && borderColor2GlfxParam != null && 
                borderColorNumGlfxParam != null && borderGradTypeGlfxParam != null) {
            mBorderColor = new MediaTitle.TitleColor(this, Color.parseColor(borderColor1GlfxParam.getSelection()), 
                    Color.parseColor(borderColor2GlfxParam.getSelection()), borderColorNumGlfxParam.getValue(), 
                    borderGradTypeGlfxParam.getValue());
        }
    }

    public synchronized TextPosInfo getTitlePosInfo() {
        return mPreparedTextPosInfo;
    }

    public synchronized GLFX getTitleGlfx() { return mTitleGlfx; }

    public synchronized MediaTitle.TitleShadow getShadow() {
        return mShadow;
    }
    public synchronized void setShadow(MediaTitle.TitleShadow shadowInfo) {
        mBmpPrepared = false;
        mShadow = shadowInfo;
    }

    public synchronized boolean hasShadow() {
        return mShadow != null;
    }

    /** 
     * @param color
     * @param distance
     * @param directionType shadow direction type
     * @param blurRadius
     * @param fillShadow
     */
    public synchronized void setShadowAttrs(int color, int distance, int directionType, 
            int blurRadius, boolean fillShadow) {
        setShadow(new MediaTitle.TitleShadow(this, color, distance, directionType, blurRadius, fillShadow));
    }

    public synchronized float getPosX() {
        return mPosX;
    }

    public synchronized float getPosY() {
        return mPosY;
    }

    public synchronized float getFontSize() {
        return mFontSize;
    }

    public synchronized MediaTitle.TitleColor getFontColor() {
        return mFontColor;
    }

    public synchronized MediaTitle.TitleColor getBorderColor() {
        return mBorderColor;
    }

    public synchronized float getBorderWidth() {
        return mBorderWidth;
    }

    public synchronized CharInfo[] getCharInfo() { return mCharInfo; }

    public synchronized int getReferenceViewWidth(){
        return mReferenceViewWidth;
    }

    public synchronized int getReferenceViewHeight(){
        return mReferenceViewHeight; 
    }

    @Override
    public synchronized void release() {
        // mTitlePaths is cleared so a second call does nothing.
        if (mTitlePaths != null){
            for (TitlePath titlePath: mTitlePaths)
                titlePath.release();
            mTitlePaths = null;
        }
    }
}
