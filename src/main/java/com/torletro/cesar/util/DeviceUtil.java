/*
 * Works out how much of a decoded video frame's height holds real picture when the decoder pads
 * texture height to a multiple of 16 or 32 rows. The padding step comes from caller flags or,
 * failing those, from device checks on Build fields, the os.arch property and the GL renderer
 * string. It also reports free bytes on a filesystem path and decides whether software decoding
 * should stay on for a given format.
 */
package com.torletro.cesar.util;

import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.util.Locale;

public final class DeviceUtil
{

    // Texture height must be multiple of 16 for some SOCs, such as Samsung Exynos Series.
    private static final int ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_16 = 16;

    // Texture height must be multiple of 32 for some SOCs, such as Intel SoCs.
    private static final int ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_32 = 32;

    private static boolean isSamsungExynosSoC()
    {
        if (Build.BRAND.equalsIgnoreCase("samsung") && Build.BOARD.toLowerCase().startsWith("universal"))
            return true;
        return false;
    }

    private static boolean isSamsungWithMarvellPXASoC()
    {
        if (Build.BRAND.equalsIgnoreCase("samsung") && Build.HARDWARE.startsWith("pxa"))
            return true;
        return false;
    }

    private static boolean isX86_i686SoC()
    {
        return "i686".equalsIgnoreCase(System.getProperty("os.arch"));
    }

    private static boolean isX86_64Soc()
    {
        return "x86_64".equalsIgnoreCase(System.getProperty("os.arch"));
    }

    private static boolean isIntelSoC()
    {
        return Build.CPU_ABI.equalsIgnoreCase("x86") || Build.BRAND.toLowerCase(Locale.ENGLISH).contains("intel");
    }

    private static boolean isNvidiaTegraSoC()
    {
        // A null GLInfo counts as not Tegra.
        GLUtil.GLInfo glInfo = GLUtil.getGLInfo();
        if (glInfo != null && "NVIDIA Tegra".equalsIgnoreCase(glInfo.GL_RENDERER))
            return true;
        return false;
    }

    private static float aspectRatioHeight(int height, int alignment)
    {
        // The masked value rounds height down to a multiple of a power-of-two alignment, so the
        // two differ only for unaligned heights. For example, 1080 at 32 has remainder 24, giving
        // 1079 / 1088, about 0.992; 720 at 16 gives 1.0.
        if (height != (height & ~(alignment - 1)))
            return ((float) height - 1) / (height + (alignment - (height % alignment)));
        else
            return 1.0f;
    }

    /**
     * Returns a normalized rectangle (0, 0, 1, aspectRatio) whose bottom edge is the usable height
     * fraction. The explicit 32 flag wins over the 16 flag, and both win over device detection.
     */
    public static RectF calculateValidVideoRectangleOfDecoder(int videoWidth, int videoHeight, boolean skipCrop, boolean alignTextureHeightMultiple16, boolean alignTextureHeightMultiple32)
    {
        float aspectRatio = 1.0f;
        if (!skipCrop)
        {
            if (alignTextureHeightMultiple32)
                aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_32);
            else if (alignTextureHeightMultiple16)
                aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_16);
            else if (isSamsungExynosSoC() || isSamsungWithMarvellPXASoC() || isNvidiaTegraSoC())
                aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_16);
            else if (isX86_i686SoC())
            {
                // On i686, heights up to 720 align to 32 and taller ones align to 16.
                if (videoHeight <= 720)
                    aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_32);
                else
                    aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_16);
            }
            else if (isX86_64Soc())
            {
                // On x86_64, a height of 1080 is left uncropped and every other height aligns to
                // 16.
                if (videoHeight != 1080)
                    aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_16);
            }
            else if (isIntelSoC())
            {
                aspectRatio = aspectRatioHeight(videoHeight, ALIGNMENT_TEXTURE_HEIGHT_MULTIPLE_32);
            }
            if (aspectRatio != 1.0f)
                Log.i(DeviceUtil.class.getName(), "Video size cropped: " + videoWidth + "x" + videoHeight + " -> " + videoWidth + "x" + (int) (videoHeight * aspectRatio));
        }
        return new RectF(0, 0, 1, aspectRatio);
    }

    public static long getFreeSpaceBytes(String path)
    {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the product does not overflow int on large volumes.
        long freeSpaceInBytes = availableBlocks * blockSize;
        return freeSpaceInBytes;
    }
    
    /**
     * Software decoding stays on only if it was requested and, for a video format with width and
     * height, the shorter side exceeds 720. For example, 1920x1080 stays true and 1280x720 becomes
     * false. A null format, a non-video MIME type or missing size keys pass the flag through
     * unchanged.
     */
    public static boolean stillUseSoftwareDecode(final MediaFormat format, final boolean useSwDecoder)
    {
        boolean stillUseSw = useSwDecoder;
        if (stillUseSw && format != null)
        {
            final String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/"))
            {
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT))
                {
                    final Integer width = format.getInteger(MediaFormat.KEY_WIDTH);
                    final Integer height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    stillUseSw = Math.min(width.intValue(), height.intValue()) > 720;
                }
            }
        }
        return stillUseSw;
    }
}
