// Stand-in for the vendor media SDK's frame layout helper: the byte size of one raw frame in a
// codec colour format.
package app.util.graphics;

import android.media.MediaCodecInfo;

import com.torletro.media.video.ColorConverter;

public final class FrameLayout2 {
    private FrameLayout2() {
    }

    public static int getFrameSize(int colorFormat, int width, int height) {
        switch (colorFormat) {
            case ColorConverter.COLOR_FormatRGBA8888:
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888:
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888:
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitBGRA8888:
                return width * height * 4;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565:
                return width * height * 2;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                return width * height + 2 * (((width + 1) / 2) * ((height + 1) / 2));
            default:
                throw new IllegalArgumentException("Unknown color format 0x" + Integer.toHexString(colorFormat));
        }
    }
}
