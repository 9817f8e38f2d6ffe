/*
 * Describes one picture, video, sticker, drawable or color-canvas clip on the timeline. It holds
 * the clip's trim points, reverse flags, effect wrappers and picture-in-picture keyframes in
 * Gson-mapped fields. The media kind comes from the mime type, the file path prefix and whether a
 * canvas is set, and that kind drives both getType and the aspect-ratio input of the effect graph.
 * Every constructor chains to the ten-argument one, which seeds a single picture-in-picture
 * keyframe from the default position and scale and fetches the effect graph.
 * buildEffectParameters, run on each getEffectGraph call, turns the source size, clip length, fade
 * flags, opacity and picture-in-picture list into named keyframe parameters on that graph, reusing
 * and clearing lists already attached.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.FloatVector5;
import glfx.param.KeyframeListParam;
import app.effects.loader.EffectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements MediaItem through getType, getPath, getWidth and getHeight, and CanvasAware through
 * getCanvas and setCanvas, which both read or write colorPattern.
 */
public class MediaClip2 extends MediaClip
        implements CanvasAware, MediaItem
{
    @SerializedName("MaskEffect")                               public EffectWrapper            maskEffect;               // 蒙板特效
    @SerializedName("BlendingEffect")                           public EffectWrapper            blendingEffect;           // 混合特效
    @SerializedName("ChromaKeyEffect")                          public EffectWrapper            chromaKeyEffect;          // 色度键特效
    /**
     * A non-null canvas makes isPicture, isVideo and isSticker return false, so such a clip gets
     * no measured aspect ratio in buildEffectParameters.
     */
    @SerializedName("colorPattern")                             public CanvasSettings           colorPattern;
    /**
     * Keyframes of position, size and rotation; ensurePipList makes it non-null and gives it at
     * least one entry before it is read.
     */
    @SerializedName("pip")                                      public ArrayList<ClipTransform> pipList;
    /**
     * Multiplied into every opacity keyframe built by buildEffectParameters, so 0.5 here halves
     * each one.
     */
    @SerializedName("opacity")                                  public float                    opacity         = 1f;     // 整体透明度
    @SerializedName("ColorAdj")                                 public EffectWrapper            colorAdj;                 // 色彩调节特效
    @SerializedName("ColorPreset")                              public EffectWrapper            colorPreset;              // 预设特效
    @SerializedName("WhiteBalance")                             public EffectWrapper            whiteBalance;             // 白平衡特效
    @SerializedName("Sharpness")                                public EffectWrapper            sharpness;                // 锐化特效
    @SerializedName("Hue")                                      public EffectWrapper            hue;                      // 色度特效
    @SerializedName("SkinSmoothEffect")                         public EffectWrapper            skinSmoothEffect;         // 美颜特效
    @SerializedName("needApplyFadeIn")                          public boolean                  needApplyFadeIn;          // 是否需要淡入动画效果
    @SerializedName("needApplyFadeOut")                         public boolean                  needApplyFadeOut;         // 是否需要淡出动画效果
    @SerializedName("isReverse")                                public boolean                  isReverse;                // 是否为倒序视频
    @SerializedName("ReverseSourcePath")                        public String                   reverseSourcePath;
    @SerializedName("InTimeUSBeforeReverse")                    public long                     inTimeUs2;                // 裁剪的入点时间
    @SerializedName("OutTimeUSBeforeReverse")                   public long                     outTimeUs2;               //裁剪的出点时间
    @SerializedName("isTrimmedAfterReverse")                    public boolean                  isTrimmedAfterReverse;    // 是否倒序动画的其中一段
    @SerializedName("isSplittedAfterReverse")                   public boolean                  isSplittedAfterReverse;
    @SerializedName("filePath")                                 public String                   filePath;                 // 文件路径
    @SerializedName("mime-type")                                public String                   mimeType;                 // Mime 类型
    @SerializedName("width")                                    public int                      width;                    // 原始宽度
    @SerializedName("height")                                   public int                      height;                   // 原始高度
    @SerializedName("orientation")                              public int                      orientation;              // 原始方向
    /**
     * The default scale and position fields seed the first picture-in-picture keyframe only when
     * ensurePipList creates it; changing them later does not touch an existing keyframe.
     */
    @SerializedName("defaultScaleX")                            public float                    defaultScaleX;            // 缩放比例
    @SerializedName("defaultScaleY")                            public float                    defaultScaleY;            // 缩放比例
    @SerializedName("defaultPositionX")                         public float                    defaultPositionX;         // 坐标 X
    @SerializedName("defaultPositionY")                         public float                    defaultPositionY;         // 坐标 Y
    @SerializedName("SKU")                                      public String                   sku;
    @SerializedName("fx")                                       public ArrayList<EffectWrapper> fxList;                   // 包含的特效
    @SerializedName("isUltraHDVideo")                           public boolean                  isUltraHDVideo;
    /**
     * Starts as an empty list so getAnimationImageCount and addAnimationImage work on a freshly
     * constructed clip.
     */
    @SerializedName("animationImgList")                         public List<String>             animationImageList  = new ArrayList<String>(); // 动画图片列表
    @SerializedName("animationDurationMS")                      public long                     animationDurationMs = 0l;                      // 动画时长

    /**
     * Created lazily by ensureEffectGraph and filled with keyframe parameters by
     * buildEffectParameters.
     */
    public Effect effectGraph;

    // MediaItem
    @Override
    public MediaType getType()
    {
        // Sticker is tested first because an image/sticker mime type also passes isPicture, so
        // this order decides which kind wins; with a canvas set the first three tests all fail and
        // only a drawable path or OTHER remains.
        if ( isSticker() )      return MediaType.STICKER;
        if ( isVideo() )        return MediaType.VIDEO;
        if ( isPicture() )      return MediaType.PICTURE;
        if ( isDrawable() )     return MediaType.DRAWABLE;
        return MediaType.OTHER;
    }

    @Override
    public String getPath()
    {
        return filePath;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    public String getSku()
    {
        return sku;
    }

    public float getDefaultScaleY()
    {
        return defaultScaleY;
    }

    public float getDefaultScaleX()
    {
        return defaultScaleX;
    }

    public void setSkinSmoothEffect(EffectWrapper skinSmooth)
    {
        skinSmoothEffect = skinSmooth;
    }

    public void setWhiteBalance(EffectWrapper whiteBalanceWrapper)
    {
        whiteBalance = whiteBalanceWrapper;
    }

    public MediaClip2()
    {
        // Chains through the five-argument constructor, so a blank clip still gets the 0.5 default
        // position and scale, an empty fx list, one picture-in-picture keyframe and an effect
        // graph.
        this( null, null, 0, 0, 0 );
    }

    public final void ensurePipList()
    {
        // Guarantees index 0 exists for getFirstPip and setFirstPip whether the list was null or
        // empty; a list that already has entries is left untouched.
        if ( pipList == null )
            pipList = new ArrayList<ClipTransform>();
        if ( pipList.isEmpty() ) {
            // The new keyframe sits at padding 0 and copies the default position and scale, e.g.
            // 0.5 and 0.5 for both when one of the short constructors was used.
            ClipTransform t = new ClipTransform(0f);
            t.setPosition( defaultPositionX, defaultPositionY );
            t.setSize(     defaultScaleX,    defaultScaleY);
            pipList.add( t );
        }
    }

    public final void ensureEffectGraph()
    {
        if( effectGraph == null){
            // Fetched only once; later calls keep the same graph together with the parameters
            // already added to it.
            effectGraph = EffectManager.getEffect("private_", "PInPEffect");
        }
    }

    public List<ClipTransform> getPipList()
    {
        // Both lazy initialisers run so callers always see at least one keyframe; the returned
        // view rejects changes, so edits go through setFirstPip.
        ensurePipList();
        ensureEffectGraph();
        return Collections.unmodifiableList( pipList );
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy's canvas, picture-in-picture keyframes, fx wrappers, blending effect and effect
        // graph are replaced by the results of their own clone or copy methods; null fields are
        // left as the superclass clone set them.
        MediaClip2 other = (MediaClip2) super.clone();

        if ( colorPattern != null )
            other.colorPattern = (CanvasSettings) colorPattern.clone();

        if ( pipList != null ) {
            other.pipList = new ArrayList( pipList.size() );
            for (ClipTransform t : pipList)
                other.pipList.add( t.copy() );
        }

        if ( fxList != null ) {
            other.fxList = new ArrayList( fxList.size() );
            for ( EffectWrapper fx : fxList )
                other.fxList.add( fx.copy());
        }

        if ( blendingEffect != null )
            other.blendingEffect = (EffectWrapper) blendingEffect.clone();

        if ( effectGraph != null )
            other.effectGraph = effectGraph.copy();

        return other;
    }

    public boolean isPicture()
    {
        // A canvas clip is never a picture even with an image mime type; stickers also pass this
        // test, which is why getType checks isSticker first.
        return mimeType != null && mimeType.startsWith("image/") && colorPattern == null;
    }

    public boolean isVideo()
    {
        return mimeType != null && mimeType.startsWith("video/") && colorPattern == null;
    }

    @Override
    public boolean isEnabled()
    {
        // True only for a canvas clip whose mime type is absent or starts with image/, e.g. a
        // canvas with video/mp4 returns false.
        return colorPattern != null && (mimeType == null || mimeType.startsWith("image/"));
    }

    public boolean isSticker()
    {
        return mimeType != null && mimeType.startsWith("image/sticker") && colorPattern == null;
    }

    public boolean isDrawable()
    {
        return mimeType == null && filePath != null && filePath.startsWith("drawable://");
    }

    public void setFilePath( String fileName )
    {
        this.filePath = fileName;
    }

    public void setMimeType( String mimeType )
    {
        this.mimeType = mimeType;
    }

    public void setWidth( int width )
    {
        this.width = width;
    }

    public void setHeight( int height )
    {
        this.height = height;
    }

    public void setOrientation( int orientation )
    {
        this.orientation = orientation;
    }

    public void setDefaultScale( float scaleX, float scaleY )
    {
        defaultScaleX = scaleX;
        defaultScaleY = scaleY;
    }

    public void setDefaultPosition( float defaultPositionX, float defaultPositionY )
    {
        this.defaultPositionX = defaultPositionX;
        this.defaultPositionY = defaultPositionY;
    }

    public void clearFxList(){
        fxList.clear();
    }

    public void setNeedApplyFadeIn( boolean needApplyFadeIn )
    {
        this.needApplyFadeIn = needApplyFadeIn;
    }

    public void setNeedApplyFadeOut( boolean needApplyFadeOut )
    {
        this.needApplyFadeOut = needApplyFadeOut;
    }

    public void setReverse( boolean reverse )
    {
        isReverse = reverse;
    }

    public void setReverseSourcePath( String reverseSourcePath )
    {
        this.reverseSourcePath = reverseSourcePath;
    }

    public long getAnimationDurationMs()
    {
        return animationDurationMs;
    }

    public EffectWrapper getMaskEffect(){
        return this.maskEffect ;
    }

    public EffectWrapper getBlendingEffect(){
        return this.blendingEffect ;
    }

    public EffectWrapper getChromaKeyEffect() {
        return this.chromaKeyEffect ;
    }

    public EffectWrapper getColorAdj() {
        return this.colorAdj ;
    }

    public EffectWrapper getColorPreset() {
        return this.colorPreset ;
    }

    public Effect getEffectGraph()
    {
        // Rebuilds every keyframe parameter on each call, so the returned graph reflects the
        // current fields and picture-in-picture list.
        buildEffectParameters();
        return effectGraph;
    }

    public long getInTimeUs()
    {
        // Reads the field stored under the before-reverse key, the same one
        // setInTimeUsBeforeReverse writes; getOutTimeUs and setOutTimeUsBeforeReverse pair up the
        // same way.
        return inTimeUs2;
    }

    public float getOpacity()
    {
        return opacity;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public long getOutTimeUs()
    {
        return outTimeUs2;
    }

    public EffectWrapper getHue() {
        return hue;
    }

    public EffectWrapper getSharpness() {
        return sharpness;
    }

    public EffectWrapper getSkinSmoothEffect() {
        return skinSmoothEffect;
    }

    public EffectWrapper getWhiteBalance(){
        return whiteBalance;
    }

    @Override
    public CanvasSettings getCanvas()
    {
        return colorPattern;
    }

    public int getAnimationImageCount()
    {
        return animationImageList.size();
    }

    public EffectWrapper[] getFxArray()
    {
        // An array of exactly the list size is filled in place by toArray and returned.
        EffectWrapper[] fxArray = new EffectWrapper[fxList.size()];
        return fxList.toArray( fxArray );
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getAnimationImage( int index )
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getAnimationImageCount() - 1.
        return animationImageList.get( index );
    }

    public void setSplittedAfterReverse( boolean splittedAfterReverse )
    {
        isSplittedAfterReverse = splittedAfterReverse;
    }

    public void setTrimmedAfterReverse( boolean trimmedAfterReverse )
    {
        isTrimmedAfterReverse = trimmedAfterReverse;
    }

    public void setInTimeUsBeforeReverse( long inTimeUsBeforeReverse )
    {
        this.inTimeUs2 = inTimeUsBeforeReverse;
    }

    public void setOutTimeUsBeforeReverse( long outTimeUsBeforeReverse )
    {
        this.outTimeUs2 = outTimeUsBeforeReverse;
    }

    public void setOpacity( float opacity )
    {
        this.opacity = opacity;
    }

    public void setAnimationDurationMs( long animationDurationMs )
    {
        this.animationDurationMs = animationDurationMs;
    }

    public void setColorAdj( EffectWrapper colorAdj )
    {
        this.colorAdj = colorAdj;
    }

    public void setBlendingEffect( EffectWrapper blendingEffect )
    {
        this.blendingEffect = blendingEffect;
    }

    public void setChromaKeyEffect( EffectWrapper chromaKeyEffect )
    {
        this.chromaKeyEffect = chromaKeyEffect;
    }

    public void setColorPreset( EffectWrapper colorPreset )
    {
        this.colorPreset = colorPreset;
    }

    public void setHue( EffectWrapper hue )
    {
        this.hue = hue;
    }

    public void setSharpness( EffectWrapper sharpness )
    {
        this.sharpness = sharpness;
    }

    public void addFx( EffectWrapper fx )
    {
        fxList.add( fx );
    }

    public void addAnimationImage( String imageFile )
    {
        animationImageList.add( imageFile );
    }

    public boolean isNeedApplyFadeIn(){ return needApplyFadeIn; }
    public boolean isNeedApplyFadeOut(){ return needApplyFadeOut; }
    public boolean isReverse(){ return isReverse; }
    public boolean isSplittedAfterReverse(){ return isSplittedAfterReverse; }
    public boolean isTrimmedAfterReverse(){ return isTrimmedAfterReverse; }
    public String getReverseSourcePath(){ return reverseSourcePath; }

    public void buildEffectParameters()
    {
        ensureEffectGraph();

        // Keeps its constructed value for stickers, drawables, canvas clips and unknown types;
        // only pictures and videos get a measured ratio.
        FloatParam sourceAspectRatio = new FloatParam( 1.0f, 0f, 0f );
        if ( ( isPicture() || isVideo() ) && !isSticker() ) {
            float videoWidth  = getWidth();
            float videoHeight = getHeight();
            // Orientation 90 or 270 swaps the sides, e.g. 1920 x 1080 at 90 gives 1080 / 1920 =
            // 0.5625 instead of about 1.78.
            if ( getOrientation() == 90 || getOrientation() == 270 ) {
                videoWidth  = getHeight();
                videoHeight = getWidth();
            }

            sourceAspectRatio.setValue( videoWidth/videoHeight );
        }
        sourceAspectRatio.setName( "sourceAspectRatio" );
        effectGraph.addParameter( sourceAspectRatio );

        long durationUs = getDurationUs();
        ArrayList<ClipTransform> opacityList = new ArrayList<ClipTransform>();
        // Clips under 2,000,000 microseconds, and any drawable, get a single full-opacity
        // keyframe, so the fade flags have no effect on them.
        if ( durationUs < 2000000 || isDrawable() ) {
            ClipTransform t = new ClipTransform( 0f );
            t.setOpacity( 1.0f );
            opacityList.add( t );
        } else {
            final float transTimeUs = 500000;
            // The 500,000 microsecond ramp as a fraction of the clip, e.g. 5,000,000 gives 0.1 and
            // keyframes at 0, 0.1, 0.9 and 1.0; since shorter clips take the other branch this is
            // at most 0.25, so the middle keyframes never cross.
            float transPercentage = transTimeUs / durationUs;

            // first frame
            float firstKeyframePaddingPercentage  = 0.0f;
            float firstKeyframeOpacity = 1.0f;
            ClipTransform t = new ClipTransform( firstKeyframePaddingPercentage );
            // Starts from 0 only when a fade-in is requested, ramping to 1 at the second keyframe.
            t.setOpacity( isNeedApplyFadeIn() ? 0 : firstKeyframeOpacity );
            opacityList.add( t );

            // second frame
            float secondKeyframePaddingPercentage = transPercentage;
            float secondKeyframeOpacity = 1.0f;
            t = new ClipTransform( secondKeyframePaddingPercentage );
            t.setOpacity( secondKeyframeOpacity );
            opacityList.add( t );

            // third frame
            float thirdKeyframePaddingPercentage  = 1.0f - transPercentage;
            float thirdKeyframeOpacity = 1.0f;
            t = new ClipTransform( thirdKeyframePaddingPercentage );
            t.setOpacity( thirdKeyframeOpacity );
            opacityList.add( t );

            // last keyframe
            float lastKeyframePaddingPercentage   = 1.0f;
            float lastKeyframeOpacity  = 1.0f;
            t = new ClipTransform( lastKeyframePaddingPercentage );
            // Ends at 0 only when a fade-out is requested, ramping down from the third keyframe.
            t.setOpacity( isNeedApplyFadeOut() ? 0 : lastKeyframeOpacity );
            opacityList.add( t );
        }

        // An existing list is reused and cleared so repeated builds replace keyframes instead of
        // piling them up; position, scale and rotation below follow the same pattern.
        KeyframeListParam opacityListParam = (KeyframeListParam) effectGraph.getParameter("opacityList");
        if ( opacityListParam == null ) {
            opacityListParam = new KeyframeListParam();
            opacityListParam.setName( "opacityList" );
            effectGraph.addParameter( opacityListParam );
        } else {
            opacityListParam.clearKeyframes();
        }
        effectGraph.addParameter( opacityListParam );

        for ( ClipTransform t : opacityList ) {
            if ( ! t.hasOpacity() )
                continue;

            float kx = t.getPadding();
            // Each ramp value is scaled by the clip-wide opacity, e.g. opacity 0.8 turns the
            // plateau into 0.8 and a fade into a ramp between 0 and 0.8.
            float ky = t.getOpacity() * getOpacity();
            opacityListParam.addKeyframe( new FloatVector5(kx, ky) );
        }

        // Read through getPipList so at least the default keyframe exists; this one list drives
        // position, scale and rotation, and each loop skips entries that lack its property.
        List<ClipTransform> transform = getPipList();

        KeyframeListParam positionListParam = (KeyframeListParam) effectGraph.getParameter("positionList");
        if ( positionListParam == null ) {
            positionListParam = new KeyframeListParam();
            positionListParam.setName( "positionList" );
            effectGraph.addParameter( positionListParam );
        } else {
            positionListParam.clearKeyframes();
        }
        effectGraph.addParameter( positionListParam );
        for ( ClipTransform t : transform ) {
            if ( ! t.hasPosition() )
                continue;

            float kx = t.getPadding();
            float ky = t.getPositionX();
            float kz = t.getPositionY();
            // Each position keyframe is the vector (padding, x, y).
            positionListParam.addKeyframe( new FloatVector5(kx, ky, kz) );
        }

        KeyframeListParam scaleListParam = (KeyframeListParam) effectGraph.getParameter("scaleList");
        if ( scaleListParam == null ) {
            scaleListParam = new KeyframeListParam();
            scaleListParam.setName( "scaleList" );
            effectGraph.addParameter( scaleListParam );
        } else {
            scaleListParam.clearKeyframes();
        }
        effectGraph.addParameter( scaleListParam );
        for ( ClipTransform t : transform ) {
            if ( ! t.hasSize() )
                continue;

            float kx = t.getPadding();
            float ky = t.getWidth();
            float kz = t.getHeight();
            // Each scale keyframe is the vector (padding, width, height), where the seeded
            // keyframe carries the default scale as its size.
            scaleListParam.addKeyframe( new FloatVector5(kx, ky, kz) );
        }

        KeyframeListParam rotateListParam = (KeyframeListParam) effectGraph.getParameter("rotateList");
        if ( rotateListParam == null ) {
            rotateListParam = new KeyframeListParam();
            rotateListParam.setName( "rotateList" );
            effectGraph.addParameter( rotateListParam );
        } else {
            rotateListParam.clearKeyframes();
        }
        effectGraph.addParameter( rotateListParam );
        for ( ClipTransform t : transform ) {
            if ( ! t.hasRotation() )
                continue;

            float kx = t.getPadding();
            // The rotation is negated on its way into the graph, so a keyframe rotation of 30 is
            // stored as -30.
            float ky = -t.getRotation();
            rotateListParam.addKeyframe( new FloatVector5(kx, ky) );
        }
    }

    public ClipTransform getFirstPip()
    {
        // Index 0 is always present because getPipList fills an empty list first.
        return getPipList().get( 0 );
    }

    @Override
    public void setCanvas( CanvasSettings canvas )
    {
        colorPattern = canvas;
    }

    public void setFirstPip( ClipTransform t )
    {
        // Makes sure index 0 exists so set replaces the seeded keyframe instead of throwing; this
        // writes the backing list, not the unmodifiable view.
        ensurePipList();
        ensureEffectGraph();

        pipList.set( 0, t );
    }

    public MediaClip2( String filePath, String mimeType,
                       int width, int height, int orientation,
                       float defaultPositionX, float defaultPositionY,
                       float defaultScaleX, float defaultScaleY,
                       String sku )
    {
        setType(8);

        this.filePath = filePath;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.orientation = orientation;

        this.sku = sku;
        this.defaultScaleX = defaultScaleX;
        this.defaultScaleY = defaultScaleY;
        this.defaultPositionX = defaultPositionX;
        this.defaultPositionY = defaultPositionY;

        // Fade and reverse flags start cleared and the fx list empty, so addFx and getFxArray work
        // right after construction.
        needApplyFadeIn = false;
        needApplyFadeOut = false;

        isReverse = false;
        isTrimmedAfterReverse = false;
        isSplittedAfterReverse = false;

        fxList = new ArrayList<>();

        // Runs after the defaults are assigned because the seeded keyframe copies them; run
        // earlier, it would copy zeros.
        ensurePipList();
        ensureEffectGraph();
    }

    public MediaClip2( String filePath, String mimeType,
                       int width, int height, int orientation )
    {
        // Position and scale default to 0.5 on both axes and the SKU to null.
        this( filePath, mimeType, width, height, orientation, 0.5f, 0.5f, 0.5f, 0.5f, null );
    }

    public MediaClip2( String filePath, String mimeType,
                       int width, int height, int orientation,
                       boolean isUltraHDVideo)
    {
        this( filePath, mimeType, width, height, orientation );
        // Set after chaining because the longer constructors take no parameter for it.
        this.isUltraHDVideo = isUltraHDVideo;
    }

}
