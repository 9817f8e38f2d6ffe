/*
 * Renders an animated mask transition from an XML script asset, built from geometries whose mask
 * paths, position, scale, rotation and opacity change with progress. The call order is init, then
 * prepare, then drawRenderObj. init parses the script into a list of Geometry objects sorted by
 * Id, fits the script's theme space to the view, and creates a view-sized mask bitmap and GL
 * texture. prepare turns the clip time into m_fProgress each frame. drawRenderObj walks the
 * geometries: for each one it rasterizes a path into the mask bitmap with an Android Canvas,
 * uploads the bitmap to the mask texture, and draws one plane with the geometry's transform
 * uniforms.
 */
package com.torletro.cesar.glfxwrapper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.diagnostics.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glUseProgram;

/**
 * Geometry and EaseProc instances keep per-frame state, namely cached ease tables and durations,
 * so each instance of this class owns its own set.
 */
public class GeometryTransition2 extends GLRenderObject{
	/**
	 * Pixel aspect ratio parts read from the maskGeometries tag of the script.
	 */
	public	int	    m_nPARDenominator;
	public	int	    m_nPARNumerator;
	/**
	 * Size of the script's theme space. init uses it to fit geometry to the view, and
	 * drawRenderObj uses it to normalize translations for the shader.
	 */
	public	float   m_fThemeWidth;
	public	float   m_fThemeHeight;

	/**
	 * Written by prepare and read by drawRenderObj for every geometry in the same frame.
	 */
	public	float	m_fProgress;
	/**
	 * Kept sorted by ascending m_Id by parseScript. drawRenderObj uses a geometry's m_nMaskId as a
	 * position in this list, so that value must match the parent's place in the sorted order.
	 */
	public	List<Geometry>	mGeometryList;
	/**
	 * View width divided by view height, for example 1280/720 ≈ 1.778.
	 */
	public	float   m_fRatio;

	/**
	 * View-fit transform computed once in init. Geometry.draw applies it after each geometry's own
	 * scale, rotation and move.
	 */
	public	float				m_fGeometryOffsetX;
	public	float				m_fGeometryOffsetY;
	public	float				m_fGeometryScale;
	public	float				m_fGeometryRotate;

	/**
	 * One bitmap the size of the view, cleared and redrawn for each geometry pass, then uploaded
	 * into m_MaskTexture.
	 */
	public	Bitmap		m_MaskBitmap;
	public	Canvas		m_MaskCanvas;
	/**
	 * Stays 0 after init until prepare finds the percentage parameter. It is then computed once
	 * and copied into every geometry for ease timing.
	 */
	public	int	    m_nDuration;

	/**
	 * Codes matched to the Geometry "Type" attribute. Geometry.draw also returns them, so a drawn
	 * TYPE_PATH geometry returns the same 0 as one that drew nothing.
	 */
	public final int	TYPE_PATH	=	0;
	public final int	TYPE_SHAPE	=	1;
	public final int	TYPE_SOURCE	=	2;

	/**
	 * Array form so glGenTextures and glDeleteTextures can write into it. The value -1 means no
	 * texture exists, and release only deletes values above 0.
	 */
	public	int[] m_MaskTexture = new int[]{-1};

	/**
	 * Builds the single plane from the crop parameters. Every pass in drawRenderObj draws this
	 * plane as mGLShapeList.get(0).
	 */
	public GeometryTransition2(Map<String, Object> params) {
		super(params);
		mGeometryList = new ArrayList<Geometry>();

		Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
		builder.setBounds(
				mGLFX.getParameter("cropLeft"),
				mGLFX.getParameter("cropTop"),
				mGLFX.getParameter("cropWidth"),
				mGLFX.getParameter("cropHeight"));
		mGLShapeList.add(builder.build());
	}

	/**
	 * Pull-parses the asset at filepath. The maskGeometries tag sets the theme size and aspect
	 * values. Each Geometry tag is handed to a new Geometry, which itself consumes events up to
	 * that tag's end. Any exception goes up to init, which then skips the rest of its setup.
	 */
	private void parseScript(String filepath) throws IOException, XmlPullParserException {
		InputStream fileIn = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// The stream is opened inside the try so the finally block closes it even when parsing
			// fails.
			fileIn = mGLFX.getResources().getAssets().open(filepath);
			parser.setInput(fileIn, null);

			int event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT ) {
				switch( event ) {
					case XmlPullParser.START_DOCUMENT: {

					}
					break;

					case XmlPullParser.START_TAG: {
						String whichTag = parser.getName();
						// Attributes are matched by exact name. Unknown attributes are ignored,
						// and a malformed number throws NumberFormatException out of parseScript.
						if( whichTag.equals("maskGeometries") )	{
							for (int i = 0; i < parser.getAttributeCount(); ++i)	{
								String key = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								if( key.equals("Width") )
									m_fThemeWidth = Float.parseFloat(value);
								else if( key.equals("Height") )
									m_fThemeHeight = Float.parseFloat(value);
								else if( key.equals("PAR_Denominator") )
									m_nPARDenominator = Integer.parseInt(value);
								else if( key.equals("PAR_Numerator") )
									m_nPARNumerator	= Integer.parseInt(value);
							}
						} else if( whichTag.equals("Geometry") ) {
							// parse each geometry
							Geometry geometry = new Geometry( parser );

							// ordering
							boolean inserted = false;
							// Insertion sort on m_Id. The new geometry goes before the first one
							// with a larger Id, so equal Ids stay in file order. For Ids read as
							// 3, 1, 2 the list becomes [3], then [1,3], then [1,2,3].
							for (int i = 0; i < mGeometryList.size(); ++i) {
								Geometry tmp = mGeometryList.get(i);
								if (tmp.m_Id > geometry.m_Id) {
									mGeometryList.add(i, geometry);
									inserted = true;
									break;
								}
							}

							// No larger Id was found, including when the list is empty, so the
							// geometry belongs at the end.
							if (!inserted) {
								mGeometryList.add(geometry);
							}
						}
					}
					break;
				}

				// After a Geometry tag the parser sits on that tag's END_TAG, left there by
				// Geometry.parseData, so next() resumes with the following sibling.
				event = parser.next();
			}
		}
		finally {
			IoUtils.closeQuietly(fileIn);
		}
	}

	/**
	 * init appends this name to the effect's file path to locate the script asset.
	 */
	public String getScriptFileName()	{
		return	"";
	}

	/**
	 * Every list key must be present in params. A missing renderToFBO throws when unboxed, and a
	 * missing renderMode throws at the equals calls. The early return on mProgramObject == -1
	 * comes before any framebuffer or program state changes.
	 */
	@Override
	public void drawRenderObj(Map<String,Object> params) {
		// get iputs
		boolean drawUVInvert = (Boolean) params.get("renderToFBO");
		String[] oesNames = (String[]) params.get("oesNameList");
		int[] oesTextures = (int[]) params.get("oesTexIDList");
		String[] fboNames = (String[]) params.get("fboNameList");
		int[] fboTextures = (int[]) params.get("fboTexIDList");
		float[] pMatrix = (float[]) params.get("projectionMatrix");
		float[] vMatrix = (float[]) params.get("viewMatrix");
		String renderMode = (String) params.get("renderMode");

		//render
		if (mProgramObject == -1)
			return;

		// In FBO mode the target is cleared to opaque black, so any area that no geometry covers
		// stays black. In screen mode nothing is cleared, and any other mode string binds no
		// framebuffer.
		if(renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
			bindFrameBuffer(mOutFBObj, mOutFBTexID);
			glClearColor(0f, 0f, 0f, 1.0f);
			glClear(GL_COLOR_BUFFER_BIT);
		} else if(renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
			bindPrimaryFramebuffer();
			GLRenderThread.checkGlError("glBindFramebuffer:0");
		}
		GLRenderThread.setActiveCount(0);
		// Set the pram program
		glUseProgram(mProgramObject);
		GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

		// bind parameters
		for (UniformTextureBinding key : mHandlerMap.keySet()) {
			key.bindToProgram(mProgramObject);
			GLRenderThread.checkGlError("Handler doWork");
		}

		// A location of -1 from a missing uniform is silently ignored by glUniform calls, so a
		// shader may omit any of these.
		int pm = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(pm, 1, false, pMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		int vm = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
		GLRenderThread.checkGlError("glGetUniformLocation");
		GLES20.glUniformMatrix4fv(vm, 1, false, vMatrix, 0);
		GLRenderThread.checkGlError("glUniformMatrix4fv");

		// Uniform locations are looked up once per frame and reused by every pass. u_ViewRatio is
		// set here once because it is the same for all geometries.
		int typeHandle = GLES20.glGetUniformLocation( mProgramObject, "u_Type" );
		int scaleXHandle = GLES20.glGetUniformLocation( mProgramObject, "u_ScaleX" );
		int scaleYHandle = GLES20.glGetUniformLocation( mProgramObject, "u_ScaleY" );
		int transXHandle = GLES20.glGetUniformLocation( mProgramObject, "u_TransX" );
		int transYHandle = GLES20.glGetUniformLocation( mProgramObject, "u_TransY" );
		int rotateHandle = GLES20.glGetUniformLocation( mProgramObject, "u_Rotate" );
		int alphaHandle = GLES20.glGetUniformLocation( mProgramObject, "u_TxOpacity" );
		int ratioHandle = GLES20.glGetUniformLocation( mProgramObject, "u_ViewRatio" );
		GLES20.glUniform1f( ratioHandle, m_fRatio );

		// The shape with small ID should be above others
		// Therefore, we assume that all shapes are ordered by ID
		// and render object from bottom to top
		for( int i=mGeometryList.size()-1; i>=0; --i )
		{
			// Geometries of TYPE_PATH reach the default branch and are never drawn directly. They
			// can still supply the mask shape and parent transform for a TYPE_SOURCE geometry
			// through m_nMaskId.
			Geometry geo = mGeometryList.get(i);
			int	type = geo.m_Type;

			switch( type )
			{
			// Source pass. The referenced geometry's filled path becomes the mask, and the input
			// textures are drawn through it using this geometry's own transform.
			case TYPE_SOURCE:
				// draw the parent geometry into the mask
				m_MaskCanvas.drawColor( Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR );
				mGeometryList.get(geo.m_nMaskId).draw( m_fProgress, m_MaskCanvas, m_fGeometryOffsetX, m_fGeometryOffsetY, m_fGeometryScale, m_fGeometryRotate );
				GLES20.glUniform1i( typeHandle, geo.m_nSourceType );

				// The bitmap changes for every geometry, so it is uploaded again before each draw
				// rather than once per frame.
				glBindTexture( GL_TEXTURE_2D, m_MaskTexture[0] );
				GLUtils.texImage2D( GL_TEXTURE_2D, 0, m_MaskBitmap, 0 );

				GLRenderThread.setActiveCount(0);
				// The mask is attached first, then OES and FBO inputs in array order. Each loop
				// stops at the shorter of its name and id arrays.
				attach2DTex(mProgramObject, "u_textureMask", m_MaskTexture[0]);
				for (int iIndex = 0; iIndex < oesNames.length && iIndex < oesTextures.length; ++iIndex) {
					attachOESTex(mProgramObject, oesNames[iIndex], oesTextures[iIndex]);
				}
				for (int iIndex = 0; iIndex < fboNames.length && iIndex < fboTextures.length; ++iIndex) {
					attach2DTex(mProgramObject, fboNames[iIndex], fboTextures[iIndex]);
				}

				// With a parent, its transform, computed without a grandparent, is folded into
				// this geometry's own, as described in queryTransform.
				float[] matrix;
				if( geo.m_bHasParent )
					matrix = geo.queryTransform( m_fProgress, mGeometryList.get(geo.m_nMaskId).queryTransform( m_fProgress, null ) );
				else
					matrix = geo.queryTransform( m_fProgress, null );

				// The matrix layout is [scaleX, scaleY, rotation in degrees, moveX, moveY, alpha].
				// Rotation is sent in radians. Moves are divided by the theme size with Y negated,
				// so a move of (192, 108) in a 1920x1080 theme becomes (0.1, -0.1).
				GLES20.glUniform1f( scaleXHandle, matrix[0] );
				GLES20.glUniform1f( scaleYHandle, matrix[1] );
				GLES20.glUniform1f( rotateHandle, matrix[2] * (float) (Math.PI / 180.0) );
				GLES20.glUniform1f( transXHandle, matrix[3] / m_fThemeWidth );
				GLES20.glUniform1f( transYHandle, matrix[4] / -m_fThemeHeight );
				GLES20.glUniform1f( alphaHandle, matrix[5] );

				mGLShapeList.get(0).drawWithMatrix( mProgramObject, drawUVInvert );
				break;

			// Shape pass. The geometry's colored path is drawn into the mask with its transform
			// already applied on the canvas, so only the type and mask texture are set before
			// drawing.
			case TYPE_SHAPE:
				// draw shape
				m_MaskCanvas.drawColor( Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR );
				geo.draw( m_fProgress, m_MaskCanvas, m_fGeometryOffsetX, m_fGeometryOffsetY, m_fGeometryScale, m_fGeometryRotate );
				GLES20.glUniform1i( typeHandle, 2 );

				glBindTexture( GL_TEXTURE_2D, m_MaskTexture[0] );
				GLUtils.texImage2D( GL_TEXTURE_2D, 0, m_MaskBitmap, 0 );
				GLRenderThread.setActiveCount(0);

				attach2DTex(mProgramObject, "u_textureMask", m_MaskTexture[0]);
				mGLShapeList.get(0).drawWithMatrix( mProgramObject, drawUVInvert );
				break;
			default:
				break;
			}
		}
	}

	/**
	 * super.init runs first because the ratio and the fit below read mViewWidth and mViewHeight.
	 * m_nDuration is reset so that the next prepare recomputes it.
	 */
	@Override
	public void init( Map<String, Object> params )
	{
		super.init( params );

		m_fRatio = (float)mViewWidth / mViewHeight;
		m_nDuration = 0;

		try	{
			// Any parse failure ends init here. The fit values, mask bitmap, canvas and texture
			// are then left as they were.
			parseScript( mGLFX.getFilePath() + "/" + getScriptFileName() );
		} catch(Exception e) {
			return;
		}

		// Landscape view: theme height maps to view height, and offsetX, in theme units, centers
		// the theme horizontally. For a 1920x1080 theme on a 1440x1080 view, scale = 1 and offsetX
		// = -0.5*(1920-1080*1.333) = -240.
		if( mViewWidth >= mViewHeight )	{
			m_fGeometryScale	=	(float)mViewHeight / m_fThemeHeight;
			m_fGeometryOffsetX	=	-0.5f*(m_fThemeWidth - m_fThemeHeight * m_fRatio);
			m_fGeometryOffsetY	=	0.0f;
			m_fGeometryRotate	=	0.0f;
		} else {
			// Portrait view: Geometry.draw scales the theme so its height fills the view width,
			// shifts Y by -viewWidth, then rotates 90°. For a 1080-high theme on a 720x1280 view,
			// theme y=1080 maps to 720-720=0, which becomes x=0, and y=0 maps to -720, which
			// becomes x=720.
			m_fGeometryScale	=	(float)mViewWidth / m_fThemeHeight;
			m_fGeometryOffsetX	=	-0.5f*(m_fThemeWidth - m_fThemeHeight / m_fRatio);
			m_fGeometryOffsetY	=	(float)-mViewWidth;
			m_fGeometryRotate	=	90.0f;
		}

		// ARGB_8888 keeps the alpha channel, which carries each geometry's opacity and
		// anti-aliased edges into the mask texture.
		m_MaskBitmap = Bitmap.createBitmap( mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888 );
		m_MaskCanvas	=	new Canvas( m_MaskBitmap );
		GLES20.glGenTextures( 1, m_MaskTexture, 0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_MaskTexture[0] );

		// Clamped wrapping and nearest filtering with no mipmaps. The first texImage2D call
		// allocates texture storage that matches the bitmap.
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
		GLUtils.texImage2D( GL_TEXTURE_2D, 0, m_MaskBitmap, 0 );
	}

	/**
	 * Maps clip time into progress. Example: startTime 0, endTime 2,000,000, timeUs 500,000 and
	 * progress range 0..1 gives 0.25. If endTime equals startTime the float division gives NaN or
	 * Infinity.
	 */
	@Override
	public void prepare(Map<String, Object> params) {
		super.prepare( params );

		long startTime = (Long)params.get("startTime");
		long endTime = (Long)params.get("endTime");
		long timeUs = (Long)params.get("timeUs");
		float startPercent = (Float)params.get("progressStart");
		float endPercent = (Float)params.get("progressEnd");

		long Duaration = (endTime-startTime);
		m_fProgress = (float)(timeUs-startTime)/(float)(Duaration);
		m_fProgress = m_fProgress*(endPercent-startPercent)+startPercent;

		// When this parameter exists, progress is remapped as range*p + offset, for example range
		// 0.5 and offset 0.25 turn 0.25 into 0.375.
		FloatParam geoPercent = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
		if (geoPercent != null) {
			float p = m_fProgress;
			p = geoPercent.getRange()*p+geoPercent.getOffset();
			m_fProgress = p;

			// Runs only on the first prepare after init. The clip duration divided by the range
			// gives the duration of the whole keyframe span; 2,000,000 with range 0.5 becomes
			// 4,000,000. Without the parameter, every geometry keeps m_nDuration = 0.
			if( m_nDuration == 0 ) {
				m_nDuration = (int)Duaration;
				m_nDuration = (int) (m_nDuration / geoPercent.getRange());
				for( int i=0; i< mGeometryList.size(); ++i )
					mGeometryList.get(i).m_nDuration = m_nDuration;
			}
		}
	}

	@Override
	public void release() {
		super.release();

		// The reset to -1 makes a second release call skip the delete.
		if( m_MaskTexture[0] > 0 ) {
			GLES20.glDeleteTextures(1, m_MaskTexture, 0);
			m_MaskTexture[0] = -1;
		}
	}

	/**
	 * One opacity keyframe at fProgress. The ease values shape the Bezier curve toward or away
	 * from the neighboring keyframe when either keyframe has bEase set.
	 */
	class Opacity
	{
		public float	fProgress;
		public float	fOpacity;
		public float			fInEaseInfluence;	// in ease influence
		public float			fInEaseSpeed;		// in ease speed
		public float			fOutEaseInfluence;	// out ease influence
		public float			fOutEaseSpeed;		// out ease speed
		public boolean	bEase;
	}

	/**
	 * One rotation keyframe in degrees. The value goes to Matrix.postRotate as is, and
	 * drawRenderObj converts it to radians for the shader.
	 */
	class Rotation
	{
		public float	fProgress;
		public float	fRotation;
		public float			fInEaseInfluence;		// in ease influence
		public float			fInEaseSpeed;			// in ease speed
		public float			fOutEaseInfluence;	// out ease influence
		public float			fOutEaseSpeed;		// out ease speed
		public boolean	bEase;
	}

	/**
	 * One scale keyframe with independent X and Y values and ease settings. Each axis gets its own
	 * EaseProc.
	 */
	class Scale
	{
		public float	fProgress;
		public float	fScaleX;
		public float	fScaleY;
		public float			fInEaseInfluenceX;	// in ease influence x
		public float			fInEaseInfluenceY;	// in ease influence y
		public float			fInEaseSpeedX;		// in ease speed x
		public float			fInEaseSpeedY;		// in ease speed y
		public float			fOutEaseInfluenceX;	// out ease influence x
		public float			fOutEaseInfluenceY;	// out ease influence y
		public float			fOutEaseSpeedX;		// out ease speed x
		public float			fOutEaseSpeedY;		// out ease speed y
		public boolean			bEase;
	}

	/**
	 * One position keyframe in theme coordinates. Control1 is the incoming handle and Control2 the
	 * outgoing handle. bSeperate, read on the earlier keyframe of a pair, switches between a
	 * spatial Bezier path and per-axis ease curves.
	 */
	class Translation
	{
		public float	fProgress;
		public float	fTranslationX;
		public float	fTranslationY;
		public float	fControl1X;
		public float	fControl1Y;
		public float	fControl2X;
		public float	fControl2Y;
		public float			fInEaseInfluenceX;	// in ease influence x
		public float			fInEaseInfluenceY;	// in ease influence y
		public float			fInEaseSpeedX;		// in ease speed x
		public float			fInEaseSpeedY;		// in ease speed y
		public float			fOutEaseInfluenceX;	// out ease influence x
		public float			fOutEaseInfluenceY;	// out ease influence y
		public float			fOutEaseSpeedX;		// out ease speed x
		public float			fOutEaseSpeedY;		// out ease speed y
		public boolean			bSeperate;
	}

	/**
	 * One mask keyframe: a start point followed by a chain of cubic segments. nMode 1 puts it in
	 * the additive list, and any other value puts it in the subtracted list.
	 */
	class Mask
	{
		public float	fProgress;
		public int		nMode;

		public float    fBeginX;
		public float	fBeginY;

		public List<Shape>	mShapeList;

		public Path	m_MaskPath;
		public Mask(){
			m_MaskPath	=	null;
			mShapeList = new ArrayList<Shape>();
		}

		public void addShape( Shape shape ) {
			mShapeList.add( shape );
		}

		/**
		 * The path is built on first use and cached. Shapes added after the first getPath call are
		 * therefore not included. EVEN_ODD fill makes regions covered an even number of times
		 * empty.
		 */
		public Path getPath()
		{
			if( m_MaskPath == null )
			{
				m_MaskPath	=	new Path();
				m_MaskPath.reset();
				m_MaskPath.setFillType( Path.FillType.EVEN_ODD );
				// On the fresh, empty path, setLastPoint places the start point that the first
				// cubicTo continues from.
				m_MaskPath.setLastPoint(	fBeginX,
						fBeginY );

				for( int i=0; i< mShapeList.size(); ++i )
				{
					Shape shape = mShapeList.get( i );
					m_MaskPath.cubicTo( shape.fControl1X,
							shape.fControl1Y,
							shape.fControl2X,
							shape.fControl2Y,
							shape.fEndPointX,
							shape.fEndPointY );

				}
				m_MaskPath.close();
			}

			return m_MaskPath;
		}

		public Shape getShape( int index )	{
			return mShapeList.get( index );
		}

		public int getShapeCount()	{
			return mShapeList.size();
		}
	}

	/**
	 * One cubic segment. It starts at the previous segment's end point, or at the mask's begin
	 * point for the first segment.
	 */
	class Shape {
		public float	fControl1X;
		public float	fControl1Y;
		public float	fControl2X;
		public float	fControl2Y;
		public float	fEndPointX;
		public float	fEndPointY;
	}

	class Position
	{
		public float	fPositionX;
		public float	fPositionY;

		public Position( float x, float y )
		{
			fPositionX	=	x;
			fPositionY	=	y;
		}
	}

	/**
	 * A sample of an ease curve. m_fProgress holds the curve parameter t at which X and Y were
	 * evaluated.
	 */
	class BezierPoint
	{
		public float	m_fX;
		public float	m_fY;
		public float	m_fProgress;

		public BezierPoint(){}

		public void set(float x,float y,float progress)
		{
			m_fX = x;
			m_fY = y;

			m_fProgress = progress;
		}

		public BezierPoint(float x,float y,float progress)
		{
			m_fX = x;
			m_fY = y;

			m_fProgress = progress;
		}

	}

	/**
	 * Caches a table of samples along one cubic curve so that Y can be found for a given X. A
	 * table is rebuilt only when the period index changes, so each animated channel of a geometry
	 * needs its own instance.
	 */
	class EaseProc {
		public BezierPoint[]	mPoint;
		public List<BezierPoint>	mBezierPointList;
		public int				m_nSteps;
		public int				m_nCurPeriod;
		/**
		 * Evaluates the cubic Bernstein form at alpha. At 0.5 the weights are 0.125, 0.375, 0.375,
		 * 0.125. When both handles sit on their end points, a straight linear blend is used, which
		 * gives constant speed along the segment.
		 */
		public BezierPoint CubicBezierInterpolate(float alpha)
		{
			BezierPoint retPt = new BezierPoint();

			retPt.m_fProgress = alpha;

			if(mPoint[0].m_fX == mPoint[1].m_fX && mPoint[0].m_fY == mPoint[1].m_fY &&
					mPoint[3].m_fX == mPoint[2].m_fX && mPoint[3].m_fY == mPoint[2].m_fY)// line
			{
				retPt.m_fX = ((1-alpha)*mPoint[0].m_fX + alpha*mPoint[3].m_fX);
				retPt.m_fY = ((1-alpha)*mPoint[0].m_fY + alpha*mPoint[3].m_fY);
			}
			else
			{
				retPt.m_fX = ((1-alpha)*(1-alpha)*(1-alpha)*mPoint[0].m_fX) +
						(3*(1-alpha)*(1-alpha)*alpha*mPoint[1].m_fX) +
						(3*(1-alpha)*alpha*alpha*mPoint[2].m_fX) +
						(alpha*alpha*alpha*mPoint[3].m_fX);
				retPt.m_fY = ((1-alpha)*(1-alpha)*(1-alpha)*mPoint[0].m_fY) +
						(3*(1-alpha)*(1-alpha)*alpha*mPoint[1].m_fY) +
						(3*(1-alpha)*alpha*alpha*mPoint[2].m_fY) +
						(alpha*alpha*alpha*mPoint[3].m_fY);
			}

			return retPt;
		}

		/**
		 * Lets callers skip rebuilding control points when the keyframe pair, identified by its
		 * index, has not changed.
		 */
		public boolean checkPeriod( int i )	{
			return i == m_nCurPeriod ? true : false;
		}

		public EaseProc()
		{
			mBezierPointList =	new ArrayList<BezierPoint>();
			m_nCurPeriod = -1;
		}

		/**
		 * The same period index returns at once, even if different points are passed. nSteps is
		 * clamped to at least 1, so the table always has at least two samples.
		 */
		public void setControlPoint(int period, int nSteps,BezierPoint[] pBezierPoint)
		{
			if(period == m_nCurPeriod )	// already set the control point
				return;

			m_nCurPeriod = period;
			m_nSteps = Math.max(nSteps, 1);
			mPoint = pBezierPoint;

			mBezierPointList.clear();
			float t = 0.0f;

			// Samples t = 0, 1/n, ..., 1. For n = 4 these are five points at t = 0, 0.25, 0.5,
			// 0.75 and 1.
			for(int i=0;i<=m_nSteps;++i)
			{
				t = (float)i / m_nSteps;
				mBezierPointList.add( CubicBezierInterpolate(t) );
			}
		}

		/**
		 * Requires a prior setControlPoint, since an empty table makes get(0) throw. X below or
		 * above the table range returns the end Y values. A NaN input fails every comparison and
		 * returns 0.
		 */
		public float getInterpolatedBezierPoint( float x )	{
			int numPoints = mBezierPointList.size();
			BezierPoint bezierPoint = mBezierPointList.get(0);
			if(x <= bezierPoint.m_fX)
				return bezierPoint.m_fY;

			bezierPoint = mBezierPointList.get(numPoints-1);
			if( x >= bezierPoint.m_fX )
				return bezierPoint.m_fY;

			// Index 0 can never satisfy x < m_fX here because of the check above, so i-1 is always
			// a valid index.
			for(int i=0;i<numPoints;++i)
			{
				bezierPoint = mBezierPointList.get(i);
				if( x == bezierPoint.m_fX )	{
					return bezierPoint.m_fY;
				} else if( x < bezierPoint.m_fX ) {
					BezierPoint preBezierPoint = mBezierPointList.get(i-1);
					float time_x = bezierPoint.m_fX - preBezierPoint.m_fX;

					// map x back to the curve parameter, then evaluate y on the curve
					float t = preBezierPoint.m_fProgress + (bezierPoint.m_fProgress - preBezierPoint.m_fProgress) * (x - preBezierPoint.m_fX) / time_x;
					// Y comes from the exact curve at the estimated t, not from blending table Y
					// values. For example, table X values 0.4 at t=0.5 and 0.55 at t=0.6 give t =
					// 0.55 for x = 0.475.
					float y = ((1-t)*(1-t)*(1-t)*mPoint[0].m_fY) +
							(3*(1-t)*(1-t)*t*mPoint[1].m_fY) +
							(3*(1-t)*t*t*mPoint[2].m_fY) +
							(t*t*t*mPoint[3].m_fY);

					return y;
				}
			}
			return 0;
		}
	}


	/**
	 * One animated element of the script, holding its keyframe lists, fill color, role (Type),
	 * optional parent index and the ease caches used by queryTransform.
	 */
	class Geometry {
		public int	m_Id;
		public int	m_Type;
		public float	m_fCenterX;
		public float	m_fCenterY;

		/**
		 * Stored as 0..255. Alpha defaults to 255 when the script gives none.
		 */
		public int	m_nColorR;
		public int	m_nColorG;
		public int	m_nColorB;
		public int	m_nColorA;

		public int	m_nSourceType;

		public int	m_nMaskId;
		public boolean	m_bHasParent;

		public List<Mask>		mMaskList1;
		public List<Mask>		mMaskList2;

		public List<Translation> 	mTranslationList;
		public List<Scale> 		mScaleList;
		public List<Rotation> 		mRotationList;
		public List<Opacity> 		mOpacityList;
		public int					m_nDuration;

		public EaseProc		mBezierProcTranslateX;
		public EaseProc		mBezierProcTranslateY;
		public EaseProc		mBezierProcScaleX;
		public EaseProc		mBezierProcScaleY;
		public EaseProc		mBezierProcOpacity;
		public EaseProc		mBezierProcRotation;

		/**
		 * Parse errors are swallowed, so the geometry keeps whatever it parsed before the failure
		 * and the outer parser continues from wherever it stopped.
		 */
		public Geometry( XmlPullParser parser )
		{
			mMaskList1 = new ArrayList<Mask>();
			mMaskList2 = new ArrayList<Mask>();

			mTranslationList = new ArrayList<Translation>();
			mScaleList = new ArrayList<Scale>();
			mRotationList = new ArrayList<Rotation>();
			mOpacityList = new ArrayList<Opacity>();

			mBezierProcTranslateX = new EaseProc();
			mBezierProcTranslateY = new EaseProc();
			mBezierProcScaleX = new EaseProc();
			mBezierProcScaleY = new EaseProc();
			mBezierProcOpacity = new EaseProc();
			mBezierProcRotation = new EaseProc();

			try{
				parseData( parser );
			} catch (Exception e){
			}
		}


		/**
		 * Expects the parser on the Geometry start tag. It reads that tag's attributes, then each
		 * KeyFrame by Type, and returns on the Geometry end tag, leaving the parser there.
		 */
		private void parseData( XmlPullParser parser ) throws IOException, XmlPullParserException
		{
			m_nColorR	=	0;
			m_nColorG	=	0;
			m_nColorB	=	0;
			m_nColorA	=	255;

			int event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT )
			{
				switch( event )
				{
					case XmlPullParser.START_TAG: {
						String whichTag = parser.getName();

						if( whichTag.equals("Geometry") ) {
							for (int i = 0; i < parser.getAttributeCount(); ++i) {
								String key = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								// Color attributes are 0..1 fractions, scaled and truncated: 0.5
								// becomes 127, 1.0 becomes 255.
								if (key.equals("CenterX"))
									m_fCenterX = Float.parseFloat(value);
								else if (key.equals("CenterY"))
									m_fCenterY = Float.parseFloat(value);
								else if (key.equals("ColorR"))
									m_nColorR = (int) (Float.parseFloat(value) * 255.0f);
								else if (key.equals("ColorG"))
									m_nColorG = (int) (Float.parseFloat(value) * 255.0f);
								else if (key.equals("ColorB"))
									m_nColorB = (int) (Float.parseFloat(value) * 255.0f);
								else if (key.equals("ColorA"))
									m_nColorA = (int) (Float.parseFloat(value) * 255.0f);
								else if (key.equals("Type")) {
									if (value.equals("Path"))
										m_Type = TYPE_PATH;
									else if (value.equals("Shape"))
										m_Type = TYPE_SHAPE;
									else if (value.equals("Source"))
										m_Type = TYPE_SOURCE;
								} else if (key.equals("Id"))
									m_Id = Integer.parseInt(value);
								else if (key.equals("SourceType"))
									m_nSourceType = Integer.parseInt(value);
								else if (key.equals("MaskId"))
									m_nMaskId = Integer.parseInt(value);
								else if (key.equals("hasParent"))
									m_bHasParent = Boolean.parseBoolean(value);
							}
						} else if( whichTag.equals("KeyFrame") ) {
							// Only the Type attribute selects the keyframe kind, and the loop
							// stops after it. The helpers read the other attributes themselves.
							// Keyframes stay in file order, and interpolation assumes ascending
							// fProgress.
							for (int i = 0; i < parser.getAttributeCount(); ++i) {
								String key = parser.getAttributeName(i);
								if (key.equals("Type")) {
									String value = parser.getAttributeValue(i);
									if (value.equals("Mask")) {
										// parseMask consumes events through the KeyFrame end tag.
										// The other keyframe kinds have only their attributes
										// read, and their end tags fall through the loop below.
										Mask mask = parseMask(parser);

										if (mask.nMode == 1) {
											mMaskList1.add(mask);
										} else {
											mMaskList2.add(mask);
										}
									}
									else if (value.equals("Translation")) {
										mTranslationList.add(parseTranslation(parser));
									}
									else if ( value.equals("Scale") )	{
										mScaleList.add( parseScale( parser ) );
									} else if ( value.equals("Rotation") ) {
										mRotationList.add(parseRotation(parser));
									} else if ( value.equals("Opacity") ) {
										mOpacityList.add(parseOpacity(parser));
									}

									break;
								}
							}
						}
					}
					break;

					case XmlPullParser.END_TAG: {
						String whichTag = parser.getName();
						if( whichTag.equals("Geometry") ) {
							return;
						}
					}
					break;
				}

				event = parser.next();
			}
		}

		/**
		 * Reads fProgress, then walks events until the KeyFrame end tag. A missing ShapeGroup
		 * leaves nMode at 0, which puts the mask in the subtracted list.
		 */
		private Mask parseMask( XmlPullParser parser ) throws IOException, XmlPullParserException {

			Mask mask = new Mask();

			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if (key.equals("fProgress")) {
					mask.fProgress = Float.parseFloat(value);
					break;
				}
			}

			int event = parser.next();

			while( event != XmlPullParser.END_DOCUMENT )
			{
				switch( event )
				{
					case XmlPullParser.START_TAG: {
						String whichTag = parser.getName();

						if( whichTag.equals("ShapeGroup") ) {
							for (int i = 0; i < parser.getAttributeCount(); ++i) {
								String key = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								if (key.equals("maskMode")) {
									mask.nMode = Integer.parseInt(value);
									break;
								}
							}
						} else if( whichTag.equals("Shape") ) {
							for (int i = 0; i < parser.getAttributeCount(); ++i) {
								String key = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								if (key.equals("Type")) {
									if (value.equals("Point")) {
										// All attributes are scanned again because PointX and
										// PointY can appear before or after Type.
										for (int j = 0; j < parser.getAttributeCount(); ++j) {
											String subkey = parser.getAttributeName(j);
											String subvalue = parser.getAttributeValue(j);
											if (subkey.equals("PointX"))	{
												mask.fBeginX = Float.parseFloat(subvalue);
											} else if (subkey.equals("PointY")) {
												mask.fBeginY = Float.parseFloat(subvalue);
											}
										}
									} else if( value.equals("Bezier") ) {
										Shape shape = new Shape();

										for (int j = 0; j < parser.getAttributeCount(); ++j) {
											String subkey = parser.getAttributeName(j);
											String subvalue = parser.getAttributeValue(j);
											if (subkey.equals("CtrlPoint1X"))
												shape.fControl1X = Float.parseFloat(subvalue);
											else if (subkey.equals("CtrlPoint1Y"))
												shape.fControl1Y = Float.parseFloat(subvalue);
											else if (subkey.equals("CtrlPoint2X"))
												shape.fControl2X = Float.parseFloat(subvalue);
											else if (subkey.equals("CtrlPoint2Y"))
												shape.fControl2Y = Float.parseFloat(subvalue);
											else if (subkey.equals("EndPointX"))
												shape.fEndPointX = Float.parseFloat(subvalue);
											else if (subkey.equals("EndPointY"))
												shape.fEndPointY = Float.parseFloat(subvalue);
										}

										mask.addShape( shape );
									}

									break;
								}
							}
						}
					}
					break;

					case XmlPullParser.END_TAG: {
						String whichTag = parser.getName();
						if( whichTag.equals("KeyFrame") ) {
							return mask;
						}
					}
					break;
				}

				event = parser.next();
			}

			return mask;
		}

		/**
		 * Attributes not listed keep Java's default 0 or false, and a malformed number throws
		 * NumberFormatException.
		 */
		private Translation parseTranslation(XmlPullParser parser)	{
			Translation translation = new Translation();
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if( key.equals("fProgress") )
					translation.fProgress = Float.parseFloat(value);
				else if( key.equals("fTranslationX") )
					translation.fTranslationX = Float.parseFloat(value);
				else if( key.equals("fTranslationY") )
					translation.fTranslationY = Float.parseFloat(value);
				else if( key.equals("fCtrlPoint1X") )
					translation.fControl1X = Float.parseFloat(value);
				else if( key.equals("fCtrlPoint1Y") )
					translation.fControl1Y = Float.parseFloat(value);
				else if( key.equals("fCtrlPoint2X") )
					translation.fControl2X = Float.parseFloat(value);
				else if( key.equals("fCtrlPoint2Y") )
					translation.fControl2Y = Float.parseFloat(value);
				else if( key.equals("fInEaseInfluenceX") )
					translation.fInEaseInfluenceX = Float.parseFloat(value);
				else if( key.equals("fInEaseInfluenceY") )
					translation.fInEaseInfluenceY = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeedX") )
					translation.fInEaseSpeedX = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeedY") )
					translation.fInEaseSpeedY = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluenceX") )
					translation.fOutEaseInfluenceX = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluenceY") )
					translation.fOutEaseInfluenceY = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeedX") )
					translation.fOutEaseSpeedX = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeedY") )
					translation.fOutEaseSpeedY = Float.parseFloat(value);
				else if( key.equals("Seperate") )
					translation.bSeperate = Boolean.parseBoolean( value );
			}
			return translation;
		}

		private Scale parseScale( XmlPullParser parser ){
			Scale scale = new Scale();
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if( key.equals("fProgress") )
					scale.fProgress = Float.parseFloat(value);
				else if( key.equals("fScaleX") )
					scale.fScaleX = Float.parseFloat(value);
				else if( key.equals("fScaleY") )
					scale.fScaleY = Float.parseFloat(value);
				else if( key.equals("fInEaseInfluenceX") )
					scale.fInEaseInfluenceX = Float.parseFloat(value);
				else if( key.equals("fInEaseInfluenceY") )
					scale.fInEaseInfluenceY = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeedX") )
					scale.fInEaseSpeedX = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeedY") )
					scale.fInEaseSpeedY = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluenceX") )
					scale.fOutEaseInfluenceX = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluenceY") )
					scale.fOutEaseInfluenceY = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeedX") )
					scale.fOutEaseSpeedX = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeedY") )
					scale.fOutEaseSpeedY = Float.parseFloat(value);
				else if( key.equals("bEase") )
					scale.bEase = Boolean.parseBoolean( value );
			}
			return scale;
		}

		private Rotation parseRotation( XmlPullParser parser )	{
			Rotation rotation = new Rotation();
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if( key.equals("fProgress") )
					rotation.fProgress = Float.parseFloat(value);
				else if( key.equals("fRotate") )
					rotation.fRotation = Float.parseFloat( value );
				else if( key.equals("fInEaseInfluence") )
					rotation.fInEaseInfluence = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeed") )
					rotation.fInEaseSpeed = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluence") )
					rotation.fOutEaseInfluence = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeed") )
					rotation.fOutEaseSpeed = Float.parseFloat(value);
				else if( key.equals("bEase") )
					rotation.bEase = Boolean.parseBoolean( value );
			}
			return rotation;
		}

		private Opacity parseOpacity( XmlPullParser parser )	{
			Opacity opacity = new Opacity();
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if( key.equals("fProgress") )
					opacity.fProgress = Float.parseFloat(value);
				else if( key.equals("fOpacity") )
					opacity.fOpacity = Float.parseFloat( value );
				else if( key.equals("fInEaseInfluence") )
					opacity.fInEaseInfluence = Float.parseFloat(value);
				else if( key.equals("fInEaseSpeed") )
					opacity.fInEaseSpeed = Float.parseFloat(value);
				else if( key.equals("fOutEaseInfluence") )
					opacity.fOutEaseInfluence = Float.parseFloat(value);
				else if( key.equals("fOutEaseSpeed") )
					opacity.fOutEaseSpeed = Float.parseFloat(value);
				else if( key.equals("bEase") )
					opacity.bEase = Boolean.parseBoolean( value );
			}
			return opacity;
		}

		/**
		 * The spatial path used for translation when bSeperate is false. It runs from one keyframe
		 * position through both handles to the next.
		 */
		private Position CubicBezierCurve( float alpha,
										   float x0, float y0,
										   float x1, float y1,
										   float x2, float y2,
										   float x3, float y3)
		{
			Position retPos = new Position( 0.0f, 0.0f );

			retPos.fPositionX = ((1-alpha)*(1-alpha)*(1-alpha)*x0) +
							((1-alpha)*(1-alpha)*3*alpha*x1) +
							((1-alpha)*3*(alpha*alpha)*x2) +
							(alpha*alpha*alpha*x3);

			retPos.fPositionY = ((1-alpha)*(1-alpha)*(1-alpha)*y0) +
							((1-alpha)*(1-alpha)*3*alpha*y1) +
							((1-alpha)*3*(alpha*alpha)*y2) +
							(alpha*alpha*alpha*y3);

			return retPos;
		}

		/**
		 * Fills this geometry's mask shape at progress onto canvas with its own transform followed
		 * by the view fit. It returns m_Type when a path was drawn. It returns 0 when opacity is
		 * below 0.01 or when there is no additive mask.
		 */
		public int draw( float progress, Canvas canvas, float dx, float dy, float scale, float rot )
		{
			float[] matrix = queryTransform( progress, null );
			if( matrix[5] < 0.01 )
				return 0;

			// query the intermediate mask1
			Mask mask1 = null;
			if( mMaskList1.size() > 0 ) {
				// Before the first keyframe or after the last, that keyframe's mask is used as is.
				// Between keyframes, a new Mask blends the begin point and each segment by t.
				if( progress <= mMaskList1.get(0).fProgress )
					mask1 = mMaskList1.get(0);
				else if( progress >= mMaskList1.get( mMaskList1.size()-1 ).fProgress )
					mask1 = mMaskList1.get( mMaskList1.size()-1 );
				else //(start from 1)
				{
					for( int i=1; i< mMaskList1.size(); ++i ) {
						if( progress < mMaskList1.get(i).fProgress ) {
							Mask curr = mMaskList1.get(i-1);
							Mask next = mMaskList1.get(i);
							// For progress 0.3 between keyframes at 0.2 and 0.4, t = 0.5. The next
							// keyframe must have at least as many shapes as the current one.
							float t = (progress-curr.fProgress) / (next.fProgress - curr.fProgress);

							mask1 = new Mask();
							mask1.fBeginX = curr.fBeginX + (next.fBeginX - curr.fBeginX) * t;
							mask1.fBeginY = curr.fBeginY + (next.fBeginY - curr.fBeginY) * t;

							for( int j=0; j< curr.getShapeCount(); ++j ) {
								Shape s0 = curr.getShape(j);
								Shape s1 = next.getShape(j);

								Shape shape = new Shape();
								shape.fControl1X = s0.fControl1X + (s1.fControl1X - s0.fControl1X) * t;
								shape.fControl1Y = s0.fControl1Y + (s1.fControl1Y - s0.fControl1Y) * t;
								shape.fControl2X = s0.fControl2X + (s1.fControl2X - s0.fControl2X) * t;
								shape.fControl2Y = s0.fControl2Y + (s1.fControl2Y - s0.fControl2Y) * t;
								shape.fEndPointX = s0.fEndPointX + (s1.fEndPointX - s0.fEndPointX) * t;
								shape.fEndPointY = s0.fEndPointY + (s1.fEndPointY - s0.fEndPointY) * t;

								mask1.addShape( shape );
							}

							break;
						}
					}
				}
			}

			// query the intermediate mask2
			Mask mask2 = null;
			// Chosen the same way as mask1. It only takes effect when an additive mask also
			// exists.
			if( mMaskList2.size() > 0 ) {
				if( progress <= mMaskList2.get(0).fProgress )
					mask2 = mMaskList2.get(0);
				else if( progress >= mMaskList2.get( mMaskList2.size()-1 ).fProgress )
					mask2 = mMaskList2.get( mMaskList2.size()-1 );
				else //(start from 1)
				{
					for( int i=1; i< mMaskList2.size(); ++i ) {
						if( progress < mMaskList2.get(i).fProgress ) {
							Mask curr = mMaskList2.get(i-1);
							Mask next = mMaskList2.get(i);
							float t = (progress-curr.fProgress) / (next.fProgress - curr.fProgress);

							mask2 = new Mask();
							mask2.fBeginX = curr.fBeginX + (next.fBeginX - curr.fBeginX) * t;
							mask2.fBeginY = curr.fBeginY + (next.fBeginY - curr.fBeginY) * t;

							for( int j=0; j< curr.getShapeCount(); ++j ) {
								Shape s0 = curr.getShape(j);
								Shape s1 = next.getShape(j);

								Shape shape = new Shape();
								shape.fControl1X = s0.fControl1X + (s1.fControl1X - s0.fControl1X) * t;
								shape.fControl1Y = s0.fControl1Y + (s1.fControl1Y - s0.fControl1Y) * t;
								shape.fControl2X = s0.fControl2X + (s1.fControl2X - s0.fControl2X) * t;
								shape.fControl2Y = s0.fControl2Y + (s1.fControl2Y - s0.fControl2Y) * t;
								shape.fEndPointX = s0.fEndPointX + (s1.fEndPointX - s0.fEndPointX) * t;
								shape.fEndPointY = s0.fEndPointY + (s1.fEndPointY - s0.fEndPointY) * t;

								mask2.addShape( shape );
							}

							break;
						}
					}
				}
			}

			if( mask1 != null ) {
				// The cached path is copied so the DIFFERENCE and transform below do not change
				// the keyframe's stored path.
				Path path = new Path( mask1.getPath() );
				if( mask2 != null )
					path.op( mask2.getPath(), Path.Op.DIFFERENCE );

				// The order matters: scale and rotate about the geometry center, move by the
				// keyframe offset plus the fit offset, then apply the fit scale, Y shift and
				// rotation.
				Matrix mat = new Matrix();
				mat.postScale( matrix[0], matrix[1], m_fCenterX, m_fCenterY );
				mat.postRotate( matrix[2], m_fCenterX, m_fCenterY );
				mat.postTranslate( matrix[3] + dx, matrix[4] );
				mat.postScale( scale, scale );
				mat.postTranslate( 0.0f, dy );
				mat.postRotate( rot );

				path.transform(mat);

				// fill path
				Paint paint = new Paint();
				// The keyframe opacity scales the color alpha: opacity 0.5 with ColorA 255 gives
				// 127.
				paint.setARGB( (int)(matrix[5]*m_nColorA), m_nColorR, m_nColorG, m_nColorB);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				canvas.drawPath( path, paint );

				return m_Type;
			}

			return 0;
		}

		/**
		 * Returns [scaleX, scaleY, rotation in degrees, moveX, moveY, alpha] at progress. Each
		 * channel uses its end keyframe outside the keyframe range, and blends linearly or along
		 * an ease curve between keyframes. With no keyframes a channel keeps its identity value.
		 */
		public float[] queryTransform( float progress, float[] parent )
		{
			float alpha		= 1.0f;
			float rotate	= 0.0f;
			float scaleX	= 1.0f;
			float scaleY	= 1.0f;
			float moveX		= 0.0f;
			float moveY		= 0.0f;

			// interpolate opacity
			Opacity opacity = null;
			if( mOpacityList.size() > 0 ) {
				if( progress <= mOpacityList.get(0).fProgress ) {
					opacity = mOpacityList.get(0);
					alpha = opacity.fOpacity;
				} else if( progress >= mOpacityList.get( mOpacityList.size()-1 ).fProgress ) {
					opacity = mOpacityList.get(mOpacityList.size()-1);
					alpha	= opacity.fOpacity;
				} else {
					for( int i=1; i< mOpacityList.size(); ++i ) {
						opacity = mOpacityList.get(i);
						if( progress < opacity.fProgress ) {
							Opacity floor = mOpacityList.get(i-1);
							// Fraction of the way between the two keyframes: progress 0.3 between
							// 0.2 and 0.4 gives 0.5.
							float timestamp = (progress-floor.fProgress) / (opacity.fProgress+ - floor.fProgress);
							if (opacity.bEase || floor.bEase) {
								if( !mBezierProcOpacity.checkPeriod(i) ) {
									// With m_nDuration 4,000,000 and a keyframe gap of 0.25, dt =
									// 1.0. A speed of 2 with influence 0.33 then lifts the
									// outgoing handle by 0.66 above the floor value, at x = 0.33.
									float dt = m_nDuration * (opacity.fProgress - floor.fProgress) * 1.0e-6f;
									BezierPoint[] pt = new BezierPoint[4];
									pt[0] = new BezierPoint( 0.0f, floor.fOpacity, 0.0f );
									pt[1] = new BezierPoint( floor.fOutEaseInfluence, floor.fOpacity + floor.fOutEaseSpeed * floor.fOutEaseInfluence * dt, 0.0f );
									pt[2] = new BezierPoint( 1.0f - opacity.fInEaseInfluence, opacity.fOpacity - opacity.fInEaseSpeed * opacity.fInEaseInfluence * dt, 0.0f );
									pt[3] = new BezierPoint(1.0f, opacity.fOpacity, 1.0f);
									// The table resolution grows with the time between keyframes:
									// 4,000,000 × 0.25 × 3e-5 gives 30 steps. When m_nDuration is
									// 0 the count becomes 0 and is clamped to 1.
									mBezierProcOpacity.setControlPoint( i, (int)(m_nDuration*(opacity.fProgress-floor.fProgress)*3.0e-5f), pt);
								}
								alpha = mBezierProcOpacity.getInterpolatedBezierPoint(timestamp);
							} else {
								alpha = floor.fOpacity + (opacity.fOpacity - floor.fOpacity) * timestamp;
							}
							break;
						}
					}
				}
			}

			float[] ret = new float[]{scaleX, scaleY, rotate, moveX, moveY, alpha};
			// A nearly invisible geometry returns an identity transform with its alpha, and skips
			// the remaining channels.
			if( alpha < 0.01f ) {
				return ret;
			}

			// interpolate rotation stuff
			Rotation rt = null;
			if( mRotationList.size() > 0 ) {
				if( progress <= mRotationList.get(0).fProgress ) {
					rt = mRotationList.get(0);
					rotate = rt.fRotation;
				} else if( progress >= mRotationList.get( mRotationList.size()-1 ).fProgress ) {
					rt = mRotationList.get(mRotationList.size()-1);
					rotate = rt.fRotation;
				} else {
					for( int i=1; i< mRotationList.size(); ++i ) {
						rt = mRotationList.get(i);
						if( progress < rt.fProgress ) {
							Rotation floor = mRotationList.get(i-1);
							float timestamp = (progress-floor.fProgress) / (rt.fProgress - floor.fProgress);
							if( rt.bEase || floor.bEase ) {
								if( !mBezierProcRotation.checkPeriod(i) ) {
									float dt = m_nDuration * (rt.fProgress - floor.fProgress) * 1.0e-6f;
									BezierPoint[] pt = new BezierPoint[4];
									pt[0] = new BezierPoint( 0.0f, floor.fRotation, 0.0f );
									pt[1] = new BezierPoint( floor.fOutEaseInfluence, floor.fRotation + floor.fOutEaseSpeed * floor.fOutEaseInfluence * dt, 0.0f );
									pt[2] = new BezierPoint( 1.0f - rt.fInEaseInfluence, rt.fRotation - rt.fInEaseSpeed * rt.fInEaseInfluence * dt, 0.0f );
									pt[3] = new BezierPoint(1.0f, rt.fRotation, 1.0f);
									mBezierProcRotation.setControlPoint( i, (int)(m_nDuration*(rt.fProgress-floor.fProgress)*3.0e-5f), pt);
								}
								rotate = mBezierProcRotation.getInterpolatedBezierPoint(timestamp);
							}
							else
								rotate = mRotationList.get(i-1).fRotation + (mRotationList.get(i).fRotation - mRotationList.get(i-1).fRotation) * (timestamp);
							break;
						}
					}
				}
			}


			// interpolate scale stuff
			Scale sc = null;
			if( mScaleList.size() > 0 ) {
				if( progress <= mScaleList.get(0).fProgress ) {
					sc = mScaleList.get(0);
					scaleX = sc.fScaleX;
					scaleY = sc.fScaleY;
				} else if( progress >= mScaleList.get( mScaleList.size()-1 ).fProgress ) {
					sc = mScaleList.get(mScaleList.size()-1);
					scaleX = sc.fScaleX;
					scaleY = sc.fScaleY;
				} else {
					for( int i=1; i< mScaleList.size(); ++i ) {
						sc = mScaleList.get(i);
						if( progress < sc.fProgress ) {
							Scale floor = mScaleList.get(i-1);
							float timestamp = (progress-floor.fProgress) / (sc.fProgress - floor.fProgress);
							if( sc.bEase || floor.bEase ) {
								// X Coordinate
								if( !mBezierProcScaleX.checkPeriod(i) ) {
									float dt = m_nDuration * (sc.fProgress - floor.fProgress) * 1.0e-6f;
									BezierPoint ptX[] = new BezierPoint[4];
									ptX[0] = new BezierPoint( 0.0f, floor.fScaleX, 0.0f );
									ptX[1] = new BezierPoint( floor.fOutEaseInfluenceX, floor.fScaleX + floor.fOutEaseSpeedX * floor.fOutEaseInfluenceX * dt, 0.0f );
									ptX[2] = new BezierPoint( 1.0f - sc.fInEaseInfluenceX, sc.fScaleX - sc.fInEaseSpeedX * sc.fInEaseInfluenceX * dt, 0.0f );
									ptX[3] = new BezierPoint(1.0f, sc.fScaleX, 1.0f);
									mBezierProcScaleX.setControlPoint( i, (int)(m_nDuration*(sc.fProgress-floor.fProgress)*3.0e-5f), ptX);

									BezierPoint ptY[] = new BezierPoint[4];
									ptY[0] = new BezierPoint( 0.0f, floor.fScaleY, 0.0f );
									ptY[1] = new BezierPoint( floor.fOutEaseInfluenceY, floor.fScaleY + floor.fOutEaseSpeedY * floor.fOutEaseInfluenceY * dt, 0.0f );
									ptY[2] = new BezierPoint( 1.0f - sc.fInEaseInfluenceY, sc.fScaleY - sc.fInEaseSpeedY * sc.fInEaseInfluenceY * dt, 0.0f );
									ptY[3] = new BezierPoint(1.0f, sc.fScaleY, 1.0f);
									mBezierProcScaleY.setControlPoint( i, (int)(m_nDuration*(sc.fProgress-floor.fProgress)*3.0e-5f), ptY);
								}
								scaleX = mBezierProcScaleX.getInterpolatedBezierPoint(timestamp);
								scaleY = mBezierProcScaleY.getInterpolatedBezierPoint(timestamp);
							} else {
								scaleX = floor.fScaleX + (sc.fScaleX - floor.fScaleX) * timestamp;
								scaleY = floor.fScaleY + (sc.fScaleY - floor.fScaleY) * timestamp;
							}
							break;
						}
					}
				}
			}


			// interpolate translate stuff
			Position pos = null;
			// With no translation keyframes, the position stays at the center and the move is
			// zero.
			if( mTranslationList.size() <= 0 ) {
				pos = new Position( m_fCenterX, m_fCenterY );
			} else {
				if( progress <= mTranslationList.get(0).fProgress ) {
					pos = new Position( m_fCenterX, m_fCenterY );
					Translation tran = mTranslationList.get(0);
					pos.fPositionX = tran.fTranslationX;
					pos.fPositionY = tran.fTranslationY;
				} else if( progress >= mTranslationList.get( mTranslationList.size()-1 ).fProgress ) {
					pos = new Position( m_fCenterX, m_fCenterY );
					Translation tran = mTranslationList.get(mTranslationList.size()-1);
					pos.fPositionX = tran.fTranslationX;
					pos.fPositionY = tran.fTranslationY;
				} else {
					for( int i=1; i< mTranslationList.size(); ++i ) {
						Translation tran = mTranslationList.get(i);
						if( progress < tran.fProgress ) {
							Translation floor = mTranslationList.get(i-1);
							float timestamp = (progress-floor.fProgress) / (tran.fProgress - floor.fProgress);
							// In separate mode the handles become the Y values of per-axis ease
							// curves, with influences as their X positions. Otherwise the position
							// follows the spatial cubic path.
							if( floor.bSeperate ) {
								if( !mBezierProcTranslateX.checkPeriod(i) ) {
									BezierPoint ptX[] = new BezierPoint[4];
									ptX[0] = new BezierPoint( 0.0f, floor.fTranslationX, 0.0f );
									ptX[1] = new BezierPoint( floor.fOutEaseInfluenceX, floor.fControl2X, 0.0f );
									ptX[2] = new BezierPoint( 1.0f - tran.fInEaseInfluenceX, tran.fControl1X, 0.0f );
									ptX[3] = new BezierPoint(1.0f, tran.fTranslationX, 1.0f);
									mBezierProcTranslateX.setControlPoint( i, (int)(m_nDuration*(tran.fProgress-floor.fProgress)*3.0e-5f), ptX);

									BezierPoint ptY[] = new BezierPoint[4];
									ptY[0] = new BezierPoint( 0.0f, floor.fTranslationY, 0.0f );
									ptY[1] = new BezierPoint( floor.fOutEaseInfluenceY, floor.fControl2Y, 0.0f );
									ptY[2] = new BezierPoint( 1.0f - tran.fInEaseInfluenceY, tran.fControl1Y, 0.0f );
									ptY[3] = new BezierPoint(1.0f, tran.fTranslationY, 1.0f);
									mBezierProcTranslateY.setControlPoint( i, (int)(m_nDuration*(tran.fProgress-floor.fProgress)*3.0e-5f), ptY);
								}

								pos = new Position( m_fCenterX, m_fCenterY );
								pos.fPositionX = mBezierProcTranslateX.getInterpolatedBezierPoint(timestamp);
								pos.fPositionY = mBezierProcTranslateY.getInterpolatedBezierPoint(timestamp);
							} else {
								pos = CubicBezierCurve( timestamp,
										floor.fTranslationX, floor.fTranslationY,
										floor.fControl2X, floor.fControl2Y,
										tran.fControl1X, tran.fControl1Y,
										tran.fTranslationX, tran.fTranslationY );
							}
							break;
						}
					}
				}
			}

			// Moves are offsets from the geometry's center, so a keyframe at the center means no
			// move.
			moveX = pos.fPositionX - m_fCenterX;
			moveY = pos.fPositionY - m_fCenterY;

			// Combines with the parent: scales multiply, rotations add, and the child's offset is
			// scaled by the parent's scale before the parent's move is added. Parent
			// [2,2,0,10,20,…] with child move (5,5) gives a move of (20,30). The parent's rotation
			// is not applied to the offset.
			if( parent != null)
			{
				scaleX	*= parent[0];
				scaleY	*= parent[1];
				rotate	+= parent[2];
				moveX = parent[3] + moveX * parent[0];
				moveY = parent[4] + moveY * parent[1];
			}

			ret[0] = scaleX;
			ret[1] = scaleY;
			ret[2] = rotate;
			ret[3] = moveX;
			ret[4] = moveY;
			ret[5] = alpha;

			return ret;
		}
	}
}
