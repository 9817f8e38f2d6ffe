/*
 * Loads the title_jni native library and keeps a lazily built shared instance that holds one
 * native path-manager handle, which it uses to create TitlePath wrappers and to count paths for a
 * root path string.
 */
package com.torletro.cesar.title;

import app.marker.Marker;

public final class TitleManager {
	private static class InstanceHolder {
		public static final TitleManager instance = new TitleManager();
		
		public static TitleManager getInstance() {
			return instance;
		}
	}

	public static TitleManager getInstance() {
		return InstanceHolder.getInstance();
	}
	
	public TitleManager() {
		mPathManager = nativeCreatePathManager();
	}
	
	public TitlePath createPath(String titleExeRootPath) {
		long path = nativeCreatePath(this.mPathManager, titleExeRootPath);
		// Native code returns 0 when it makes no path, and callers then get null.
		if (path != 0)
			return new TitlePath(path);
		return null;
	}
	
	public int getPathNumber(String titleExeRootPath) {
		return nativeGetPathNumber(this.mPathManager, titleExeRootPath);
	}
	
	@Marker public long mPathManager = 0;
	public static native boolean nativeInit();
	public final native long nativeCreatePathManager();
	public final native long nativeCreatePath(long pathManager, String titleExeRootPath);
	public final native int nativeGetPathNumber(long pathManager, String titleExeRootPath);
	
	static {
		// Runs once when the class loads, before the constructor calls native code.
		System.loadLibrary("title_jni");
		TitleManager.nativeInit();
	}
}
