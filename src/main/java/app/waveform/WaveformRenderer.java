/*
 * Reads a waveform cache of a 4-byte big-endian count followed by one byte per entry, and draws a
 * chosen fraction of it as vertical bars. The bars go into 128-pixel-high bitmaps at most 2048
 * wide. render sets the range, loadSamples fills samples and sampleCount, and drawBitmaps hands
 * each bitmap to the listener from left to right. Every stage throws InterruptedException once the
 * thread is interrupted.
 */
package app.waveform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import app.diagnostics.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class WaveformRenderer {
    public static final String TAG = "b";
    public short[] samples;      // 캐시된 파형 데이터
    public int sampleCount = 0;  // 캐시된 총 샘플 수

    public double startFraction = 0;
    public double endFraction = 1.0;

    interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Returns false only when the file cannot be read; an end before the start is replaced by 1,
     * drawing from start to the last entry.
     */
    public boolean render(String cachedGainFile, double start, double end, int pixels, BitmapListener bitmapListener) throws InterruptedException {
        startFraction = start;
        endFraction = end;
        if (endFraction < startFraction) {
            endFraction = 1;
        }

        System.currentTimeMillis();
        if (!loadSamples(cachedGainFile)) {
            return false;
        }

        drawBitmaps(pixels, bitmapListener);

        return true;
    }

    /**
     * Reads the whole file into samples; an IOException is logged and gives false, and the stream
     * is closed on every path.
     */
    public final boolean loadSamples(String cachedGainFile) throws InterruptedException {
        byte[] buf = null;

        FileInputStream in = null;
        try {
            in = new FileInputStream(cachedGainFile);

            buf = new byte[256];

            // 앞의 4바이트는 빅엔디안으로 저장된 샘플 수
            in.read(buf, 0, 4);
            // Shifting in the header bytes most significant first turns 00 00 02 58 into 600; each
            // later byte becomes one sample 0..255.
            for (int i = 0; i < 4; i++) {
                sampleCount <<= 8;
                sampleCount |= buf[i] & 0xFF;
            }

            samples = new short[sampleCount];
            int offset = 0;
            int len = 0;
            while ((len = in.read(buf, 0, 256)) > 0) {
                toShortSamples(buf, samples, offset, len);

                offset += len;

                if (Thread.currentThread().isInterrupted()) {
                    Log.w(TAG, "Interrupted!!");
                    throw new InterruptedException("drawGain Interrupted");
                }
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public final void toShortSamples(final byte[] buf, short[] shortSamples, int offset, int len) {
        for (int i = 0; i < len; i++) {
            int value = buf[i] & 0xFF;
            shortSamples[offset + i] = (short) value;
        }
    }

    /**
     * framesPerPixel is sampleCount / 2048 clamped to 1..pixels, so pixels only caps the step.
     * 10000 entries give 4, and under 2048 entries every entry gets its own column.
     */
    public final boolean drawBitmaps(int pixels, BitmapListener bitmapListener) throws InterruptedException {

        // 그리기 객체 생성
        Paint paint = new Paint();
        paint.setColor(0xFF763F92);
        paint.setStyle(Paint.Style.FILL);

        final int measuredWidth = pixels;

        // 전체 파형 중 그릴대상이 되는 부분의 그림을 그린다.
        final int start = (int) (sampleCount * startFraction);
        final int end = (int) (sampleCount * endFraction);

        // 전체 샘플 수가 2048보다 적으면 실제 파형을 픽셀 하나에 샘플 하나씩 그대로 그린다.
        int framesPerPixel = Math.max(Math.min(sampleCount / 2048, measuredWidth), 1);

        // 여러 개의 비트맵을 만들어서 전체 파형을 그린다. 그리는 시점은 framesPerPixel * width 만큼의 샘플에 한번씩이다.
        int bitmapWidth;
        // Each bitmap covers ceil(remaining / framesPerPixel) columns, capped at 2048: entries
        // 0..10000 at step 4 give 2048 columns over 8192 entries, then 452 columns.
        for (int offset = start; offset < end; offset += bitmapWidth * framesPerPixel) {

            int baseFrame = offset;
            bitmapWidth = (int) Math.ceil((double) (end - baseFrame) / (double) framesPerPixel);

            // 비트맵 사이즈가 0보다 작거나 같은 경우 중단한다.
            if (bitmapWidth <=0)break;

            // 비트맵 하나의 크기는 최대 2048 이다.
            if (bitmapWidth > 2048) {
                bitmapWidth =  2048;
            }


            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, 128, Bitmap.Config.ARGB_8888);

            // 비트맵이 담겨있는 캔버스 Draw 객체를 만든다. 여기에 파형을 그리고 비트맵으로 만들게 된다.
            // Canvas는 draw를 위한 버퍼를 가지고 있으며 Bitmap을 생성자로 한다.
            Canvas canvas = new Canvas(bitmap);

            drawBars(paint, canvas, framesPerPixel, baseFrame, bitmapWidth, 128);

            canvas.save();

            if(bitmapListener != null) {
                bitmapListener.onBitmap(bitmap);
            }
        }
        return true;
    }

    public final void drawBars(
            Paint paint,
            Canvas canvas,
            int framesPerPixel,
            final int baseFrame,
            final int width,
            final int height) throws InterruptedException {
        final int centerY = height / 2;
        for (int x = 0; x < width; x++) {
            // Each column shows the single entry at its stride position rather than a maximum over
            // the stride.
            int offset = x * framesPerPixel + baseFrame;
            if (offset >= sampleCount) {
                break;
            }
            if (offset < 0) {
                continue;
            }

            // Scales 0..255 to half the height: entry 128 gives 32, drawn from y 32 to 97 around
            // centre row 64.
            short value = (short) ((samples[offset] / 255.0) * centerY);

            canvas.drawLine(x, centerY - value, x, centerY + 1 + value, paint);

            if (Thread.currentThread().isInterrupted()) {
                Log.w(TAG, "Interrupted!!");
                throw new InterruptedException("drawGain Interrupted");
            }
        }
    }
}
