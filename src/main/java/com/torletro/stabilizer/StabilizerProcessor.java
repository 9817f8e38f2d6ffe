/*
 * Wraps a native stabilizer instance referenced by a long handle. The constructor creates the
 * instance, and initializeProcess loads a data file with a cut level and maximum angle. The query
 * methods then read results into holder objects that native code fills in, and uninitializeProcess
 * tears the instance down and zeroes the handle. Static helpers check a data file against a source
 * video over a time range.
 */
package com.torletro.stabilizer;

import android.media.MediaMetadataRetriever;

import app.diagnostics.FileLogger;

import java.util.Locale;

public class StabilizerProcessor {

	/**
	 * Set from nativeCreate in the constructor and reset to zero by uninitializeProcess; the
	 * instance-bound native calls receive it.
	 */
	public long mStabilizerInstance = 0;

	public class StabilizationResult {
		public long			lFrameStart;
		public long			lFrameEnd;
		public int			nFrameIndex;
		public float		fOffset_mvx;
		public float		fOffset_mvy;
		public double		dOffsetAngle;
	}

	public class DataFileInfo {
		public boolean		bComplete;
		public int			nFrameCount;
		public int			nFrameRate;
		public long			lStartTime;
		public long			lEndTime;
		public String		szSourceFileName = new String ();
	}

	/**
	 * Cut values act as per-side pixel margins, since adjustmentCutSizeForRotation subtracts them
	 * from half the original size; only the adjusted pair is computed in Java.
	 */
	public class AdjustmentInfo {
		public int			nOriginalWidth;
		public int			nOriginalHeight;
		public int			nCutX;
		public int			nCutY;
		public int			nAdjustedCutX;
		public int			nAdjustedCutY;
		public float		fMaxAngle;
	}

	public static final boolean ENABLE_DEBUG_LOG = false;

	public static final String DEBUG_TAG = StabilizerProcessor.class.getSimpleName();

	/**
	 * Initializers read the static defaults when the object is constructed; the four-argument
	 * initializeProcess overwrites both.
	 */
	public int	m_nCutLevel = DEFAULT_CUT_LEVEL;
	public float	m_fMaxAngle = DEFAULT_MAX_ANGLE;


	/**
	  *	Constructing
	  */
	public StabilizerProcessor()
	{
		mStabilizerInstance = nativeCreate ();
	}

	/**
	  *	Initialize process
	  */
	public void setStartTime (long lStartTime) {
		nativeSetStartTime (mStabilizerInstance, lStartTime);
	}

	public void initializeProcess (String szDataFileName) {
		// These overloads supply the static defaults and a start time of 0 before reaching the
		// four-argument form.
		initializeProcess (DEFAULT_CUT_LEVEL, DEFAULT_MAX_ANGLE, szDataFileName, 0);
	}

	public void initializeProcess (String szDataFileName, long lStartTime) {
		initializeProcess (DEFAULT_CUT_LEVEL, DEFAULT_MAX_ANGLE, szDataFileName, lStartTime);
	}

	public void initializeProcess (int nCutLevel, float fMaxAngle, String szDataFileName)
	{
		initializeProcess (nCutLevel, fMaxAngle, szDataFileName, 0);
	}

	public void initializeProcess (int nCutLevel, float fMaxAngle, String szDataFileName, long lStartTime)
	{
		debugLog ("initializeProcess(), cut level %d, max angle %f, data file %s, start time %d", nCutLevel, fMaxAngle, szDataFileName, lStartTime);

		m_nCutLevel = nCutLevel;
		m_fMaxAngle = fMaxAngle;
		
		nativeInitializeProcess (mStabilizerInstance, m_nCutLevel, m_fMaxAngle, szDataFileName, lStartTime);
	}

	/**
	  *	Get frame adjustment info
	  */
	public AdjustmentInfo getFrameAdjustmentInfo ()
	{
		AdjustmentInfo	sInfo = new AdjustmentInfo ();
		nativeGetFrameAdjustmentInfo (mStabilizerInstance, sInfo);

		debugLog ("getFrameAdjustmentInfo(), original size %dx%d, cutSize %d, %d", sInfo.nOriginalWidth, sInfo.nOriginalHeight, sInfo.nCutX, sInfo.nCutY);

		// The angle used here is the fMaxAngle that native code wrote into the holder, not
		// m_fMaxAngle.
		adjustmentCutSizeForRotation (sInfo);

		return	sInfo;
	}

	/**
	  *	Adjustment cut size for rotation before set it into OpenGL shader
	  */
	private void adjustmentCutSizeForRotation (AdjustmentInfo sInfo)
	{
		// Half size of the cut area
		int nSourceWidth = sInfo.nOriginalWidth / 2 - sInfo.nCutX;
		int nSourceHeight = sInfo.nOriginalHeight / 2 - sInfo.nCutY;	
		float a = sInfo.fMaxAngle;
		
		// Bounding extents of the cut area rotated by the angle
		float rotHeight = nSourceWidth * (float)Math.sin(a) + nSourceHeight * (float)Math.cos(a);
		// Since cos(-a) equals cos(a) and sin(-a) equals -sin(a), this is width times cos a plus
		// height times sin a, with a in radians.
		float rotWidth = nSourceWidth * (float)Math.cos(-a) - nSourceHeight * (float)Math.sin(-a);

		debugLog ("adjustmentCutSizeForRotation(), adjusted size (%fx%f), (%fx%f)", nSourceWidth * (float)Math.cos(a) - nSourceHeight * (float)Math.sin(a), rotHeight, rotWidth, nSourceWidth * (float)Math.sin(-a) + nSourceHeight * (float)Math.cos(-a));

		// Scale at which the rotated cut area still fits inside the original cut area
		float ratio = Math.min ((float)(nSourceHeight) / rotHeight, (float)(nSourceWidth) / rotWidth);

		// Example: a 1920x1080 frame with cuts 96 and 54 gives half sizes 864 and 486. At 0.1 rad
		// the rotated extents are about 908 and 570, so the ratio is about 0.853. Flooring gives
		// 736 and 414, and the adjusted cuts are 224 and 126. At angle 0 the ratio is 1 and the
		// cuts stay the same.
		int nRotWidth = (int)Math.floor(nSourceWidth * ratio);
		int nRotHeight = (int)Math.floor(nSourceHeight * ratio);

		// Cut size after scaling
		int nAdjustedCutX = sInfo.nOriginalWidth / 2 - nRotWidth;
		int nAdjustedCutY = sInfo.nOriginalHeight / 2 - nRotHeight;
		
		debugLog ("adjustmentCutSizeForRotation(), adjusted cut size (%dx%d), by ratio %f", nAdjustedCutX, nAdjustedCutY, ratio);

		sInfo.nAdjustedCutX = nAdjustedCutX;
		sInfo.nAdjustedCutY = nAdjustedCutY;
	}

	/**
	  *	Get DataFileInfo
	  */
	public DataFileInfo getDataFileInfo (String szDataFileName)
	{
		DataFileInfo	sInfo = new DataFileInfo ();
		nativeGetDataFileInfo (szDataFileName, sInfo);

		debugLog("  DataFileInfo: complete %b", sInfo.bComplete);
		debugLog("                frameCount %d", sInfo.nFrameCount);
		debugLog("                frameRate %d", sInfo.nFrameRate);
		debugLog("                time %d~%d", sInfo.lStartTime, sInfo.lEndTime);
		debugLog("                source file %s", sInfo.szSourceFileName);

		return	sInfo;
	}

	/**
	  *	Uninitialize process
	  */
	public void uninitializeProcess ()
	{
		// The processing state is uninitialized before the instance is released, then the handle
		// is zeroed so it no longer names the released instance.
		nativeUninitialize (mStabilizerInstance);
		nativeRelease (mStabilizerInstance);
		mStabilizerInstance = 0;
	}

	/**
	  *	Get adjusted frame
	  */
	public StabilizationResult getAdjustedFrame ()
	{
		StabilizationResult	sResult = new StabilizationResult ();
		boolean		bResult = nativeGetAdjustedFrame (mStabilizerInstance, sResult);

		debugLog("getAdjustedFrame(), result %b, frame %d(time %d~%d), mv (%f, %f), angle %f", bResult, sResult.nFrameIndex, sResult.lFrameStart, sResult.lFrameEnd, sResult.fOffset_mvx, sResult.fOffset_mvy, sResult.dOffsetAngle);

		// A false native result yields null, so callers must check for it.
		if (true == bResult)
			return	sResult;
		else	return	null;
	}

	/**
	  *	Check suitable data file
	  */
	public static boolean querySuitableDataFile (String srcVideoFile, String curDataFile)
	{
		MediaMetadataRetriever retrieverSrc = new MediaMetadataRetriever();
		long lDuration;
		try {
			retrieverSrc.setDataSource(srcVideoFile);
			// The metadata duration is in milliseconds; multiplying by 1000 gives microseconds. A
			// missing or non-numeric value throws NumberFormatException, and the finally block
			// still releases the retriever.
			lDuration = Long.parseLong(retrieverSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
		} finally {
			try {
				retrieverSrc.release();
			} catch (java.io.IOException e) {
				// Nothing is held open once the duration is read.
			}
		}
		
		return	querySuitableDataFile (srcVideoFile, curDataFile, 0, lDuration);
	}

	/**
	  *	Check suitable data file
	  */
	public static boolean querySuitableDataFile (String srcVideoFile, String curDataFile, long lStartTime, long lEndTime)
	{
		// The native call takes the data file first and the source video second, the reverse of
		// this method's parameter order.
		boolean	bResult = nativeCheckSuitableDataFile (curDataFile, srcVideoFile, lStartTime, lEndTime);

		debugLog("querySuitableDataFile(), source %s, data %s, time (%d~%d), result %b", srcVideoFile, curDataFile, lStartTime, lEndTime, bResult);

		return	bResult;
	}

	/**
	  *	Debug log
	  */
	public static void debugError(String fmt, Object... args)
	{
		// Locale.US keeps the formatted numbers the same whatever the device locale is.
		FileLogger.error(DEBUG_TAG, String.format(Locale.US, fmt, args));
	}

	public static void debugLog (String fmt, Object... args)
	{
	}

	/**
	  *	Native functions and members
	  */
	static {
		// Runs once when the class loads, before any native method can be reached.
		System.loadLibrary("NativeStabilizer");
	}

	/**
	 * These are public and non-final, so a change affects processors constructed later and later
	 * calls to the default overloads.
	 */
	public static int DEFAULT_CUT_LEVEL = 50;
	public static float DEFAULT_MAX_ANGLE = -1.f;

	private native long nativeCreate ();
	private native void nativeRelease (long nInstance);

	private native void nativeSetStartTime (long nInstance, long lStartTime);
	private native void nativeInitializeProcess (long nInstance, int nCutLevel, float fMaxAngle, String szDataFileName, long lStartTime);
	private native boolean nativeGetDataFileInfo (String szDataFileName, DataFileInfo sInfo);
	private native void nativeGetFrameAdjustmentInfo (long nInstance, AdjustmentInfo sInfo);
	private native boolean nativeGetAdjustedFrame (long nInstance, StabilizationResult sResult);
	private native void nativeUninitialize (long nInstance);
	public static native boolean nativeCheckSuitableDataFile (String szSzSabilizeFileName, String szSrcVideoFileName, long lStartTime, long lEndTime);
};
