package app.timeline;

/**
 * Helper for MediaItem type checks.
 */
public class MediaTypeChecks {
    
    /**
     * Check if item is a clip holding a photo (its callers: Ken Burns, photo crop, the random ROI)
     */
    public static boolean hasVideoFlag(MediaClip item) {
        // As with every check in this class, a null item returns false because instanceof fails on
        // null.
        return (item instanceof Clip) 
                && ((Clip) item).isPicture();
    }
    
    /**
     * Check if item is a clip marked as video
     */
    public static boolean isClipVideo(MediaClip item) {
        return (item instanceof Clip) && ((Clip) item).isVideo();
    }
    
    // MediaItem type checks
    public static boolean isMediaItem(MediaClip item) {
        return item instanceof app.timeline.MediaItem;
    }
    
    public static boolean isPicture(MediaClip item) {
        return item instanceof app.timeline.MediaItem 
                && ((app.timeline.MediaItem) item).getType() == app.timeline.MediaItem.MediaType.PICTURE;
    }
    
    public static boolean isVideoItem(MediaClip item) {
        return item instanceof app.timeline.MediaItem 
                && ((app.timeline.MediaItem) item).getType() == app.timeline.MediaItem.MediaType.VIDEO;
    }
    
    /**
     * Check if item is image-like (picture, sticker, or particle overlay)
     */
    public static boolean isImageLike(MediaClip item) {
        // DRAWABLE, VIDEO, MUSIC and OTHER items are not image-like.
        if (!isMediaItem(item)) return false;
        app.timeline.MediaItem mi = (app.timeline.MediaItem) item;
        return mi.getType() == app.timeline.MediaItem.MediaType.PICTURE
                || mi.getType() == app.timeline.MediaItem.MediaType.STICKER
                || mi.getType() == app.timeline.MediaItem.MediaType.PARTICLE;
    }
    
    /**
     * Check if item is video (quick check using MediaItem type)
     */
    public static boolean isVideo(MediaClip item) {
        // Applies the same test as isVideoItem.
        return item instanceof app.timeline.MediaItem 
                && ((app.timeline.MediaItem) item).getType() == app.timeline.MediaItem.MediaType.VIDEO;
    }
    
    public static boolean isOverlayItem(MediaClip item) {
        return item instanceof ParticleClip;
    }
    
    public static boolean isCompositeItem(MediaClip item) {
        return item instanceof MediaClip2;
    }
    
    /**
     * Check if item is canvas-aware and enabled
     */
    public static boolean isPipEnabled(MediaClip item) {
        return (item instanceof app.timeline.CanvasAware) 
                && ((app.timeline.CanvasAware) item).isEnabled();
    }
    
    /**
     * Check the enabled state of a clip or composite item
     */
    public static boolean hasPip(MediaClip item) {
        // Clip is tested first, so an item that is both a Clip and a MediaClip2 follows the Clip
        // rule. A Clip that is not CanvasAware gives false.
        if (item instanceof Clip) {
            return isPipEnabled(item);
        } else if (item instanceof MediaClip2) {
            return ((MediaClip2) item).isEnabled();
        }
        return false;
    }
    
    public static boolean isCompositeWithPip(MediaClip item) {
        // True only when the MediaClip2 also implements CanvasAware and reports itself enabled.
        return isCompositeItem(item) && isPipEnabled(item);
    }
    
    public static boolean isCompositePicture(MediaClip item) {
        return isCompositeItem(item) && ((MediaClip2) item).isPicture();
    }
    
    public static boolean isCompositeSticker(MediaClip item) {
        return isCompositeItem(item) && ((MediaClip2) item).isSticker();
    }
    
    public static boolean isCompositeVideo(MediaClip item) {
        return isCompositeItem(item) && ((MediaClip2) item).isVideo();
    }
    
    public static boolean isSpecialItem(MediaClip item) {
        return item instanceof TextClip;
    }
    
    /**
     * Check if item is playable (a clip holding a photo or marked as video)
     */
    public static boolean isPlayable(MediaClip item) {
        // Only Clip items can pass, so a MediaItem of type VIDEO is not playable here.
        return (item != null) && (
                hasVideoFlag(item) ||
                isClipVideo(item)
        );
    }
    
    public static boolean isVideoClip(MediaClip item) {
        return item instanceof Clip;
    }
    
    /**
     * Check if item is music/audio
     */
    public static boolean isMusic(MediaClip item) {
        return item instanceof AudioClip;
    }

    // The names the editor's callers use, on the checks above.
    public static boolean isVideoFlagL(MediaClip item) {
        return isVideoItem(item);
    }

    public static boolean isPhoto(MediaClip item) {
        return isPicture(item);
    }

    public static boolean isTitle(MediaClip item) {
        return isSpecialItem(item);
    }

    public static boolean isAudio(MediaClip item) {
        return isMusic(item);
    }

    public static boolean isPipImage(MediaClip item) {
        return isCompositePicture(item);
    }

    public static boolean isPipVideo(MediaClip item) {
        return isCompositeVideo(item);
    }

    public static boolean isSticker(MediaClip item) {
        return isCompositeSticker(item);
    }

    /** A PiP colour board: a composite item on a colour canvas. */
    public static boolean isPipColor(MediaClip item) {
        return isCompositeWithPip(item);
    }

    /** A clip on a colour canvas. */
    public static boolean isColor(MediaClip item) {
        return isVideoClip(item) && isPipEnabled(item);
    }

    /** A composite item showing one of the built-in drawables ("drawable://"). */
    public static boolean isGradient(MediaClip item) {
        return isCompositeItem(item) && ((MediaClip2) item).isDrawable();
    }
}
