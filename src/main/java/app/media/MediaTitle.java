/*
 * Holds a text title's text, font, colors, border, shadow, position and animation-path settings,
 * filled either by the setters or from the named parameters of an Effect. layoutTitle turns these
 * fractional settings into pixel values for one output size. It lays the text out, aligns the
 * block at its anchor, and builds one bitmap per distinct character through ensurePrepared. It
 * then records each glyph's absolute position and creates two TitlePath objects (entry and exit)
 * from TitleManager. getTitleBitmap composes shadows and glyphs into one cached image, and
 * getPathPosition reports a glyph's place on a path at a given time. layoutTitle must run before
 * either of those, since glyphLayout, charPositions and titlePaths are only set there. resetCache
 * clears the glyph maps, the composite and the prepared flag together.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.geometry.AffineMatrix;
import app.geometry.MatrixData;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.SelectionParam;
import app.render.BitmapUtils;
import app.render.TextMeasurer;
import app.render.TextMeasurer.CharInfo;
import com.torletro.cesar.title.TitleManager;
import com.torletro.cesar.title.TitlePath;

import java.util.HashMap;
import java.util.Map;

public class MediaTitle extends Media {

    // Logging is disabled.
    public static void logDebug(String format, Object... args) {}

    public final boolean isLocked = false;

    /*-----------------------------------------------------
        Title rig
    ------------------------------------------------------*/

    public static class PathSpec {
        /**
         * startName and startPercent give the entry path and the share of the timeline spent on
         * it; endName and endPercent give the same for the exit path at the end of the timeline.
         * getPathPosition splits time by these two fractions.
         */
        public final String startName;
        public final float startPercent;
        public final String endName;
        public final float endPercent;

        public PathSpec(String startName, float startPercent, String endName, float endPercent) {
            this.startName = startName;
            this.startPercent = startPercent;
            this.endName = endName;
            this.endPercent = endPercent;
        }
    }

    /**
     * prepareGlyphs scales distance by width/320 and blurRadius by fontSize/64 before building
     * shadow bitmaps, while getTitleBitmap passes the unscaled distance to
     * BitmapUtils.getShadowOffset.
     */
    public static class ShadowAttrs {
        public final int color;
        public final int distance;
        public final int dirType;
        public final int blurRadius;
        public final boolean fillShadow;

        public ShadowAttrs(int color, int distance, int dirType, int blurRadius, boolean fillShadow) {
            this.color = color;
            this.distance = distance;
            this.dirType = dirType;
            this.blurRadius = blurRadius;
            this.fillShadow = fillShadow;
        }
    }

    /**
     * Alpha is captured when a style is built, so prepareGlyphs rebuilds local copies of the face
     * and border styles to pick up the current faceAlpha and borderAlpha.
     */
    public static class ColorStyle {
        public final int color1;
        public final int color2;
        public final int pad1;
        public final int pad2;
        public final int colorNum;
        public final int gradType;
        public final int alpha;

        /**
         * pad1 and pad2 are set to -1 by this shorter constructor.
         */
        public ColorStyle(int color1, int color2, int colorNum, int gradType, int alpha) {
            this(color1, color2, -1, -1, colorNum, gradType, alpha);
        }

        public ColorStyle(int color1, int color2, int pad1, int pad2, int colorNum, int gradType, int alpha) {
            this.color1 = color1;
            this.color2 = color2;
            this.pad1 = pad1;
            this.pad2 = pad2;
            this.colorNum = colorNum;
            this.gradType = gradType;
            this.alpha = alpha;
        }
    }

    /*-----------------------------------------------------
        Rendering parameters, persistent
    ------------------------------------------------------*/

    public boolean prepared = false;
    /**
     * Composite image from getTitleBitmap, returned as is on later calls until resetCache sets it
     * back to null; prepared turns true once ensurePrepared has run prepareGlyphs.
     */
    public Bitmap cachedBitmap = null;

    public String title = "";

    /**
     * Top-left corner of the text block in pixels of the last layout, after horizontalAlign and
     * verticalAlign have moved it away from the anchor.
     */
    public int pixelX;
    public int pixelY;

    // Position: floating points, (0, 0) ~ (1, 1).
    public float positionX;
    public float positionY;
    /**
     * Center of the text block as a fraction of refWidth and refHeight; getTitleBitmap multiplies
     * these by the bitmap size to get the rotation pivot.
     */
    public float centerX, centerY;

    // Text box size as a fraction of the reference size; when both are positive the font size is fitted to it.
    public float offsetX;
    public float offsetY;
    // Alignment mode
    public int horizontalAlign = 0; // 0, 1, 2 for left/right/center
    public int verticalAlign  = 0; // 0, 1, 2 for top/bottom/center
    /**
     * Degrees, as used by Matrix.postRotate in getTitleBitmap; each TitlePath receives the negated
     * value.
     */
    public int rotation = 0;

    public int width ;
    public int height;
    /**
     * Defaults of 1920x1080, which readFontParams restores; layoutTitle overwrites both with the
     * size it lays out for.
     */
    public int refWidth = 1920;
    public int refHeight = 1080;
    /**
     * Alignment of lines inside the block (mapped by toPaintAlign), separate from horizontalAlign,
     * which decides where the block sits relative to positionX.
     */
    public int horizontalTextAlignValue;
    public int textStyle;
    public Typeface typeface; // User selected
    /**
     * Typeface used by the last layout and by glyph bitmap creation; layoutTitle copies it from
     * typeface.
     */
    public Typeface activeTypeface;
    public String fontName = "";
    /**
     * Bit 1 requests bold and bit 2 italic; textStyleFlags converts this to Typeface flags.
     */
    public int fontStyle = 0;
    public int fontSize ;
    public float fontSizeScale = 0.00625f; // tempFontSize = fontSizeScale * refWidth
    public float borderRatio = 0f; // borderSize = borderRatio * fontSize
    public int borderSize;
    public ColorStyle faceColor;
    public ColorStyle border;
    /**
     * Opacities on a 0 to 255 scale; the opacity setters convert from 0 to 1.
     */
    public int faceAlpha = 0xff;
    public int borderAlpha = 0xff;
    public int shadowAlpha = 0xff;
    public ShadowAttrs shadow;
    public boolean faceEnabled = true;
    public boolean borderEnabled = true;
    public boolean shadowEnabled = false;
    public boolean shadowFilled = false;

    /**
     * Null until layoutTitle runs; getGlyphCount and getCharAt dereference it directly.
     */
    public TextMeasurer.TextLayoutResult glyphLayout;
    /**
     * One entry per glyph in layout order, in pixels of the whole output, built by layoutTitle and
     * handed to both title paths.
     */
    public AffineMatrix[] charPositions;
    public PathSpec pathSpec;
    public TitlePath[] titlePaths;
    /**
     * Index 0 holds the entry path's count and index 1 the exit path's, as reported by
     * TitleManager; getPathPosition clamps path indices with them.
     */
    public final int[] pathLengths = new int[2];
    public Effect effect;
    /**
     * Keyed by the glyph's character string, so repeated characters share a single bitmap;
     * shadowBitmaps uses the same keys and stays empty when no shadow is set.
     */
    public Map<String, Bitmap> charBitmaps;
    public Map<String, BitmapUtils.ShadowBitmap> shadowBitmaps;


    /**
     * Enable the face of the font.
     */
    public synchronized void setFaceEnabled(boolean enabled) {
        // prepareGlyphs builds the face style with alpha 0 when the face is disabled; no cache
        // reset happens here, so the change shows after the next preparation.
        logDebug("setBorderEnabled: %b", enabled);
        this.faceEnabled = enabled;
    }

    public synchronized void setBorderEnabled(boolean enabled) {
        logDebug("setBorderEnabled: %b", enabled);
        // When disabled, prepareGlyphs draws glyphs with a border radius of 0.
        this.borderEnabled = enabled;
    }

    public synchronized void setShadowEnabled(boolean enabled) {
        logDebug("setShadowEnabled: %b", enabled);
        this.shadowEnabled = enabled;
    }

    /**
     * Set whether we fill shadow.
     */
    public synchronized void setShadowFilled(boolean filled) {
        logDebug("setShadowFilled: %b", filled);
        this.shadowFilled = filled;
    }

    public synchronized boolean isFaceEnabled() {
        return faceEnabled;
    }

    public synchronized boolean isBorderEnabled() {
        return borderEnabled;
    }

    public synchronized boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public synchronized boolean isShadowFilled() {
        return shadowFilled;
    }

    /**
     * @param alpha Range: 0.0f ~ 1.0f
     */
    public synchronized void setOpacity(float alpha) {
        logDebug("setOpacity: %f", alpha);
        // The cast truncates, so 0.5f gives (int)127.5 = 127. Inputs are not clamped, and the new
        // alpha reaches bitmaps only when prepareGlyphs next runs.
        this.faceAlpha   = (int)(alpha * 255f);
        this.borderAlpha = faceAlpha;
        this.shadowAlpha = faceAlpha;
    }

    public synchronized void setFaceOpacity(float alpha) {
        logDebug("setFaceOpacity: %f", alpha);
        this.faceAlpha = (int)(alpha * 255f);
    }

    public synchronized void setBorderOpacity(float alpha) {
        logDebug("setBorderOpacity: %f", alpha);
        this.borderAlpha = (int)(alpha * 255f);
    }

    public synchronized void setShadowOpacity(float alpha) {
        logDebug("setShadowOpacity: %f", alpha);
        this.shadowAlpha = (int)(alpha * 255f);
    }

    public synchronized PathSpec getPathSpec() {
        return pathSpec;
    }

    public synchronized float getPositionX() {
        return positionX;
    }

    public synchronized float getPositionY() {
        return positionY;
    }

    public synchronized int getHorizontalAlignValue() {
        return horizontalTextAlignValue;
    }

    public synchronized int getPixelY() {
        return pixelY;
    }

    public synchronized int getPixelX() {
        return pixelX;
    }

    public synchronized void setFontAttrs(
        String fontName, float fontSizeScale, int refWidth, int refHeight) {
        logDebug(
            "setFontAttrs: fontName: %s, fontSize: %f, referenceWidth: %d, referenceHeight: %d",
            fontName, fontSizeScale, refWidth, refHeight
        );
        this.fontName = fontName;
        // Caps the scale at 1; there is no lower bound.
        this.fontSizeScale = Math.min(fontSizeScale, 1.0f);
        this.refWidth = refWidth;
        this.refHeight = refHeight;
    }

    public synchronized void setFaceAttrs(
        int color1, int color2, int colorNum, int gradType, Typeface typeface, int fontStyle) {

        logDebug("setFontAttrs: color1: 0x%X, color2: 0x%X, colorNum: %d, gradType: %d, " +
            "typeface %s, fontStyle: %d",
            color1, color2, colorNum, gradType, typeface, fontStyle
        );
        // The typeface and face color are baked into the glyph bitmaps, so the cache is
        // invalidated. The new style captures faceAlpha as it is now.
        resetCache();

        this.faceColor = new ColorStyle(color1, color2, colorNum, gradType, faceAlpha);
        this.typeface = typeface;
        this.fontStyle = fontStyle;
    }

    public synchronized void setTextAlignmentValue(int alignValue) {
        // Line alignment changes the layout, so the cached bitmaps are invalidated; the new value
        // is applied at the next layoutTitle.
        resetCache();
        this.horizontalTextAlignValue = alignValue;
    }

    public synchronized void setShadowAttrs(
        int color, int distance, int dirType, int blurRadius, boolean fillShadow) {

        logDebug(
            "setShadowAttrs: color 0x%08X, distance: %d, dirType: %d, blurRadius: %d, " +
            "fillShadow %b",
            color, distance, dirType, blurRadius, fillShadow);
        // No cache reset, so existing shadow bitmaps and the composite keep the old shadow until
        // something else calls resetCache.
        setShadowAttrs(new ShadowAttrs(color, distance, dirType, blurRadius, fillShadow));
    }

    public synchronized void setShadowAttrs(ShadowAttrs shadowAttrs) {
        this.shadow = shadowAttrs;
    }

    public synchronized ShadowAttrs getShadowAttrs() {
        return shadow;
    }

    public synchronized boolean hasShadow() {
        return shadow != null;
    }

    public synchronized void setBorderAttrs(
        float borderRatio, int color1, int color2, int colorNum, int gradType) {

        logDebug(
            "setBorderAttrs: borderWidth: %f, color1: 0x%X, color2: 0x%X, " +
            "colorNum: %d, gradType: %d",
            borderRatio, color1, color2, colorNum, gradType);
        resetCache();

        // layoutTitle multiplies this ratio by the fitted font size to get borderSize in pixels.
        this.borderRatio = borderRatio;
        this.border = new ColorStyle(color1, color2, colorNum, gradType, borderAlpha);
    }

    public synchronized void setPathSpec(
        String startingPathName,
        float startingPathPercentage,
        String endingPathName,
        float endingPathPercentage) {

        // The entry and exit windows must not overlap: 0.3 and 0.8 throw, while 0.4 and 0.6 (sum
        // exactly 1) pass.
        if (startingPathPercentage + endingPathPercentage > 1.0f) {
            throw new IllegalArgumentException();
        }
        this.pathSpec = new PathSpec(
            startingPathName,
            startingPathPercentage,
            endingPathName,
            endingPathPercentage
        );
    }

    public synchronized void setPosition(float positionX, float positionY,
                                         float offsetX, float offsetY,
                                         int horizontalAlign, int verticalAlign,
                                         int rotation) {
        // Only stores values; pixel positions and centers change at the next layoutTitle.
        this.positionX = positionX;
        this.positionY = positionY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.rotation = rotation;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
    }

    public synchronized int getHorizontalAlign() {
        return horizontalAlign;
    }

    public synchronized int getVerticalAlign() {
        return verticalAlign;
    }

    public synchronized int getRotation() { return rotation; }

    public synchronized void setTitle(String title) {
        resetCache();
        this.title = title;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setEffect(Effect effect) {
        logDebug("setEffect");
        this.effect = effect;
        // readFontParams sets fontName before resolving the typeface. readBorderParams reads
        // fontSize on its own, so the read order does not change the results. Shadow settings are
        // not read from the effect. The effect stays stored for layoutTitle's path lookup and for
        // toString.
        if (effect != null) {
            readTitleParams(effect);
            readPositionParams(effect);
            readFontParams(effect);
            readFaceParams(effect);
            readBorderParams(effect);
        }
    }

    @Override
    public synchronized void release() {
        // Each path is released before the array is dropped; until layoutTitle builds new paths,
        // getPathPosition has none to use.
        if (titlePaths != null) {
            for (TitlePath path : titlePaths) {
                path.release();
            }
            titlePaths = null;
        }

        resetCache();
    }

    public synchronized Effect getEffect() {
        return effect;
    }

    public final void readTitleParams(Effect effect) {
        // Each parameter is optional, and a missing one leaves its field unchanged; the casts
        // assume the effect stores these names with these parameter types.
        SelectionParam titleParam = (SelectionParam) effect.getParameter("title");
        if (titleParam != null) {
            title = titleParam.getSelectedOption();
        }
        IntParam alignParam = (IntParam) effect.getParameter("textAlignment");
        if (alignParam != null) {
            horizontalTextAlignValue = alignParam.getValue();
        }
    }

    public final void readPositionParams(Effect effect) {
        FloatParam positionXParam = (FloatParam) effect.getParameter("positionX");
        FloatParam positionYParam = (FloatParam) effect.getParameter("positionY");
        if (positionXParam != null) { positionX = positionXParam.getValue(); }
        if (positionYParam != null) { positionY = positionYParam.getValue(); }

        IntParam rotateParam = (IntParam) effect.getParameter("rotateAngle");
        if (rotateParam != null) { rotation = rotateParam.getValue(); }

        // Using empty offset.
        this.offsetX = 0f;
        this.offsetY = 0f;
        IntParam hAlignParam = (IntParam) effect.getParameter("horizontalAlign");
        IntParam vAlignParam = (IntParam) effect.getParameter("verticalAlign");
        // The effect's values pass through the mapping functions, so anything but 1 or 2 becomes
        // 0.
        if (hAlignParam != null) { horizontalAlign = toHorizontalAlign(hAlignParam.getValue()); }
        if (vAlignParam != null) { verticalAlign = toVerticalAlign(vAlignParam.getValue()); }
    }

    public final void readBorderParams(Effect effect) {
        IntParam fontSizeParam = (IntParam) effect.getParameter("fontSize");
        IntParam borderWidthParam = (IntParam) effect.getParameter("borderWidth");
        if (borderWidthParam != null) {
            // The ratio is kept only when the font size is positive and larger than the border.
            // For example, fontSize 40 with borderWidth 4 gives 0.1, while a borderWidth of 40 or
            // more gives 0. Without a borderWidth parameter the old ratio stays.
            if (fontSizeParam != null && fontSizeParam.getValue() > 0 &&
                fontSizeParam.getValue() > borderWidthParam.getValue()) {
                borderRatio = borderWidthParam.getValue() / (float) fontSizeParam.getValue();
            } else {
                borderRatio = 0f;
            }
        }

        SelectionParam borderColor1 = (SelectionParam) effect.getParameter("borderColor1");
        SelectionParam borderColor2 = (SelectionParam) effect.getParameter("borderColor2");
        IntParam borderColorNum  = (IntParam) effect.getParameter("borderColorNum");
        IntParam borderGradType = (IntParam) effect.getParameter("borderGradType");
        // The border is replaced only when all four parameters exist. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse. The new style captures the current
        // borderAlpha.
        if (borderColor1 != null && borderColor2 != null &&
            borderColorNum != null && borderGradType != null) {
            border = new ColorStyle(
                Color.parseColor(borderColor1.getSelectedOption()),
                Color.parseColor(borderColor2.getSelectedOption()),
                borderColorNum.getValue(),
                borderGradType.getValue(),
                borderAlpha);
        }
    }

    /**
     * Effect values 1 and 2 keep their meaning; any other value, negative ones included, becomes
     * 0.
     */
    public static int toHorizontalAlign(int effectAlign) {
        switch (effectAlign) {
            case 1: return 1;   // Right
            case 2: return 2;   // Center
            default: return 0; //Left
        }
    }

    public static int toVerticalAlign(int effectAlign) {
        switch (effectAlign) {
            case 1: return 1; // Bottom
            case 2: return 2; // Center
            default: return 0; // Top
        }
    }

    public final void readFontParams(Effect effect) {
        IntParam fontSizeParam = (IntParam) effect.getParameter("fontSize");
        if (fontSizeParam != null) {
            // Converts the effect's point-like size to a fraction of the reference width; see
            // fontSizeToTextSize.
            fontSizeScale = fontSizeToTextSize(fontSizeParam.getValue());
            logDebug( "updateFontAttrs, font size %f", fontSizeScale);
        }

        SelectionParam fontParam = (SelectionParam) effect.getParameter("font");
        if (fontParam != null) {
            fontName = fontParam.getSelectedOption();
            // resolveTypeface decides from the fontName field, which is assigned on the line
            // above.
            typeface = resolveTypeface(fontName);
        } else {
            // Without a font parameter the typeface falls back to the default while fontName keeps
            // its old value.
            typeface = Typeface.DEFAULT;
        }

        // layoutTitle later replaces these with the real output size.
        refWidth = 1920;
        refHeight = 1080;
    }

    public static float fontSizeToTextSize(int fontSize) {
        // fontSize 64 gives 0.72 × 64 / 1280 = 0.036, which layoutTitle turns into round(0.036 ×
        // 1920) = 69 px at width 1920. fontSize 1 gives 0.0005625, below the floor, so the floor
        // of 1/1280 is used instead.
        float textSize = 0.72f * fontSize / 1280f;
        // Keep a minimum text size.
        textSize = Math.max(textSize, 1f / 1280f);
        return textSize;
    }

    public final void readFaceParams(Effect effect) {
        SelectionParam fontColor1 = (SelectionParam) effect.getParameter("faceColor1");
        SelectionParam fontColor2 = (SelectionParam) effect.getParameter("faceColor2");
        IntParam fontColorNum = (IntParam) effect.getParameter("faceColorNum");
        IntParam fontGradType = (IntParam) effect.getParameter("faceGradType");
        // The face color changes only when both color options exist, and the new style captures
        // the current faceAlpha.
        if (fontColor1 == null || fontColor2 == null) return;

        faceColor = new ColorStyle(
            Color.parseColor(fontColor1.getSelectedOption()),
            Color.parseColor(fontColor2.getSelectedOption()),
            fontColorNum.getValue(),
            fontGradType.getValue(),
            faceAlpha);
    }

    /* The font name of this title decides the typeface. */
    public final Typeface resolveTypeface(String name) {
        // The result depends on the fontName field: null or empty gives DEFAULT, "SANS_SERIF" and
        // "SERIF" give the built-in families, and any other name goes to Typeface.create with
        // NORMAL style.
        String fontName = this.fontName;
        if (fontName == null || fontName.isEmpty()) {
            return Typeface.DEFAULT;
        }
        if ("SANS_SERIF".equals(this.fontName)) {
            return Typeface.SANS_SERIF;
        }
        if ("SERIF".equals(this.fontName)) {
            return Typeface.SERIF;
        }
        return Typeface.create(this.fontName, Typeface.NORMAL);
    }

    public synchronized int getRefWidth() {
        return refWidth;
    }

    public synchronized int getRefHeight() {
        return refHeight;
    }

    public synchronized float getCenterX() {
        return centerX;
    }

    public synchronized float getCenterY() {
        return centerY;
    }

    public synchronized int getMaxPathLength() {
        // The larger of the two path counts recorded by the last layoutTitle.
        return Math.max(pathLengths[0], pathLengths[1]);
    }

    public synchronized Typeface getActiveTypeface() {
        return activeTypeface;
    }

    public synchronized Typeface getTypeface() {
        return typeface;
    }

    public synchronized TextMeasurer.TextLayoutResult getGlyphLayout() {
        return glyphLayout;
    }

    public synchronized ColorStyle getFaceColor() {
        return faceColor;
    }

    public synchronized ColorStyle getBorderColor() {
        return border;
    }

    public synchronized String getFontName() {
        return fontName;
    }

    public synchronized float getFontSizeScale() {
        return fontSizeScale;
    }

    public synchronized int getFontStyle() {
        return fontStyle;
    }

    public synchronized float getBorderRatio() {
        return borderRatio;
    }

    public synchronized int getFontSize() {
        return fontSize;
    }

    public synchronized int getBorderSize() {
        return borderSize;
    }

    public synchronized float getBorderOpacity() {
        // Converts back to 0 to 1, so a stored 127 reads as about 0.498.
        return borderAlpha / 255f;
    }

    public synchronized float getOpacity() {
        return faceAlpha/ 255f;
    }

    public synchronized float getFaceOpacity() {
        return faceAlpha/ 255f;
    }

    public synchronized int getGlyphCount() {
        return glyphLayout.getCharCount();
    }

    public synchronized String getCharAt(int index) {
        // Builds a new string from the glyph's chars; this is the key used in charBitmaps and
        // shadowBitmaps.
        return new String(glyphLayout.getCharInfo(index).chars);
    }

    /**
     * Lays out the title for the given pixel size and prepares glyph bitmaps and paths.
     */
    public synchronized void layoutTitle(int maxWidth, int maxHeight) {
        // The output size also becomes the reference size, so every fraction (position,
        // fontSizeScale, offsets, centers) resolves against this pixel size from here on.
        this.width = maxWidth;
        this.height = maxHeight;
        this.refWidth = width;
        this.refHeight = height;
        int textStyle = textStyleFlags(fontStyle);
        if (typeface == null) {
            typeface = resolveTypeface(fontName);
        }
        // For example, scale 0.036 at width 1920 gives 69 px; the result is never below 1.
        final int rawFontSize = Math.max(Math.round(fontSizeScale * refWidth), 1);
        // Border width assumed only while fitting text into a box, e.g. round(0.00625 × 1920) = 12
        // px.
        final int tempBorderWidth = Math.max(Math.round(0.00625f * refWidth), 1);
        final int minFontSize = Math.max(Math.round(1f * refWidth), 1);
        final Paint.Align textAlign = toPaintAlign(horizontalTextAlignValue);
        // Text box size in pixels.
        int offsetWidth = Math.round(offsetX * refWidth);
        int offsetHeight = Math.round(offsetY * refHeight);
        this.activeTypeface = typeface;
        this.textStyle = textStyle;
        // Fitting runs only when both box dimensions are positive; readPositionParams sets both
        // offsets to 0, so effect-driven titles take the raw size.
        if (offsetWidth > 0 && offsetHeight > 0) {
            final Rect textRegion = new Rect(0, 0, offsetWidth, offsetHeight);
            this.fontSize = TextMeasurer.findFittingTextSize(this.title, this.activeTypeface, 0f,
                textStyle, Integer.MAX_VALUE, -1, tempBorderWidth, minFontSize, textRegion, null);
        } else {
            this.fontSize = rawFontSize;
        }
        // For example, ratio 0.1 and fontSize 69 give round(6.9) = 7 px.
        this.borderSize = Math.round(this.borderRatio * this.fontSize);

        logDebug(
            "Prepared fontSize %d, borderWidth %d", this.fontSize, this.borderSize);
        logDebug(
            "Alignment horizontal %d, vertical %d", this.horizontalAlign, this.verticalAlign);
        logDebug("TextAlignment %d", this.horizontalTextAlignValue);

        // Obtain the layout parameter.
        final TextMeasurer.TextLayoutResult lr;
        lr = TextMeasurer.layoutText(this.title, this.activeTypeface,
            this.fontSize, this.borderSize, this.textStyle, textAlign, Integer.MAX_VALUE, -1);
        this.glyphLayout = lr;
        // The layout width is treated as including one border on each side, so those are removed
        // to get the width used for alignment.
        final int fontBoundWidth = lr.width - 2 * this.borderSize;
        final float fontBoundHeight = lr.height;
        // positionX marks the left edge, the right edge or the center, depending on
        // horizontalAlign. With positionX 0.5, width 1920 and a 400 px block, center gives xPos
        // 960 − 200 = 760 and centerX 0.5. Left keeps xPos 960 with centerX about 0.604, and right
        // gives xPos 560. Any other value leaves centerX as it was.
        int xPos = Math.round(this.positionX * this.refWidth);
        switch (this.horizontalAlign) {
            case 0: { // Left
                this.centerX = this.positionX + (fontBoundWidth / 2f / this.refWidth);
                break;
            }
            case 1: { // Right
                this.centerX = this.positionX - (fontBoundWidth / 2f / this.refWidth);
                xPos -= Math.round((float) fontBoundWidth);
                break;
            }
            case 2: { // Center
                this.centerX = this.positionX;
                xPos -= Math.round(fontBoundWidth / 2f);
                break;
            }
        }
        this.pixelX = xPos;
        // Vertical alignment uses the full layout height; for example, bottom alignment at
        // positionY 0.9 with height 1080 and a 100 px block gives yPos 972 − 100 = 872.
        int yPos = Math.round(this.positionY * this.refHeight);
        switch (this.verticalAlign) {
            case 0: { // Top
                this.centerY = this.positionY + (fontBoundHeight / 2f / this.refHeight);
                break;
            }
            case 1: { // Bottom
                this.centerY = this.positionY - (fontBoundHeight / 2f / this.refHeight);
                yPos -= Math.round(fontBoundHeight);
                break;
            }
            case 2: { // Center
                this.centerY = this.positionY;
                yPos -= Math.round(fontBoundHeight / 2f);
                break;
            }
        }
        this.pixelY = yPos;

        logDebug(
            "Prepared position (%d, %d), center (%f, %f) orig position (%f, %f), refSize %dx%d",
            this.pixelX, this.pixelY, this.centerX, this.centerY,
            this.positionX, this.positionY, this.refWidth, this.refHeight
        );

        // Prepare the bitmaps of each glyphs.
        resetCache();
        // resetCache has just cleared the flag, so prepareGlyphs always runs here with the new
        // glyphLayout, fontSize and borderSize; it must come after glyphLayout is assigned.
        ensurePrepared();
        final int glyphCount = this.getGlyphCount();
        // With no glyphs, charPositions, the path spec and titlePaths keep their values from the
        // previous layout.
        if (glyphCount <= 0) {
            return;
        }

        // Prepare the position of each glyphs. These are absolute positions, unlike the ones
        // returned from TextMeasurer.
        final TextPaint tp = TextMeasurer.createPaint(
            this.activeTypeface, this.fontSize, this.borderSize, this.textStyle);
        tp.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = tp.getFontMetrics();
        // Ascent is negative in Android font metrics, so ascent −50, descent 12 and leading 0 give
        // a line height of 62 and a top-to-baseline distance of 50.
        int yTopToBottom = (int) Math.abs(fontMetrics.descent - fontMetrics.ascent);
        int yTopToBaseline = (int) Math.abs(fontMetrics.leading - fontMetrics.ascent);
        RectF fontBound = new RectF(lr.bounds);
        // The layout bounds are moved to the block's absolute place and down to the baseline, then
        // given to each path as the title rectangle.
        fontBound.offset(xPos, yPos + yTopToBaseline);

        // Calculate the bounding box of each glyph, relative to the entire view.
        this.charPositions = new AffineMatrix[glyphCount];
        for (int i = 0; i < glyphCount; ++i) {
            final CharInfo g = lr.getCharInfo(i);
            String key = this.getCharAt(i);
            // prepareGlyphs filled an entry for every glyph key above, and its width is used as
            // the glyph's width.
            Bitmap textBitmap = this.charBitmaps.get(key);
            int textBitmapWidth = textBitmap.getWidth();
            textBitmap.getHeight();

            Rect r = new Rect(g.bounds);
            int baseLineToTop = g.baseline - r.top;
            // The matrix receives x = r.left, y = the absolute baseline, the bitmap width, the
            // line height, and an anchor one more baseline-to-top distance below. getTitleBitmap
            // recovers the glyph top as y − (anchorY − y), which is r.top.
            r.offset(xPos, yPos);

            // Prepare absolute position of bitmap.
            this.charPositions[i] = new AffineMatrix(r.left, r.top + baseLineToTop,
                textBitmapWidth, yTopToBottom,
                r.left, r.top + baseLineToTop + baseLineToTop);
        }

        // The path spec is re-read from the effect on every layout, and the starting parameters
        // are required. Without an ending name the exit path gets a null name and 0 percent, and
        // setPathSpec throws if the two percentages add up to more than 1.
        if (this.effect != null) {
            SelectionParam startingPathParam =
                (SelectionParam) effect.getParameter("startingPathName");
            FloatParam startingPercentParam =
                (FloatParam) effect.getParameter("startingPathPercentage");
            SelectionParam endingPathParam =
                (SelectionParam) effect.getParameter("endingPathName");
            FloatParam endingPercentParam =
                (FloatParam) effect.getParameter("endingPathPercentage");
            if (endingPathParam == null) {
                this.setPathSpec(
                    startingPathParam.getSelectedOption(),
                    startingPercentParam.getValue(),
                    null, 0f);
            } else {
                this.setPathSpec(
                    startingPathParam.getSelectedOption(),
                    startingPercentParam.getValue(),
                    endingPathParam.getSelectedOption(),
                    endingPercentParam.getValue());
            }
        }
        // Setup TitlePath objects here.
        if (this.titlePaths != null) {
            // Old paths are released before the array is replaced.
            for (TitlePath path : this.titlePaths) {
                if (path != null) {
                    path.release();
                }
            }
        }
        this.titlePaths = new TitlePath[2];
        // A missing spec or a null name selects "PATH_NOEFFECT" for that slot.
        String[] pathNames = new String[] {
            ((this.pathSpec != null) && (this.pathSpec.startName != null)) ?
                (this.pathSpec.startName) : ("PATH_NOEFFECT"),
            ((this.pathSpec != null) && (this.pathSpec.endName != null)) ?
                (this.pathSpec.endName) : ("PATH_NOEFFECT")
        };
        TitleManager titleManager = TitleManager.getInstance();
        for (int i = 0; i < 2; ++i) {
            // An unknown name falls back to "PATH_NOEFFECT".
            TitlePath createdPath = titleManager.createPath(pathNames[i]);
            // Use NoEffect on creation failure.
            if (createdPath == null) {
                createdPath = titleManager.createPath("PATH_NOEFFECT");
            }
            // The count is looked up by the requested name, even when the fallback path was
            // created.
            this.pathLengths[i] = titleManager.getPathNumber(pathNames[i]);
            // The path area is the reference size with the height extended by one font size.
            createdPath.initialize(this.refWidth, this.refHeight + this.fontSize);
            createdPath.setTitleRect(fontBound, -rotation);
            createdPath.setCharNum(glyphCount);
            // Each path receives every glyph's absolute matrix, so both paths animate the same
            // glyph set.
            for (int n = 0; n < glyphCount; ++n) {
                createdPath.setCharInfo(n, this.charPositions[n]);
            }
            this.titlePaths[i] = createdPath;
        }
    }

    /**
     * Prepare local glyph and shadow bitmaps.
     */
    public final void prepareGlyphs() {
        // Without a layout or glyphs nothing is built. Face and border colors are required, and a
        // missing one throws IllegalStateException.
        if ((this.glyphLayout == null) || (this.glyphLayout.getCharCount() <= 0)) return;
        if (this.faceColor == null) {
            throw new IllegalStateException("Unknown font color");
        }

        logDebug( "prepareBitmaps, size %dx%d", width, height);
        // Regenerate the ColorStyle objects.
        int activeFaceAlpha = faceEnabled ? faceAlpha : 0;
        ColorStyle localFaceColor = new ColorStyle(faceColor.color1, faceColor.color2,
            faceColor.colorNum, faceColor.gradType, activeFaceAlpha);
        if (this.border == null) {
            throw new IllegalStateException("Unknown border color");
        }
        ColorStyle localBorderColor = new ColorStyle(border.color1, border.color2,
            border.colorNum, border.gradType, borderAlpha);
        this.charBitmaps = new HashMap<String, Bitmap>();
        this.shadowBitmaps = new HashMap<String, BitmapUtils.ShadowBitmap>();
        // Border radius 0 draws glyphs without a border when the border is disabled.
        final int borderRadius = borderEnabled ? this.borderSize : 0;

        logDebug("  Font size %d, border size %d",
            this.fontSize, this.borderSize);

        // Create bitmaps beforehand
        int movingDistance = 0;
        int blurRadius = 0;
        // Shadow distance scales with output width and blur with font size: width 1920 and
        // distance 5 give (1920/320) × 5 = 30 px, and fontSize 64 with blurRadius 8 gives 8 px.
        if (this.shadow != null) {
            // Record moving distance
            movingDistance =
                ((int)((width  / 320.0) * this.shadow.distance));
            // Record blur radius
            blurRadius =
                ((int)((fontSize / 64.0) * this.shadow.blurRadius));

            logDebug("  Shadow distance %d, blur radius %d",
                movingDistance, blurRadius);
        }
        for (int i = 0; i < this.getGlyphCount(); i++) {
            String key = this.getCharAt(i);
            // Repeated characters reuse the bitmap built for their first occurrence, along with
            // that occurrence's bounds.
            if (this.charBitmaps.containsKey(key)) {
                continue;
            }
            final CharInfo g = this.glyphLayout.getCharInfo(i);

            // Get Glyph bounds and offset so that text draws from zero coordinates
            Rect bnds = new Rect(g.bounds);
            // Bounds and baseline are moved into glyph-local coordinates so each bitmap is drawn
            // from (0, 0).
            bnds.offset(-g.x, -g.y);
            // Get baseline for offset from top of bitmap
            int baseline = g.baseline - g.y;
            // The face is drawn alone first, then combined with the border; the bare face bitmap
            // is also the shadow's source.
            Bitmap faceBitmap = BitmapUtils.createFaceBitmap(key, this.activeTypeface,
                this.fontSize, this.textStyle, Paint.Align.LEFT, bnds, baseline, localFaceColor);
            Bitmap b = BitmapUtils.createCombinedBitmap(key, this.activeTypeface, this.fontSize,
                borderRadius, this.textStyle, Paint.Align.LEFT, bnds, baseline,
                localFaceColor, localBorderColor, faceBitmap, false);
            this.charBitmaps.put(key, b);

            if (this.shadow != null) {
                // The shadow is built from the face and combined bitmaps with the scaled distance
                // and blur and the current shadowAlpha.
                BitmapUtils.ShadowBitmap sBitmap = BitmapUtils.createShadowBitmap(
                    faceBitmap, b, this.shadow.color, movingDistance, this.shadow.dirType,
                    blurRadius, this.shadow.fillShadow, this.shadowAlpha);

                // Store to offscreen hashmap.
                this.shadowBitmaps.put(key, sBitmap);
            }
        }
    }

    /* Prepare the glyph bitmaps once until the cache is reset */
    public final void ensurePrepared() {
        // The flag is set even when prepareGlyphs returned early, and stays false if it threw, so
        // a failed preparation is retried on the next call.
        if (!prepared) {
            prepareGlyphs();
            prepared = true;
        }
    }

    /* Clean cached texts and invalidate the prepared flag */
    public final void resetCache() {
        // After this the maps are null until ensurePrepared runs; the bitmap getters call
        // ensurePrepared before reading them.
        this.charBitmaps = null;
        this.shadowBitmaps = null;
        this.cachedBitmap = null;
        this.prepared = false;
    }

    /**
     * Uses the same 0 left, 1 right, 2 center codes as the alignment fields, with any other value
     * giving LEFT.
     */
    public static Paint.Align toPaintAlign(int effectAlign) {
        switch (effectAlign) {
            case 1: return Paint.Align.RIGHT;
            case 2: return Paint.Align.CENTER;
            default: return Paint.Align.LEFT;
        }
    }

    /**
     * Draws all glyphs, and their shadows if any, into one bitmap of the prepared size.
     */
    public synchronized Bitmap getTitleBitmap() {
        // A cached composite is returned unchanged, so settings changed without resetCache
        // (position, rotation, shadow) keep the old image. A title with no glyphs returns null and
        // caches nothing.
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        int glyphCount = getGlyphCount();
        Bitmap bitmap = null;
        if (glyphCount == 0) {
            return null;
        }
        ensurePrepared();
        int bitmapWidth = width;
        int bitmapHeight = height;
        // The pivot is the text block's center in bitmap pixels, e.g. 0.604 × 1920 ≈ 1160.
        float pivotX = centerX * bitmapWidth;
        float pivotY = centerY * bitmapHeight;
        logDebug("Center at (%f, %f), Rotation %d", pivotX, pivotY, rotation);
        Paint paint = new Paint();
        Canvas canvas;
        if (shadow != null) {
            // Negative shadow offsets shift the drawn shadow left or up: offset (−4, 6) gives
            // offsetLeft −4 and offsetTop 0.
            int[] shadowOffset = BitmapUtils.getShadowOffset(shadow.distance, shadow.dirType);
            int shadowDx = shadowOffset[0];
            int shadowDy = shadowOffset[1];
            int shadowWidth = Math.abs(shadowDx) + shadow.blurRadius;
            int shadowHeight = Math.abs(shadowDy) + shadow.blurRadius;
            int offsetLeft = Math.min(shadowDx, 0);
            int offsetTop = Math.min(shadowDy, 0);
            logDebug("Prepare titleBitmap with shadow (size %dx%d), size %dx%d",
                shadowWidth, shadowHeight, bitmapWidth, bitmapHeight);
            logDebug(" Shadow offset (%d, %d)", offsetLeft, offsetTop);
            // Bitmap sizes are kept at least 1×1, since Bitmap.createBitmap rejects zero sizes.
            bitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Math.max(1, bitmapHeight),
                Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            for (int i = 0; i < glyphCount; i++) {
                String key = getCharAt(i);
                BitmapUtils.ShadowBitmap shadowBitmap = this.shadowBitmaps.get(key);
                if (shadowBitmap != null) {
                    logDebug("  Shadow %d (%s), size %dx%d", i, key,
                        shadowBitmap.bitmap.getWidth(), shadowBitmap.bitmap.getHeight());
                    AffineMatrix position = charPositions[i];
                    // anchorY − y is the glyph's baseline-to-top distance, so top comes back to
                    // the glyph's top edge from layout.
                    float baselineToTop = position.anchorY - position.y;
                    float left = position.x + offsetLeft;
                    float top = position.y - baselineToTop + offsetTop;
                    logDebug("    position (%f, %f)", left, top);
                    Matrix matrix = new Matrix();
                    // The glyph is placed first, then rotated about the pivot by moving the pivot
                    // to the origin, rotating, and moving it back; reordering these calls would
                    // rotate about the wrong point.
                    matrix.postTranslate(left, top);
                    if (rotation != 0) {
                        matrix.postTranslate(-pivotX, -pivotY);
                        matrix.postRotate(rotation);
                        matrix.postTranslate(pivotX, pivotY);
                    }
                    canvas.drawBitmap(shadowBitmap.bitmap, matrix, paint);
                }
            }
        } else {
            // Without a shadow no canvas exists yet; the block below allocates the bitmap and
            // canvas.
            canvas = null;
        }
        if (bitmap == null) {
            logDebug("Prepare titleBitmap without shadow, size %dx%d", bitmapWidth, bitmapHeight);
            bitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Math.max(1, bitmapHeight),
                Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // Glyphs are drawn after all shadows so they sit on top, using the same placement and
        // rotation.
        for (int i = 0; i < glyphCount; i++) {
            String key = getCharAt(i);
            Bitmap charBitmap = charBitmaps.get(key);
            if (charBitmap != null) {
                logDebug("  Char %d (%s), size %dx%d", i, key,
                    charBitmap.getWidth(), charBitmap.getHeight());
                AffineMatrix position = charPositions[i];
                float baselineToTop = position.anchorY - position.y;
                float left = position.x;
                float top = position.y - baselineToTop;
                logDebug("    position (%f, %f)", left, top);
                Matrix matrix = new Matrix();
                matrix.postTranslate(left, top);
                if (rotation != 0) {
                    matrix.postTranslate(-pivotX, -pivotY);
                    matrix.postRotate(rotation);
                    matrix.postTranslate(pivotX, pivotY);
                }
                canvas.drawBitmap(charBitmap, matrix, paint);
            }
        }
        // Stays cached until resetCache, which setTitle, setFaceAttrs, setBorderAttrs,
        // setTextAlignmentValue, layoutTitle and release call.
        cachedBitmap = bitmap;
        return bitmap;
    }

    /**
     * Get the path position of a glyph at the given time percentage.
     */
    public synchronized float[] getPathPosition(
        int pathIndex, int glyphIndex, float timePercentage) {
        // Prepare bitmap and character top left corners.
        ensurePrepared();
        // Time splits into an entry window [0, startPercent], a hold, and an exit window (1 −
        // endPercent, 1]. With start 0.2 and end 0.3: t 0.1 gives path 0 at 0.5, t 0.5 gives path
        // 0 at 1.0, and t 0.85 gives path 1 at 1 − (0.85 + 0.3 − 1)/0.3 = 0.5. At t 1 path 1
        // reaches 0.
        MatrixData retPos;
        // Update path positions
        if (this.pathSpec == null) {
            // Without a spec, path 0 is read at index 0, fully complete, whatever pathIndex and
            // time are given.
            retPos = this.titlePaths[0].getCharPathInfo(
                0, glyphIndex, 1.0f);
        } else if ((timePercentage <= this.pathSpec.startPercent) &&
                   (this.pathSpec.startPercent > 0.0f)) {
            float rebasedPercentage = timePercentage / this.pathSpec.startPercent;
            // Path indices are clamped to the last index of the path count reported by
            // TitleManager for the requested name.
            pathIndex = Math.min(pathIndex, Math.max(this.pathLengths[0] - 1, 0));
            retPos = this.titlePaths[0].getCharPathInfo(
                pathIndex, glyphIndex, rebasedPercentage);
        } else if (timePercentage <= (1.0f - this.pathSpec.endPercent)) {
            // Between the windows the glyph rests at the end of the entry path; a startPercent of
            // 0 skips the entry window entirely.
            retPos = this.titlePaths[0].getCharPathInfo(
                Math.min(pathIndex, Math.max(this.pathLengths[0] - 1, 0)), glyphIndex, 1.0f);
        } else {
            float rebasedPercentage;
            // Combine percentage of both spec
            rebasedPercentage = (timePercentage + this.pathSpec.endPercent - 1.0f) /
                this.pathSpec.endPercent;
            rebasedPercentage = 1.0f - rebasedPercentage;
            // The exit path runs backwards as time reaches 1, and its index is clamped with the
            // exit path's count.
            pathIndex = Math.min(pathIndex, Math.max(this.pathLengths[1] - 1, 0));
            retPos = this.titlePaths[1].getCharPathInfo(
                pathIndex, glyphIndex, rebasedPercentage);
        }

        CharInfo g = this.glyphLayout.getCharInfo(glyphIndex);
        // The MatrixData fields carry the glyph's place on the path: scaleX is its x, skewY its y
        // (at the baseline), skewX and scaleY its x and y scale (1 at rest).
        float upperLeftX = retPos.scaleX;
        float upperLeftY = retPos.skewY;
        float lowerLeftX = retPos.skewX;
        float charHeight = retPos.scaleY;

        // Obtain distance between baseline and top of the character
        int baseline = g.baseline;

        // For example, baseline 50 and bounds.top 8 give 42, so the returned y is the glyph's top
        // edge instead of its baseline.
        int yTopToLineTop = baseline - g.bounds.top;
        // Layout: x, y raised by the glyph's baseline-to-top distance, x and y scale, rotation,
        // alpha, then the output width and height (as OverlayDrawer reads them).
        float[] posArray = new float[] {
            upperLeftX, upperLeftY - (float)(yTopToLineTop),
            lowerLeftX, charHeight, retPos.translateX, retPos.mode,
            this.width, this.height
        };
        return posArray;
    }

    public static int textStyleFlags(int fontStyle) {
        // Maps to Android's BOLD (1), ITALIC (2) and BOLD_ITALIC (3); fontStyle 3 gives 1 | 2 | 3
        // = 3, and higher bits are ignored.
        int flags = 0;
        if ((fontStyle & 1) == 1) {
            flags = Typeface.BOLD;
        }
        if ((fontStyle & 2) == 2) {
            flags |= Typeface.ITALIC;
        }
        if ((fontStyle & 3) == 3) {
            flags |= Typeface.BOLD_ITALIC;
        }
        return flags;
    }

    @Override
    public String toString() {
        // Needs a non-null effect; a missing path parameter is shown as "PATH_NOEFFECT".
        SelectionParam startParam =
            (SelectionParam)this.effect.getParameter("startingPathName");
        SelectionParam endParam =
            (SelectionParam)this.effect.getParameter("endingPathName");
        String st =
            (startParam != null) ? startParam.getSelectedOption() : "PATH_NOEFFECT";
        String ed = (endParam != null) ? endParam.getSelectedOption() : "PATH_NOEFFECT";
        return "[MediaTitle " + hashCode() + " \"" + this.getTitle() + "\", path "
            + st + ", " + ed + "]";
    }

    public synchronized BitmapUtils.ShadowBitmap getShadowBitmap(int index) {
        // Out-of-range indices return null without preparing; getGlyphCount needs a prior
        // layoutTitle.
        if (index >= 0 && index < getGlyphCount()) {
            ensurePrepared();
            // Null when no shadow was set, since prepareGlyphs adds entries only when one exists.
            return shadowBitmaps.get(getCharAt(index));
        }
        return null;
    }

    public synchronized Bitmap getCharBitmap(int index) {
        if (index >= 0 && index < getGlyphCount()) {
            ensurePrepared();
            return charBitmaps.get(getCharAt(index));
        }
        return null;
    }

    public synchronized Bitmap getCharBitmapOrShadow(int index, boolean isShadow) {
        // Unwraps the shadow's bitmap, or gives null when there is no shadow for that glyph.
        if (isShadow) {
            BitmapUtils.ShadowBitmap shadowBitmap = getShadowBitmap(index);
            return shadowBitmap != null ? shadowBitmap.bitmap : null;
        }
        return getCharBitmap(index);
    }
}
