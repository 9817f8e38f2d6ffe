/*
 * Emits particles at random points inside a rectangle, keeping only points whose matching mask
 * pixel is non-zero in any of its first three bytes. onStart queues the mask image for loading
 * through the manager. The first createTransform then copies the loaded pixels into a direct
 * buffer and releases the bitmap, and later calls sample that buffer. onStop releases both the
 * bitmap and the buffer. load builds the emitter from an XML element and reads the rectangle size
 * and mask file from its EmitterAttribExt child.
 */
package app.particle;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Random;

import org.w3c.dom.Element;

public class MaskEmitter extends Emitter {
	// max mask bitmap size (width / height) used when loading the mask file
	public static int maxMaskSize = 512;
	
	protected static class MaskEmitterConfig extends EmitterConfig {
		public float rectangleWidth;
		public float rectangleHeight;
		
		// values for mask particle emitter type
		public String maskFile;        // default: none

		public MaskEmitterConfig() {
		}
	}
    
    public MaskEmitterConfig config;
    
	public LazyBitmap mask = null;

	public int maskWidth;
	public int maskHeight;
	/**
	 * Holds the mask's raw pixels, four bytes per pixel, row by row. It is null until
	 * createTransform runs with a loaded mask, and it becomes null again after onStop.
	 */
	public ByteBuffer maskBuffer = null;
	
	public MaskEmitter(String id, MaskEmitterConfig cfg, Random r) {
		super(id, Emitter.EmitterType.Mask, cfg, r);
		config = cfg;
	}
	
	@Override
	public EmitterConfig getConfig() {
		return config;
	}
	
	@Override
	public Point3 createTransform(int index) {
		// If the bitmap has not loaded yet, generateMapPoints leaves the buffer null but still
		// releases the LazyBitmap, so the mask is not loaded again until the next onStart.
		if (maskBuffer == null) {
			generateMapPoints();
		}
		
		// create particle position
		Point3 pt = getTransform();
		
		if (maskBuffer != null) {
			// sample random mask pixels until one has a non-zero byte among its first three, at most 100 tries
			for (int i = 0; i < 100; i++) {
				float fx = manager.getRandom().nextFloat();
				float fy = manager.getRandom().nextFloat();
				
				// fx and fy lie in [0,1), so the row and column stay inside the image. With a 4x2
				// mask, fx 0.6 and fy 0.7 give row 1 and column 2, which is byte index (1*4+2)*4 =
				// 24.
				int pixel = ((int)(maskHeight * fy) * maskWidth + (int)(maskWidth * fx)) * 4;
	
				// 4 bytes per pixel, left to right and top to bottom
				byte byte0 = maskBuffer.get(pixel);
				byte byte1 = maskBuffer.get(pixel + 1);
				byte byte2 = maskBuffer.get(pixel + 2);
				if (byte2 != 0 || byte1 != 0 || byte0 != 0) {
					// The mask's unit square maps onto a rectangle centred on the emitter
					// transform, so fx 0 lands half the width to the left. If all 100 samples
					// miss, the transform is returned without any offset.
					float offsetX = (fx - 0.5f) * config.rectangleWidth;
					float offsetY = (fy - 0.5f) * config.rectangleHeight;
					pt.translate(offsetX, offsetY, 0);
					log("getRandomPosition, random (%f, %f), offset (%f, %f), point (%f, %f, %f)", fx, fy, offsetX, offsetY, pt.x, pt.y, pt.z);
					break;
				}
			}
		}
		
		return pt;
	}

	@Override
	public void onStart() {
		// Any earlier bitmap is released before a new one is created and registered as a waiting
		// resource with the manager.
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		
		mask = new LazyBitmap(config.maskFile, maxMaskSize);
		manager.addWaitingResource(mask);
	}

	@Override
	public void onStop() {
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		
		if (maskBuffer != null) {
			maskBuffer.clear();
			maskBuffer = null;
		}
	}
	
	// copy the mask bitmap pixels into a buffer for sampling, then release the bitmap
	public final void generateMapPoints() {
		log("generateMapPoints");
		
		if (maskBuffer != null) {
			maskBuffer.clear();
			maskBuffer = null;
		}
		
		if (mask != null) {
			Bitmap maskBitmap = mask.getBitmap();
			if (maskBitmap != null) {
				maskWidth = maskBitmap.getWidth();
				maskHeight = maskBitmap.getHeight();
				int byteCount = maskBitmap.getByteCount();
				
				log("  MaskBitmap, size %dx%d, byte count %d", maskWidth, maskHeight, byteCount);
				
				// The buffer is sized by the bitmap's byte count, and createTransform reads it at
				// four bytes per pixel.
				maskBuffer = ByteBuffer.allocateDirect(byteCount);
				maskBitmap.copyPixelsToBuffer(maskBuffer);
			}
			
			mask.recycle();
			mask = null;
		}
		
		log("generateMapPoints, done");
	}
	
	/**
	 * Parses the shared emitter attributes, then the mask attributes. The emitter is added to the
	 * system before its particle factories are parsed from the same element.
	 */
	public static void load(Element emitterElement, String id, ParticleSystem ad) {
		MaskEmitterConfig config = new MaskEmitterConfig();
		parseEmitterAttrib(emitterElement, config);
		readMaskAttributes(emitterElement, config);

		MaskEmitter emitter = new MaskEmitter(id, config, ad.getRandom());
		ad.addEmitter(emitter);
        ParticleEmitter.parseParticleFactories(emitterElement, emitter);
	}	
	
	public static void readMaskAttributes(Element emitterElement, MaskEmitterConfig e) {
		// Only the first EmitterAttribExt child is read. An absent or empty attribute keeps the
		// config default, and a non-numeric width or height makes parseFloat throw.
		Element ea = (Element)emitterElement.getElementsByTagName("EmitterAttribExt").item(0);
		String s;
		
		// Get RectangleWidth emitter attributes
		s = ea.getAttribute("RectangleWidth");
		if (!TextUtils.isEmpty(s))
			e.rectangleWidth = Float.parseFloat(s);

		// Get RectangleHeight emitter attributes
		s = ea.getAttribute("RectangleHeight");
		if (!TextUtils.isEmpty(s))
			e.rectangleHeight = Float.parseFloat(s);

		// Get MaskFile emitter attributes
		s = ea.getAttribute("MaskFile");
		if (!TextUtils.isEmpty(s))
			e.maskFile = s;
	}

	@Override
	public void log(String fmt, Object... args) {
	}
}
