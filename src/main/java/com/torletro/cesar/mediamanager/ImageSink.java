package com.torletro.cesar.mediamanager;

/***
* The Interface ImageSink is used to receive image frame from Media Manager.
* <pre class="prettyprint">
* public class myImageSink implements ImageSink {
*
* public void onSampleRead(ImageCanvas canvas) {
*     ImageCanvas newCanvas = new ImageCanvas(canvas.getWidth(), canvas.getHeight());
*     Paint paint = new Paint();
*     paint.setDither(true);
*     paint.setAntiAlias(true);
*     paint.setFilterBitmap(true);
*     newCanvas.drawBitmap(myBitmap, null, new RectF(0, 0, 1, 1), paint);
*     mCanvas = newCanvas;
*  }
* </pre>
*/
public interface ImageSink {

    /**
     * This callback will be called when sample got.
     * An ImageCanvas holding the recorded draw commands is passed for every image frame.
     *
     * @param canvas the generated ImageCanvas
     */
    public void onSampleRead(ImageCanvas canvas);

}
