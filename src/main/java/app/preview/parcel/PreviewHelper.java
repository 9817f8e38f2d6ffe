/*
 * Builds timeline clips for previews and for items picked from the library. resolvePreviewFile
 * copies the built-in preview sources once from app resources or assets into internal storage,
 * where they are wrapped as media clips. createMedia turns each kind of library unit into the
 * matching clip type, and createClip and createPreviewClip place a media clip on a TrackClip
 * spanning from zero to its duration. createVideoClip does the same for a file path, reading
 * duration, MIME type and rotation from the file itself. Each clip built from a file gets its own
 * fade transition from createDefaultTransition.
 */
package app.preview.parcel;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import app.editor.items.AudioUnit;
import app.editor.items.DriveItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.ResourceItem;
import app.editor.items.StickerItem;
import app.editor.items.StickerItem2;
import app.editor.items.TitleItem;
import app.editor.items.VideoItem;
import app.effects.loader.EffectManager;
import app.iap.MediaFiles;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.ParticleClip;
import app.timeline.TextClip;
import app.timeline.TrackClip;
import app.timeline.Transition;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreviewHelper {

    /**
     * Each constant names its source: a drawable resource id for the two images, or an asset path
     * for the video, which uses -1 because it has no resource id.
     */
    public enum PreviewType {
        PREVIEW_A(R.drawable.effect_source_a, "effect_source_a.png", false),
        PREVIEW_B(R.drawable.effect_source_b, "effect_source_b.png", false),
        PREVIEW_EFFECT(-1, "video/demo.mp4", true);

        public final int resId;
        public final String fileName;
        public final boolean video;

        PreviewType(int resId, String fileName, boolean video) {
            this.resId = resId;
            this.fileName = fileName;
            this.video = video;
        }

        public int getResId() {
            return resId;
        }

        public boolean isVideo() {
            return video;
        }

        public String getName() {
            return fileName;
        }
    }

    public static File resolvePreviewFile(PreviewType type) {
        String name = type.getName();
        // Keeps only the part after the last slash, so "video/demo.mp4" is stored as "demo.mp4"; a
        // name without a slash stays whole because lastIndexOf gives -1.
        String copyFileName = name.substring(name.lastIndexOf("/") + 1);
        File internalFile = App.getAppContext().getFileStreamPath(copyFileName);
        // A copy made earlier is reused, so each source is copied only on first use.
        if (internalFile.exists()) {
            return internalFile;
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // Video previews are opened from the assets folder by path, images from raw resources
            // by id.
            if (type.isVideo()) {
                inputStream = App.getAppResources().getAssets().open(type.getName());
            } else {
                inputStream = App.getAppResources().openRawResource(type.getResId());
            }

            outputStream = App.getAppContext().openFileOutput(copyFileName,
                    Context.MODE_PRIVATE);

            int count;
            byte[] buffer = new byte[1024 * 4];
            while ((count = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, count);
        } catch (FileNotFoundException ignore) {
            // The partial copy is removed, but the same File is still returned below even though
            // it may no longer exist.
            internalFile.delete();
        } catch (IOException ignore) {
            internalFile.delete();
        } finally {
            // Both streams are closed whatever happened, and errors from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return internalFile;
    }

    public static TrackClip createPreviewClip(PreviewType type, long durationUs) {
        TrackClip trackClip = new TrackClip();

        MediaClip clip = createPreviewMedia(type, durationUs);
        trackClip.setTimelineClip(clip);
        trackClip.setBeginUs(0);
        // The track clip spans from zero to the media clip's own duration, which here equals
        // durationUs.
        trackClip.setEndUs(clip.getDurationUs());

        return trackClip;
    }

    public static TrackClip createClip(LibraryUnit libraryUnit) {
        // Only these five library unit kinds are accepted, and any other throws before a clip is
        // built; AudioUnit passes as a DriveItem, as the cast in createMedia relies on.
        if (!(libraryUnit instanceof DriveItem) && !(libraryUnit instanceof TitleItem)
                && !(libraryUnit instanceof StickerItem2) && !(libraryUnit instanceof StickerItem)
                && !(libraryUnit instanceof ParticleUnit)) {
            throw new IllegalArgumentException("Unsupported library unit.");
        }

        TrackClip trackClip = new TrackClip();

        MediaClip clip = createMedia(libraryUnit);
        trackClip.setTimelineClip(clip);
        trackClip.setBeginUs(0);
        trackClip.setEndUs(clip.getDurationUs());

        return trackClip;
    }

    public static MediaClip createPreviewMedia(PreviewType type, long durationUs) {
        Clip clip;

        // The file is resolved, and copied if needed, before the clip is made, so the clip path
        // always points into internal storage.
        File file = resolvePreviewFile(type);
        clip = new Clip(file.getAbsolutePath(), createDefaultTransition());

        // The MIME type follows the preview kind; the default case treats any other constant as a
        // PNG.
        switch (type) {
            case PREVIEW_A:
                clip.setMimeType("image/png");
                break;
            case PREVIEW_B:
                clip.setMimeType("image/png");
                break;
            case PREVIEW_EFFECT:
                clip.setMimeType("video/mp4");
                break;
            default:
                clip.setMimeType("image/png");
        }

        // Preview media starts at zero and lasts the requested durationUs, both as trimmed and as
        // original length.
        clip.setInTimeUs(0);
        clip.setOutTimeUs(durationUs);
        clip.setOriginalDuration(durationUs);

        return clip;
    }

    public static TrackClip createVideoClip(String path) {
        TrackClip trackClip = new TrackClip();
        Clip clip = new Clip(path, createDefaultTransition());

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        String mime;
        try {
            // Metadata is read inside try so the retriever is released even when setDataSource or
            // extraction throws.
            mediaMetadataRetriever.setDataSource(path);
            duration = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mime = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignore) {
            }
        }
        int orientation = MediaFiles.getRotation(path);
        // The retriever reports milliseconds, so "2500" becomes 2,500,000 microseconds; a missing
        // duration comes back null and makes parseLong throw.
        long durationUs = Long.parseLong(duration) * 1000;

        clip.setMimeType(mime);
        clip.setOrientation(orientation);
        clip.setInTimeUs(0);
        clip.setOutTimeUs(durationUs);
        clip.setOriginalDuration(durationUs);

        trackClip.setTimelineClip(clip);
        trackClip.setBeginUs(0);
        trackClip.setEndUs(durationUs);

        return trackClip;
    }

    /**
     * Picks the clip type by testing the unit's class in order, and the first matching branch
     * wins; units matching none give null. Every result except a GIF photo then gets in time zero,
     * with out time and original length taken from the unit's duration.
     */
    public static MediaClip createMedia(LibraryUnit libraryUnit) {
        MediaClip clip = null;
        if (libraryUnit instanceof VideoItem) {
            Clip temp;
            VideoItem source = (VideoItem) libraryUnit;
            temp = new Clip(source.getThumbnailName(), createDefaultTransition());
            clip = temp;
            temp.setMimeType(source.getSubtitle());
            temp.setOrientation(source.getRotation());
        } else if (libraryUnit instanceof PhotoUnit) {
            Clip temp;
            PhotoUnit source = (PhotoUnit) libraryUnit;
            temp = new Clip(source.getThumbnailName(), createDefaultTransition());
            clip = temp;
            // GIF photos take their length from the file rather than the unit, so their times are
            // set here and skipped by the common block below.
            if ("image/gif".equalsIgnoreCase(source.getSubtitle())) {
                long gifDurationUs = MediaFiles.getMediaInfo(new File(source.getThumbnailName()),
                        MediaFiles.MediaFileType.IMAGE).duration;
                if (gifDurationUs > 0) {
                    // Repeat whole GIF loops to cover the minimum duration
                    int count = (int) Math.ceil(300000000 / (double) gifDurationUs);
                    gifDurationUs *= count;
                }

                // When the GIF duration is unknown or zero, the unit's own duration is used
                // instead.
                clip.setOriginalDuration(gifDurationUs > 0 ? gifDurationUs
                        : source.getDuration());
                clip.setInTimeUs(0);
                clip.setOutTimeUs(gifDurationUs <= 0 ? source.getDuration()
                        : gifDurationUs);
            }
            temp.setMimeType(source.getSubtitle());
            temp.setOrientation(source.getKind());
        } else if (libraryUnit instanceof StickerItem
                && ((StickerItem) libraryUnit).isStickerDownloaded()
                && ((StickerItem) libraryUnit).getPipType() == 4) {
            StickerItem source = (StickerItem) libraryUnit;
            StringBuilder ripplePath = new StringBuilder(source.getStickerDirectory());
            ripplePath.append(File.separator).append(source.getFileName());
            clip = new ParticleClip(source.getTitleTemplatePath(), ripplePath.toString(),
                    source.getSubtitle());
        } else if (libraryUnit instanceof StickerItem) {
            StickerItem source = (StickerItem) libraryUnit;
            StringBuilder path = new StringBuilder(source.getStickerDirectory());
            path.append(File.separator).append(source.getFileName());
            float scaleX = source.getSizeX();
            float scaleY = source.getSizeY();
            MediaClip2 temp = new MediaClip2(path.toString(),
                    source.getMimeType(),
                    source.getWidth(),
                    source.getHeight(),
                    source.getRotation(),
                    source.getOffsetX(),
                    source.getOffsetY(),
                    scaleX,
                    scaleY,
                    source.getSubtitle());
            int itemCount = source.getItemCount();
            // Animated stickers add each frame in order and then set the animation duration;
            // stickers with no items skip both.
            if (itemCount > 0) {
                for (int index = 0; index < itemCount; index++) {
                    temp.addAnimationImage(source.getItem(index));
                }
                temp.setAnimationDurationMs(source.getAnimationDuration());
            }
            temp.setMimeType(source.getMimeType());
            temp.setOrientation(source.getRotation());
            clip = temp;
        } else if (libraryUnit instanceof StickerItem2) {
            MediaClip2 temp;
            StickerItem2 source = (StickerItem2) libraryUnit;
            String ptr = source.getFolderPath() + File.separator + source.getName();
            float scaleX = source.getScale();
            float scaleY = source.getOffset();
            temp = new MediaClip2(ptr, source.getMimeType(), source.getSortOrder(),
                    source.getKind(), source.getRevision(), source.getWidthRatio(),
                    source.getHeightRatio(), scaleX, scaleY, source.getLabel());
            int itemCount = source.getItemCount();
            if (itemCount > 0) {
                for (int index = 0; index < itemCount; index++) {
                    temp.addAnimationImage(source.getItem(index));
                }
                temp.setAnimationDurationMs(source.getAnimationDuration());
            }
            temp.setMimeType(source.getMimeType());
            temp.setOrientation(source.getRevision());
            clip = temp;
        } else if (libraryUnit instanceof AudioUnit) {
            DriveItem source = (AudioUnit) libraryUnit;
            AudioClip audioClip = new AudioClip(source.getThumbnailName());
            clip = audioClip;
            audioClip.setMimeType(source.getSubtitle());
        } else if (libraryUnit instanceof ParticleUnit) {
            ParticleUnit source = (ParticleUnit) libraryUnit;
            StringBuilder path = new StringBuilder(source.getFolder());
            path.append(File.separator).append(source.getFileName());
            clip = new ParticleClip(source.getTitleTemplatePath(), path.toString(),
                    source.getResourceName());
        } else if (libraryUnit instanceof TitleItem) {
            ResourceItem titleItem = (TitleItem) libraryUnit;
            clip = new TextClip(titleItem.category, titleItem.itemName,
                    titleItem.getSource());
        }

        // GIF photos are excluded here because their in, out and original times were already set
        // from the loop count.
        if (clip != null && !(libraryUnit instanceof PhotoUnit
                && "image/gif".equalsIgnoreCase(((PhotoUnit) libraryUnit)
                        .getSubtitle()))) {
            clip.setInTimeUs(0);
            long durationUs = libraryUnit.getDuration();
            clip.setOutTimeUs(durationUs);
            clip.setOriginalDuration(durationUs);
        }

        return clip;
    }

    /**
     * A new Transition is built on each call, so clips never share one instance.
     */
    public static Transition createDefaultTransition() {
        return new Transition(EffectManager.getEffect("Transition", "Fade"));
    }

}
