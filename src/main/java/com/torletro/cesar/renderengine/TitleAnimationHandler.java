/*
 * Places each character of a MediaTitle for a given animation progress by turning the title's
 * per-character transform into an OpenGL model matrix and a text alpha. The constructor fixes the
 * title and whether shadow bitmaps and offsets are used. setProgress pairs character i with
 * renderer shape i and the GLFX parameter "textColor" + i, so the renderer is expected to hold a
 * shape and parameter for every character.
 */
package com.torletro.cesar.renderengine;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.torletro.cesar.glfx.GLFXParamColor;
import com.torletro.cesar.glrenderer.GLRendererObj;
import com.torletro.cesar.glrenderer.GLShape;
import com.torletro.cesar.movie.MediaTitle;
import com.torletro.cesar.util.BitmapUtil.BitmapInfo;

public class	TitleAnimationHandler implements AnimationHandler {
	
	private MediaTitle		mTitle;
	private boolean 		mIsShadow;
	
	public TitleAnimationHandler(MediaTitle title, boolean isShadow) {
		mTitle = title;
		mIsShadow = isShadow;
	}
	
	@Override
	public void setProgress(int screenWidth, int screenHeight, GLRendererObj renderer, float progress) {
		
		for (int i = 0; i < mTitle.getCharCount(); i++) {
			
			float[] transform = mTitle.getTransform(i, progress);
			
			// transform[6] and transform[7] act as the title's layout width and height; e.g. a
			// 1920-pixel screen over a 960 layout gives scaleX = 2.
			float scaleX = screenWidth /  transform[6];
			float scaleY = screenHeight / transform[7];
			
			if (mIsShadow) {
				BitmapInfo shadow = mTitle.getBitmapShadow(i);
				transform[0] += shadow.x;
				transform[1] += shadow.y;
			}
			
			GLShape shape = renderer.asShapeModifier().shapeAt(i);
			
			Bitmap bmp = (Bitmap) mTitle.getBitmap(i, mIsShadow);

			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			
			// The shape is hidden only when its bitmap lies wholly outside the layout bounds.
			if ((transform[0] + bmpWidth) < 0 || transform[0] > transform[6] || (transform[1] + bmpHeight < 0) || (transform[1] > transform[7])) {
				shape.setVisible(false);
			}
			else {
				shape.setVisible(true);
				
				float positionX = (transform[0] + bmpWidth / 2);
				float positionY = (transform[1] + bmpHeight / 2);
				float scaleBmpX = 1f * bmpWidth * transform[2];
				float scaleBmpY = 1f * bmpHeight * transform[3];
				float rotateZ = -1 * transform[4];
				
				float positionSX = positionX * scaleX;
				float positionSY = positionY * scaleY;
				// Sizes are divided by screenHeight to match the height-normalised GL space used
				// below.
				float sizeW = scaleBmpX / screenHeight * scaleX;
				float sizeH = scaleBmpY / screenHeight  * scaleY;
				
				float[] newTransform = new float[16];
			    Matrix.setIdentityM(newTransform, 0);
			    // y spans 1 to -1 and x spans plus or minus the aspect ratio, so positionSX =
			    // screenWidth/2 gives x = 0.
			    Matrix.translateM(newTransform, 0, -1f * screenWidth / screenHeight + 2 * positionSX / screenHeight,  1 - 2 * positionSY / screenHeight, 0);
			    Matrix.rotateM(newTransform, 0, rotateZ, 0, 0, 1);
			    Matrix.scaleM(newTransform, 0, sizeW, sizeH, 1);

				shape.applyTransformMatrix(newTransform);
				
				GLFXParamColor textColor  = (GLFXParamColor ) renderer.getGLFX().getParameter("textColor" + i);
				// transform[5] is truncated to an integer alpha.
				textColor.setAlpha((int) transform[5]);
			}
		}
	}

}
