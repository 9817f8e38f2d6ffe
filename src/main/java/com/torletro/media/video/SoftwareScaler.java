package com.torletro.media.video;

import android.graphics.Bitmap;

import app.marker.Marker;
import com.torletro.media.NativeLibraryLoader;
import app.player.surface.Scaler;

import com.torletro.media.opengl.GLMoreUtils;

import java.nio.ByteBuffer;

/**
 * Software based image scaler/converter.
 */
public final class SoftwareScaler implements Scaler {
	static {
		// The native library must be loaded before init, which is itself native, can be called.
		NativeLibraryLoader.load();
		init();
	}
	
	public static native void init();
	@Marker
	public long mNativeContext;
	public final int sourceFormat;
	public final int targetFormat;
	public final int width;
	public final int height;
	
	public SoftwareScaler(int inputWidth, int inputHeight, int inputColorFormat, int outputWidth, int outputHeight, int outputColorFormat, int extraFlags) {
		setup(inputWidth, inputHeight, inputColorFormat, outputWidth, outputHeight, outputColorFormat, extraFlags);
		
		// setup is expected to store the native handle in mNativeContext, and zero means it
		// failed. The check comes before the final fields are set, so a scaler is never left
		// without a context. finalize still runs on an object whose constructor threw, so release
		// can see a zero context.
		if (mNativeContext == 0L)
			throw new IllegalStateException("Could not initialize a SwScale context. "+inputWidth+"x"+inputHeight+"@"+Integer.toHexString(inputColorFormat)+" => "+outputWidth+"x"+outputHeight+"@"+Integer.toHexString(outputColorFormat)+" flags:"+extraFlags);

		sourceFormat = inputColorFormat;
		targetFormat = outputColorFormat;
		width = outputWidth;
		height = outputHeight;
	}
	
	public final native void setup(int inputWidth, int inputHeight, int inputColorFormat, int outputWidth, int outputHeight, int outputColorFormat, int extraFlags);
	
	public static SoftwareScaler create(int inputWidth, int inputHeight, int inputColorFormat, int outputWidth, int outputHeight, int outputColorFormat) {
		// Zero means no extra flags.
		return createWithFlags(inputWidth, inputHeight, inputColorFormat, outputWidth, outputHeight, outputColorFormat, 0);
	}
	
	public static SoftwareScaler createWithFlags(int inputWidth, int inputHeight, int inputColorFormat, int outputWidth, int outputHeight, int outputColorFormat, int flags) {
		return new SoftwareScaler(inputWidth, inputHeight, inputColorFormat, outputWidth, outputHeight, outputColorFormat, flags);
	}
	
	/**
	 * Scales and converts a decoded frame into the given output buffer.
	 * @param inputFrame   - a DirectByteBuffer containing the uncompressed frame
	 * @param outputFrame  - a DirectByteBuffer instance used to write the scaled and converted data into. make sure the buffer is big enough.
	 */
	public native void scale(ByteBuffer inputFrame, ByteBuffer outputFrame);
	
	/**
	 * Takes a decoded frame and produces a new {@link Bitmap} containing the converted bitmap.
	 * @param inputFrame  - a DirectByteBuffer containing the uncompressed frame
	 * @return a new {@link Bitmap} instance containing the converted and scaled bitmap.
	 */
	@Override
	public Bitmap scale2(ByteBuffer inputFrame) {
		// A null config means the target format has no Bitmap layout. It is checked before any
		// bitmap is allocated.
		final Bitmap.Config bitmapFormat = ColorConverter.toBitmapConfig(targetFormat);
		if (bitmapFormat == null)
			throw new IllegalStateException("Target color format has no compatible Bitmap.Config.");
		// The bitmap uses the output size, so the buffer that scale writes into matches the
		// configured output.
		final Bitmap outputFrame = Bitmap.createBitmap(width, height, bitmapFormat);
		
		// Scale directly into the bitmap's locked pixel memory.
		final ByteBuffer destination = GLMoreUtils.lockPixels(outputFrame);
		// The unlock is in finally so the bitmap's pixels are unlocked even when scale throws.
		try {
			scale(inputFrame, destination);
		} finally {
			GLMoreUtils.unlockPixels(outputFrame);
		}
		
		return outputFrame;
	}
	
	/** Releases the native context when the scaler is collected. */
	@Override
	public void finalize() throws Throwable {
		try {
			release();
		} finally {
			// super.finalize runs even if release throws.
			super.finalize();
		}
	}
	
	@Override public native void release();
}
