/*
 * Builds a random animated crop for a photo or video: a start and an end rectangle in 0-to-1
 * coordinates, sized for an output of a given aspect ratio. getROI reads the source's pixel size
 * and picks one of six motions: pan, zoom or pan-and-zoom, each in two directions. It never picks
 * the same motion twice in a row, and it sends portrait or square sources to the vertical builders
 * and landscape sources to the horizontal ones. Each builder sizes its windows from the shared
 * ratio fields plus random jitter. It then hands raw corners to createROIEffect, sometimes through
 * createPairedROI for centred zooms, and there every coordinate is pulled toward 0.5 by the
 * aspect-fit scales. The generator and lastMode are static state shared by every call.
 */
package app.render;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.media.Cut.RoiEffect;
import app.media.Cut.RoiEffect.Roi;

import java.util.Random;

public class RoiEffectFactory {
    /**
     * Number of motions getROI draws from; its switches handle only 0 to 5, and any other mode
     * falls to the default branch and returns null.
     */
    public static int modeCount = 6;
    /**
     * One generator shared by the mode draw, every size jitter and every direction coin flip.
     */
    public static Random random = new Random();
    /**
     * Mode chosen by the previous getROI call, seeded randomly so that even the first call
     * excludes one mode.
     */
    public static int lastMode = random.nextInt(modeCount);

    /**
     * Base window size as a fraction of image height (horizontal builders, ratio > 1) or image
     * width (vertical builders, ratio <= 1), jittered by up to ±0.05 at each use.
     */
    public static float primaryRatio = 0.85f;
    /**
     * Base window size for the other orientation cases; being above 1, the window exceeds the
     * image along that axis before the aspect-fit scaling.
     */
    public static float secondaryRatio = 2f;

    /**
     * Pan limits in x used by the horizontal builders when ratio <= 1.
     */
    public static float horizontalMin = 0.05f;
    public static float horizontalMax = 0.95f;

    /**
     * Pan limits in y used by the vertical builders when ratio > 1, and the source of the centre
     * for the vertical zoom in that case.
     */
    public static float verticalMin = 0.05f;
    public static float verticalMax = 0.95f;

    /**
     * ratio is the window's width divided by its height; isVideo picks the size reader, and null
     * comes back when no positive size is found.
     */
    public static RoiEffect getROI(String fileUri, float ratio, boolean isVideo) {
        int imageWidth = 0, imageHeight = 0;

        if (isVideo) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileUri);
                // A missing metadata entry makes Integer.valueOf throw NumberFormatException,
                // which is caught below so the size stays 0.
                imageHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                imageWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (NumberFormatException e) {
                // Missing or unreadable size leaves 0, which the check below rejects.
            } finally {
                // Release failures are only logged, so they never escape getROI.
                try {
                    retriever.release();
                } catch (Exception e) {
                    log("GetROI, error releasing retriever for " + fileUri);
                }
            }
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; a
            // failed decode leaves them at -1, which the check below rejects.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileUri, opt);
            imageWidth = opt.outWidth;
            imageHeight = opt.outHeight;
        }

        if (imageWidth <= 0 || imageHeight <= 0) {
            log("GetROI, error to get the resolution of " + fileUri);
            return null;
        }

        // pick a random mode, avoiding the one used last time
        int nextMode = random.nextInt(modeCount);
        // A repeat is bumped to the next mode, wrapping 5 to 0, so no mode occurs twice in a row,
        // though the mode after lastMode is twice as likely as each of the others.
        if (nextMode == lastMode) {
            nextMode = (nextMode + 1) % modeCount;
        }
        // Stored before dispatch so that the next call avoids this mode whatever the builder
        // returns.
        lastMode = nextMode;

        // Square sources take the vertical builders.
        if (imageWidth <= imageHeight) {
            switch (lastMode) {
                case 0:
                    return createVerticalPanROI(imageWidth, imageHeight, ratio, true);
                case 1:
                    return createVerticalPanROI(imageWidth, imageHeight, ratio, false);
                case 2:
                    return createVerticalZoomROI(imageWidth, imageHeight, ratio, true);
                case 3:
                    return createVerticalZoomROI(imageWidth, imageHeight, ratio, false);
                case 4:
                    return createVerticalPanZoomROI(imageWidth, imageHeight, ratio, true);
                case 5:
                    return createVerticalPanZoomROI(imageWidth, imageHeight, ratio, false);
                default:
                    log("GetROI, invalid index " + lastMode);
                    return null;
            }
        } else {
            switch (lastMode) {
                case 0:
                    return createHorizontalPanROI(imageWidth, imageHeight, ratio, true);
                case 1:
                    return createHorizontalPanROI(imageWidth, imageHeight, ratio, false);
                case 2:
                    return createHorizontalZoomROI(imageWidth, imageHeight, ratio, true);
                case 3:
                    return createHorizontalZoomROI(imageWidth, imageHeight, ratio, false);
                case 4:
                    return createHorizontalPanZoomROI(imageWidth, imageHeight, ratio, true);
                case 5:
                    return createHorizontalPanZoomROI(imageWidth, imageHeight, ratio, false);
                default:
                    log("GetROI, invalid index " + lastMode);
                    return null;
            }
        }
    }

    /**
     * The window starts flush with minX and ends flush with maxX (or the reverse), while its
     * height changes by 0.1 over the move.
     */
    public static RoiEffect createHorizontalPanZoomROI(int imageWidth, int imageHeight, float ratio, boolean leftToRight) {
        float scaleX = 1;
        float scaleY = 1;

        // Aspect-fit scales later divide coordinates about the centre: for 1920x1080 at ratio
        // 0.5625, imageRatio 1.778 exceeds ratio, so scaleY = 3.16 and scaleX stays 1.
        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float height, minX, maxX;
        if (ratio > 1) {
            // nextFloat gives [0,1), so the jitter lies in [-0.05, 0.05).
            height = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minX = 0;
            maxX = 1;
            log("createHorizontalPanZoomROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using heightRatio " + height);
        } else {
            // A portrait target gets a height near 2, taller than the image before scaling, and x
            // is kept to 0.05–0.95.
            height = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minX = horizontalMin;
            maxX = horizontalMax;
            log("createHorizontalPanZoomROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using heightRatio " + height);
        }

        float startHeight, endHeight;
        // The coin flip decides whether the window grows or shrinks during the pan.
        if (random.nextBoolean()) {
            startHeight = height + 0.05f;
            endHeight = height - 0.05f;
        } else {
            startHeight = height - 0.05f;
            endHeight = height + 0.05f;
        }

        log("  height ratio: " + startHeight + ", " + endHeight);
        log("  bound: " + minX + ", " + maxX);

        // Both windows are centred vertically: a height of 0.9 gives y from 0.05 to 0.95.
        float startMinY = (1 - startHeight) * 0.5f;
        float startMaxY = 1 - startMinY;
        // Width fraction chosen so the window's pixel aspect equals ratio: for 1920x1080 at ratio
        // 1.778 with height 0.85, 1080*0.85*1.778/1920 = 0.85.
        float startMaxX = minX + imageHeight * startHeight * ratio / imageWidth;

        float endMinY = (1 - endHeight) * 0.5f;
        float endMaxY = 1 - endMinY;
        // The end window is right-aligned at maxX, using its own height.
        float endMinX = maxX - imageHeight * endHeight * ratio / imageWidth;

        if (leftToRight) {
            log("  from left to right");
            return createROIEffect(minX, startMinY, startMaxX, startMaxY, endMinX, endMinY, maxX, endMaxY, scaleX, scaleY);
        } else {
            log("  from right to left");
            // Right to left passes the same two windows with start and end swapped.
            return createROIEffect(endMinX, endMinY, maxX, endMaxY, minX, startMinY, startMaxX, startMaxY, scaleX, scaleY);
        }
    }

    /**
     * Both branches make ratio1 larger than ratio2 (1 against 0.80–0.90, or 2.2 against
     * 1.95–2.05), so window 1 is always the larger one.
     */
    public static RoiEffect createHorizontalZoomROI(int imageWidth, int imageHeight, float ratio, boolean largeToSmall) {
        float scaleX = 1;
        float scaleY = 1;

        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float ratio1, ratio2;
        if (ratio > 1) {
            ratio2 = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            ratio1 = 1;
            log("createHorizontalZoomROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using height " + ratio2 + ", " + ratio1);
        } else {
            ratio1 = secondaryRatio + 0.2f;
            ratio2 = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            log("createHorizontalZoomROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using height " + ratio2 + ", " + ratio1);
        }

        log("  Height ratio: " + ratio1 + ", " + ratio2);

        float centerX = 0.5f;
        float centerY = 0.5f;
        log("  Canter: " + centerX + ", " + centerY);

        // Widths come from heights by the same aspect rule as the pans: for 1920x1080, ratio
        // 1.778, height 1 gives width 1.
        return createPairedROI(centerX, centerY,
                imageHeight * ratio1 * ratio / imageWidth, ratio1,
                imageHeight * ratio2 * ratio / imageWidth, ratio2,
                scaleX, scaleY,
                largeToSmall);
    }

    /**
     * The window keeps a fixed width, centred in x, and slides in y from minY to maxY or back.
     */
    public static RoiEffect createVerticalPanROI(int imageWidth, int imageHeight, float ratio, boolean topToBottom) {
        float scaleX = 1;
        float scaleY = 1;

        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float width, minY, maxY;
        if (ratio > 1) {
            // A landscape target gets a width near 2, wider than the image before scaling, and y
            // is kept to 0.05–0.95.
            width = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minY = verticalMin;
            maxY = verticalMax;
            log("createVerticalPanROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using widthRatio " + width);
        } else {
            width = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minY = 0;
            maxY = 1;
            log("createVerticalPanROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using widthRatio " + width);
        }

        // ratioBound is the width at which panHeight would equal 1; when the width is within 0.05
        // of it, the width is moved 0.05 above the bound if the bound exceeds 1, otherwise 0.05
        // below.
        float ratioBound = imageHeight * ratio / imageWidth;
        if (Math.abs(width - ratioBound) < 0.05f) {
            if (ratioBound > 1) {
                width = 0.05f + ratioBound;
            } else {
                width = ratioBound - 0.05f;
            }
            log("  Adjust widthRatio as " + width + ", for ratioBound " + ratioBound);
        }

        log("  bound: " + minY + ", " + maxY);

        float minX = (1 - width) * 0.5f;
        float maxX = 1 - minX;
        // Height fraction matching ratio: for 1080x1920 at ratio 0.5625 with width 0.85,
        // 1080*0.85/0.5625/1920 = 0.85, so the pan runs from y 0–0.85 to 0.15–1.
        float panHeight = imageWidth * width / ratio / imageHeight;
        float startMaxY = minY + panHeight;
        float endMinY = maxY - panHeight;

        if (topToBottom) {
            log("  from top to bottom");
            return createROIEffect(minX, minY, maxX, startMaxY, minX, endMinY, maxX, maxY, scaleX, scaleY);
        } else {
            log("  from bottom to top");
            return createROIEffect(minX, endMinY, maxX, maxY, minX, minY, maxX, startMaxY, scaleX, scaleY);
        }
    }

    /**
     * Like the vertical pan, but the width differs by 0.1 between start and end, and each window's
     * height follows from its own width.
     */
    public static RoiEffect createVerticalPanZoomROI(int imageWidth, int imageHeight, float ratio, boolean topToBottom) {
        float scaleX = 1;
        float scaleY = 1;

        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float width, minY, maxY;
        if (ratio > 1) {
            width = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minY = verticalMin;
            maxY = verticalMax;
            log("createVerticalPanZoomROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using widthRatio " + width);
        } else {
            width = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minY = 0;
            maxY = 1;
            log("createVerticalPanZoomROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using widthRatio " + width);
        }

        // The coin flip picks whether the window widens or narrows as it moves.
        float startWidth, endWidth;
        if (random.nextBoolean()) {
            startWidth =  width + 0.05f;
            endWidth = width - 0.05f;
        } else {
            startWidth =  width - 0.05f;
            endWidth = width + 0.05f;
        }

        log("  width ratio: " + startWidth + ", " + endWidth);
        log("  bound: " + minY + ", " + maxY);

        float startMinX = (1 - startWidth) * 0.5f;
        float startMaxX =  1 - startMinX;
        // The start window spans y from minY to startMinY.
        float startMinY = minY + startWidth * imageWidth / ratio / imageHeight;

        float endMinX = (1 - endWidth) * 0.5f;
        float endMaxX =  1 - endMinX;
        // The end window spans y from endMaxY to maxY, so it sits flush with the far bound.
        float endMaxY = maxY - endWidth * imageWidth / ratio / imageHeight;

        if (topToBottom) {
            log("  from top to bottom");
            return createROIEffect(startMinX, minY, startMaxX, startMinY, endMinX, endMaxY, endMaxX, maxY, scaleX, scaleY);
        } else {
            log("  from bottom to top");
            return createROIEffect(endMinX, endMaxY, endMaxX, maxY, startMinX, minY, startMaxX, startMinY, scaleX, scaleY);
        }
    }

    /**
     * Both branches make width1 larger than width2, so window 1 is always the larger of the two
     * centred windows.
     */
    public static RoiEffect createVerticalZoomROI(int imageWidth, int imageHeight, float ratio, boolean largeToSmall) {
        float scaleX = 1;
        float scaleY = 1;

        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float width1, width2, centerY;
        if (ratio > 1) {
            width1 = secondaryRatio + 0.2f;
            width2 = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            // With the current bounds this is 0.5, the same centre as the portrait branch.
            centerY = (verticalMin + verticalMax) * 0.5f;
            log("createVerticalZoomROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using width " + width2 + ", " + width1);
        } else {
            width1 = 1;
            width2 = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            centerY = 0.5f;
            log("createVerticalZoomROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using width " + width2 + ", " + width1);
        }
        log("  width ratio: " + width1 + ", " + width2);

        float centerX = 0.5f;
        log("  Canter: " + centerX + ", " + centerY);

        // Heights come from widths by the inverse of the horizontal aspect rule, so each window
        // keeps the pixel aspect given by ratio.
        return createPairedROI(centerX, centerY, width1, width1 * imageWidth / ratio / imageHeight, width2, width2 * imageWidth / ratio / imageHeight, scaleX, scaleY, largeToSmall);
    }

    /**
     * The height stays fixed and centred; only the x position changes, from minX-aligned to
     * maxX-aligned.
     */
    public static RoiEffect createHorizontalPanROI(int imageWidth, int imageHeight, float ratio, boolean leftToRight) {
        float scaleX = 1;
        float scaleY = 1;

        float imageRatio = (float) imageWidth / imageHeight;
        if (imageRatio > ratio) {
            scaleY = imageRatio / ratio;
        } else {
            scaleX = ratio / imageRatio;
        }

        float height, minX, maxX;
        if (ratio > 1) {
            height = primaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minX = 0;
            maxX = 1;
            log("createHorizontalPanROI, landscape (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using heightRatio " + height);
        } else {
            height = secondaryRatio + (random.nextFloat() * 0.1f - 0.05f);
            minX = horizontalMin;
            maxX = horizontalMax;
            log("createHorizontalPanROI, portrait (" + imageWidth + "x" + imageHeight + ", " + ratio + "), using heightRatio " + height);
        }

        // ratioBound is the height at which the window width equals the full image width; a height
        // within 0.02 of it is moved 0.05 above the bound if the bound exceeds 1, otherwise 0.05
        // below.
        float ratioBound = imageWidth / ratio / imageHeight;
        if (Math.abs(height - ratioBound) < 0.02f) {
            if (ratioBound > 1) {
                height = 0.05f + ratioBound;
            } else {
                height = ratioBound - 0.05f;
            }
            log("  Adjust heightRatio as " + height + ", for ratioBound " + ratioBound);
        }

        log("  bound: " + minX + ", " + maxX);

        float startMinY = (1 - height) * 0.5f;
        float startMaxY = 1 - startMinY;
        float startMaxX = minX + imageHeight * height * ratio / imageWidth;

        // The end window reuses the start window's y extent, so the motion is purely horizontal.
        float endMaxY = startMaxY;
        float endMinY = startMinY;
        float endMinX = maxX - imageHeight * height * ratio / imageWidth;

        if (leftToRight) {
            log("  from left to right");
            return createROIEffect(minX, startMinY, startMaxX, startMaxY, endMinX, endMinY, maxX, endMaxY, scaleX, scaleY);
        } else {
            log("  from right to left");
            return createROIEffect(endMinX, endMinY, maxX, endMaxY, minX, startMinY, startMaxX, startMaxY, scaleX, scaleY);
        }
    }

    /**
     * Builds two windows sharing one centre; largeToSmall decides whether window 1 or window 2
     * comes first.
     */
    public static RoiEffect createPairedROI(float centerX, float centerY,
                                            float width1, float height1,
                                            float width2, float height2,
                                            float scaleX, float scaleY,
                                            boolean largeToSmall) {
        // Corners are the centre plus or minus half of each size: centre 0.5 with width 0.85 gives
        // 0.075 to 0.925.
        float minX1 = centerX - width1 * 0.5f;
        float maxX1 = centerX + width1 * 0.5f;
        float minY1 = centerY - height1 * 0.5f;
        float maxY1 = centerY + height1 * 0.5f;

        float minX2 = centerX - width2 * 0.5f;
        float maxX2 = centerX + width2 * 0.5f;
        float minY2 = centerY - height2 * 0.5f;
        float maxY2 = centerY + height2 * 0.5f;

        if (largeToSmall) {
            log("  from large to small");
            return createROIEffect(minX1, minY1, maxX1, maxY1, minX2, minY2, maxX2, maxY2, scaleX, scaleY);
        } else {
            log("  from small to large");
            return createROIEffect(minX2, minY2, maxX2, maxY2, minX1, minY1, maxX1, maxY1, scaleX, scaleY);
        }
    }

    /**
     * Applies scaleX to every x corner and scaleY to every y corner of both windows, then pairs
     * them as the start and end of the effect.
     */
    public static RoiEffect createROIEffect(float startMinX, float startMinY, float startMaxX, float startMaxY,
                                            float endMinX, float endMinY, float endMaxX, float endMaxY,
                                            float scaleX, float scaleY) {
        Roi startRoi = new Roi(scaleAroundCenter(startMinX, scaleX),
                scaleAroundCenter(startMinY, scaleY),
                scaleAroundCenter(startMaxX, scaleX),
                scaleAroundCenter(startMaxY, scaleY));
        Roi endRoi = new Roi(scaleAroundCenter(endMinX, scaleX),
                scaleAroundCenter(endMinY, scaleY),
                scaleAroundCenter(endMaxX, scaleX),
                scaleAroundCenter(endMaxY, scaleY));

        log("  create ROIEffect from " + startRoi + " to " + endRoi);
        return new RoiEffect(startRoi, endRoi);
    }

    /**
     * Shrinks distances from 0.5 by the scale factor: with scale 2, 0 maps to 0.25, 1 maps to
     * 0.75, and 0.5 stays fixed.
     */
    public static float scaleAroundCenter(float pos, float scale) {
        return (pos - 0.5f) / scale + 0.5f;
    }

    public static void log(String message, Object... args) {
    }
}
