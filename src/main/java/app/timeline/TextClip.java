/*
 * Holds a text clip's content, font, colors, border, shadow, opacities and placement in
 * Gson-mapped fields, together with the effect those values came from. The constructor records
 * category and effect, then, when an effect is given, builds a MediaTitle from it and copies its
 * text, alignment, typeface, size, placement, colors, border and enable flags into the fields.
 * Most setters are synchronized and return the clip for chaining, while some are plain void
 * setters. Cloning gives the copy its own effect copy and placement clone, and the nested
 * Placement holds position, size, rotation and both alignments.
 */
package app.timeline;

import android.graphics.Typeface;

import com.google.gson.annotations.SerializedName;

import glfx.param.Effect;
import app.media.MediaTitle;

public class TextClip extends MediaClip
{
    @SerializedName("category")                                 public String                 category;
    @SerializedName("effect")                                   public String                 effect;
    @SerializedName("text")                                     public String                 text;                 // 文字内容
    @SerializedName("fontName")                                 public String                 fontName;             // 字体名称
    @SerializedName("fontColor")                                public int                    fontColor;            // 字体颜色
    @SerializedName("fontStyle")                                public int                    fontStyle             = 0;  // 字体风格
    @SerializedName("fontPath")                                 public String                 fontPath;             // 字库路径
    @SerializedName("normFontSize")                             public float                  normFontSize;         // 字体尺寸比例
    @SerializedName("textAlignment")                            public int                    textAlignment         = 0;  // 水平对齐方式
    @SerializedName("borderColor")                              public int                    borderColor;          // 描边颜色
    @SerializedName("borderWidth")                              public float                  borderWidth           = 0f; // 描边宽度
    @SerializedName("shadowColor")                              public int                    shadowColor           = 0xff000000;
    @SerializedName("shadowDistance")                           public int                    shadowDistance        = 12; // 阴影距离
    /**
     * Null until setCoordinates or the constructor's effect branch fills it; replaced as a whole
     * because its position, size and rotation are final.
     */
    @SerializedName("coordinates")                              public Placement              coordinates           = null;
    @SerializedName("opacity")                                  public float                  opacity               = 1F; // 透明度
    @SerializedName("faceOpacity")                              public float                  faceOpacity           = 1F; // 字体透明度
    @SerializedName("borderOpacity")                            public float                  borderOpacity         = 1F; // 描边透明度
    @SerializedName("shadowOpacity")                            public float                  shadowOpacity         = 1F; // 阴影透明度
    @SerializedName("borderEnabled")                            public boolean                borderEnabled         = true;
    @SerializedName("faceEnabled")                              public boolean                faceEnabled           = true;
    @SerializedName("shadowEnabled")                            public boolean                shadowEnabled         = true;
    @SerializedName("shadowFilled")                             public boolean                shadowFilled          = true;
    /**
     * Holds the effect the title values were read from; clone gives the copy its own copy.
     */
    @SerializedName("glfx")                                     public Effect                 glfxEffect            = null;
    /**
     * Transient, so Gson leaves it out and a deserialized clip has a null typeface until
     * setTypeface runs.
     */
    public transient Typeface typeface;

    public TextClip(String category, String effect, Effect glfx)
    {
        // Runs first so category and effect are set even with no effect, in which case every other
        // field keeps its initializer.
        setCategoryAndEffect(category, effect);
        // The title reads its values from the effect passed to setEffect just below; with a null
        // glfx it is created but never read.
        MediaTitle title = new MediaTitle();
        if (glfx != null)
        {
            title.setEffect(glfx);
            setGlfxEffect(glfx);
            setText(title.getTitle()); //文字内容
            setTextAlignment(title.getHorizontalAlignValue()); // 水平对齐方式
            setTypeface(title.getTypeface()); //get typeface
            setNormFontSize(title.getFontSizeScale()); //文字大小
            // The placement gets width and height 0; the horizontal alignment goes through
            // convertStyleCode and the vertical through convertAlignCode, so codes outside 0 to 2
            // become 0.
            setCoordinates(title.getPositionX(), title.getPositionY(), 0, 0, convertStyleCode(title.getHorizontalAlign()), convertAlignCode(title.getVerticalAlign()), title.getRotation());
            // Only color1 of the face and border colors is kept.
            setFontColor(title.getFaceColor().color1); // 字体颜色
            setBorderColor(title.getBorderColor().color1); //描边颜色
            setBorderWidth(title.getBorderRatio());
            setFaceOpacity(title.getFaceOpacity());
            setBorderOpacity(title.getBorderOpacity());
            setBorderEnabled(title.isBorderEnabled());
            setFaceEnabled(title.isFaceEnabled());
            // Only the shadow enabled and filled flags come from the title; shadow color, distance
            // and opacity, font name and path, and overall opacity keep their defaults.
            setShadowEnabled(title.isShadowEnabled());
            setShadowFilled(title.isShadowFilled());
        }

    }

    public boolean isShadowFilled()
    {
        return shadowFilled;
    }

    public float getShadowOpacity()
    {
        return shadowOpacity;
    }

    public String getText()
    {
        return text;
    }

    public int getTextAlignment()
    {
        return textAlignment;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public final void setCategoryAndEffect(String category, String effect)
    {
        // Sets the clip type together with category and effect; being final, the constructor's
        // call to it cannot be overridden by a subclass.
        setType(2);
        this.category = category;
        this.effect = effect;
    }

    /**
     * Position, size and rotation are final and fixed at construction, while both alignments can
     * be changed in place.
     */
    public static class Placement implements Cloneable {
        @SerializedName("x")                                    public final float x;             // X 坐标
        @SerializedName("y")                                    public final float y;             // Y 坐标
        @SerializedName("width")                                public final float width;         // 宽
        @SerializedName("height")                               public final float height;        // 高
        @SerializedName("rotateAngle")                          public final int   rotateAngle;   // 旋转角度
        @SerializedName("horizontalAlign")                      public int   horizontalAlign = 0; // 水平对齐方式
        @SerializedName("verticalAlign")                        public int   verticalAlign   = 0; // 垂直对齐方式

        public Placement(float x, float y, float width, float height, int horizontalAlign, int verticalAlign, int rotateAngle) {
            this.x           = x;
            this.y           = y;
            this.rotateAngle = rotateAngle;
            this.width       = width;
            this.height      = height;

            this.horizontalAlign = horizontalAlign;
            this.verticalAlign   = verticalAlign;
        }

        @Override
        public Object clone() throws CloneNotSupportedException
        {
            // Every field is a primitive, so the field-by-field copy from Object.clone shares
            // nothing with the original.
            return super.clone( );
        }
    }

    /**
     * Synchronized on the clip and returns it for chaining; the constructor fills it with the
     * title's border ratio.
     */
    public synchronized TextClip setBorderWidth(float enlarge) {
        this.borderWidth = enlarge;
        return this;
    }

    public synchronized TextClip setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own effect copy and placement clone, so replacing or realigning the
        // placement on one clip does not change the other.
        TextClip copy = (TextClip) super.clone();
        if (this.glfxEffect != null)
            copy.glfxEffect = this.glfxEffect.copy();

        if ( coordinates != null )
        {
            copy.coordinates = (Placement) coordinates.clone( );
        }
        else
        {
            // A null source placement stays null on the copy.
            copy.coordinates = null;
        }

        return copy;
    }

    public synchronized TextClip setNormFontSize(float size) {
        this.normFontSize = size;
        return this;
    }

    public synchronized TextClip setFontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public synchronized TextClip setFontStyle(int style) {
        this.fontStyle = style;
        return this;
    }

    public synchronized TextClip setShadowColor(int color) {
        this.shadowColor = color;
        return this;
    }

    public synchronized TextClip setShadowDistance(int shadowDistance) {
        this.shadowDistance = shadowDistance;
        return this;
    }

    public synchronized TextClip setTextAlignment(int alignment) {
        this.textAlignment = alignment;
        return this;
    }

    public int getBorderColor()
    {
        return borderColor;
    }

    public boolean isBorderEnabled()
    {
        return borderEnabled;
    }

    public float getBorderOpacity()
    {
        return borderOpacity;
    }

    public float getBorderWidth()
    {
        return borderWidth;
    }

    public Placement getCoordinates()
    {
        return coordinates;
    }

    public Effect getGlfxEffect()
    {
        return glfxEffect;
    }

    public boolean isFaceEnabled()
    {
        return faceEnabled;
    }

    public float getFaceOpacity()
    {
        return faceOpacity;
    }

    public int getFontColor()
    {
        return fontColor;
    }

    public String getFontName()
    {
        return fontName;
    }

    public String getFontPath()
    {
        return fontPath;
    }

    public float getNormFontSize()
    {
        return normFontSize;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    public float getOpacity()
    {
        return opacity;
    }

    public int getShadowColor()
    {
        return shadowColor;
    }

    public int getShadowDistance()
    {
        return shadowDistance;
    }

    public boolean isShadowEnabled()
    {
        return shadowEnabled;
    }

    public synchronized TextClip setFontPath(String fontPath) {
        this.fontPath = fontPath;
        return this;
    }

    /**
     * Plain setter, neither synchronized nor chaining, unlike the setters that return the clip.
     */
    public void setFaceOpacity(float faceOpacity)
    {
        this.faceOpacity = faceOpacity;
    }

    public synchronized TextClip setBorderColor(int color) {
        this.borderColor = color;
        return this;
    }

    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    public void setShadowOpacity(float shadowOpacity)
    {
        this.shadowOpacity = shadowOpacity;
    }

    public void setGlfxEffect(Effect glfxEffect)
    {
        this.glfxEffect = glfxEffect;
    }

    public void setShadowEnabled(boolean shadowEnabled)
    {
        this.shadowEnabled = shadowEnabled;
    }

    /**
     * Builds a new Placement on each call because its position, size and rotation cannot change
     * after construction.
     */
    public TextClip setCoordinates(float x, float y, float width, float height, int horizontalAlign, int verticalAlign, int rotateAngle)
    {
        this.coordinates = new Placement(x, y, width, height, horizontalAlign, verticalAlign, rotateAngle);
        return this;
    }

    public void setFaceEnabled(boolean faceEnabled)
    {
        this.faceEnabled = faceEnabled;
    }

    public void setShadowFilled(boolean shadowFilled)
    {
        this.shadowFilled = shadowFilled;
    }

    public synchronized TextClip setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public synchronized TextClip setTypeface(Typeface typeface2) {
        this.typeface = typeface2;
        return this;
    }

    public void setBorderEnabled(boolean borederEnabled)
    {
        this.borderEnabled = borederEnabled;
    }

    public void setBorderOpacity(float opacity)
    {
        this.borderOpacity = opacity;
    }

    /**
     * Returns 0, 1 or 2 unchanged and maps any other code to 0, e.g. 5 gives 0; the constructor
     * uses it for the title's horizontal alignment.
     */
    public static int convertStyleCode(int style)
    {
        int code = 0;
        switch (style)
        {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
        }
        return code;
    }

    /**
     * Same mapping as convertStyleCode, so 0, 1 and 2 pass through and anything else, such as -1,
     * gives 0; used for the vertical alignment.
     */
    public static int convertAlignCode(int align)
    {
        int code = 0;
        switch (align)
        {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
        }
        return code;
    }
}
