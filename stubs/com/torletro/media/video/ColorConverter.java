// Stand-in for the vendor media SDK's ColorConverter: converts RGBA frames read back from GL into
// the encoder's YUV 4:2:0 layout (planar or semi-planar), in Java, with BT.601 coefficients.
package com.torletro.media.video;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

public final class ColorConverter {
    /** The vendor's code for RGBA bytes in memory order, as glReadPixels gives them. */
    public static final int COLOR_FormatRGBA8888 = 0x7F008888;

    public final int sourceFormat;
    public final int targetFormat;

    private ColorConverter(int sourceFormat, int targetFormat) {
        this.sourceFormat = sourceFormat;
        this.targetFormat = targetFormat;
    }

    public static ColorConverter a(int sourceFormat, int targetFormat) {
        if (sourceFormat != COLOR_FormatRGBA8888 || (targetFormat != COLOR_FormatRGBA8888
                && planeLayout(targetFormat) < 0)) {
            throw new IllegalArgumentException("Unsupported conversion 0x" + Integer.toHexString(sourceFormat)
                    + " => 0x" + Integer.toHexString(targetFormat));
        }
        return new ColorConverter(sourceFormat, targetFormat);
    }

    /** 0 = planar (I420), 1 = semi-planar (NV12), -1 = not YUV 4:2:0. */
    private static int planeLayout(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return 0;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return 1;
            default:
                return -1;
        }
    }

    /** Converts one width x height frame from src (at its start) into dst (from its start). */
    public void a(ByteBuffer src, ByteBuffer dst, int width, int height) {
        if (targetFormat == COLOR_FormatRGBA8888) {
            for (int i = 0; i < width * height * 4; i++) dst.put(i, src.get(i));
            return;
        }
        final boolean semiPlanar = planeLayout(targetFormat) == 1;
        final int ySize = width * height;
        final int cw = (width + 1) / 2;
        final int ch = (height + 1) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = src.get(p) & 0xff, g = src.get(p + 1) & 0xff, b = src.get(p + 2) & 0xff;
                dst.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int c = (y / 2) * cw + x / 2;
                    if (semiPlanar) {
                        dst.put(ySize + 2 * c, (byte) u);
                        dst.put(ySize + 2 * c + 1, (byte) v);
                    } else {
                        dst.put(ySize + c, (byte) u);
                        dst.put(ySize + cw * ch + c, (byte) v);
                    }
                }
            }
        }
    }

    public void release() {
    }

    /** The Bitmap layout of a colour format, or null if it has none. */
    public static Bitmap.Config toBitmapConfig(int colorFormat) {
        switch (colorFormat) {
            case COLOR_FormatRGBA8888:
                return Bitmap.Config.ARGB_8888;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565:
                return Bitmap.Config.RGB_565;
            default:
                return null;
        }
    }

    public static int fromBitmapConfig(Bitmap.Config config) {
        if (config == Bitmap.Config.RGB_565) {
            return MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565;
        }
        if (config == Bitmap.Config.ARGB_8888) {
            return COLOR_FormatRGBA8888;
        }
        throw new IllegalArgumentException("Unsupported bitmap config " + config);
    }
}
