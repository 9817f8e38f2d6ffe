/*
 * Wraps a native title-path handle and forwards every call to JNI. The owner sets the viewport
 * size, the title rectangle, the character count and per-character matrices, then reads per-path
 * data back as MatrixData, and finally releases the handle.
 */
package com.torletro.cesar.title;

import android.graphics.RectF;

import app.geometry.AffineMatrix;
import app.geometry.MatrixData;
import app.marker.Marker;

public class TitlePath {
	@Marker public long mPath = 0;
	
	public TitlePath(long path) {
		if (path == 0) throw new IllegalArgumentException();
		this.mPath = path;
	}
	
	public void initialize(int viewportWidth, int viewportHeight) {
		this.nativeInitialize(this.mPath, viewportWidth, viewportHeight);
	}
	public boolean setTitleRect(RectF startRect, float viewportHeight){
		float rect[] = new float[4];
		// Packs the rect as left, top, width, height: a rect from (10,20) to (110,70) gives {10,
		// 20, 100, 50}.
		rect[0] = startRect.left;
		rect[1] = startRect.top;
		rect[2] = startRect.width();
		rect[3] = startRect.height();
		return this.nativeSetTitleRect(this.mPath, rect, viewportHeight);
	}
	public void setCharNum(int num) {
		this.nativeSetCharNum(this.mPath, num);
	}
	public boolean setCharInfo(int wordIdx, AffineMatrix matrix){
		float[] m = matrix.toArray();
		return nativeSetCharInfo(this.mPath, wordIdx, m);
	}
	
	public MatrixData getCharPathInfo(int wordIdx, int pathIdx, float pts) {
		// These pre-filled defaults go to native code and reach MatrixData only if the native call
		// returns true.
		float info[] = {0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 255.0f};
		if (this.nativeGetCharPathInfo(this.mPath, wordIdx, pathIdx, pts, info))
			return new MatrixData(info);
		return null;
	}
	
	public void release() {
		if (this.mPath != 0) {
			this.nativeRelease(this.mPath);
			// Zeroing the handle makes a second release do nothing.
			this.mPath = 0;
		}
	}
	
	public final native boolean nativeInitialize(long path, int width, int height);
	public final native boolean nativeSetTitleRect(long path, float rect[], float fileHeight);
	public final native boolean nativeSetCharNum(long path, int number);
	public final native boolean nativeSetCharInfo(long path, int charId, float[] matrix);
	public final native boolean nativeGetCharPathInfo(long path, int letterId, int pathId, float pts, float info[]);
	public final native void nativeRelease(long path);
}
