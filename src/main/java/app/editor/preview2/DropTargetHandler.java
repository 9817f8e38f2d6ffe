/*
 * Marks which timeline tracks can take the item being dragged or the clip being moved. onEvent
 * requires the main thread, then sends library items to highlightForItem, which sets drop targets,
 * and track clips to highlightForClip, which sets move targets; other events are ignored. Items
 * are sorted by type and by flags: pip on photos, installed on videos and builtIn on colours.
 * setDropTargets and setMoveTargets walk every track from EditorPanel.tracksOf, marking those
 * whose class is listed and clearing the rest.
 */
package app.editor.preview2;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.editor.EventBus;
import app.editor.items.StickerItem2;
import app.editor.items.ColorItem;
import app.editor.items.EffectItem;
import app.editor.items.AudioUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.LibraryUnit;
import app.editor.items.SoundClipUnit;
import app.editor.items.StickerItem;
import app.editor.items.TitleItem;
import app.editor.items.TransitionItem;
import app.editor.items.VideoItem;
import app.iap.DeviceCapabilityManager;
import app.timeline.Clip;
import app.timeline.TextClip;
import app.timeline.TrackClip;
import app.timeline.MediaTypeChecks;
import app.timeline.MediaClip;

import com.torletro.powerdirector.App;

import java.util.List;

public class DropTargetHandler extends EventBus.Subscriber
{
    public final EditorPanel editor;

    public DropTargetHandler(EditorPanel editor, EventBus.EventType type)
    {
        super(type);
        this.editor = editor;
    }

    @Override
    public void onEvent(Object event)
    {
        App.checkMainThread();
        if (event instanceof LibraryUnit)
        {
            highlightForItem((LibraryUnit) event);
        }
        else if (event instanceof TrackClip)
        {
            highlightForClip((TrackClip) event);
        }
    }

    /**
     * Photos flagged pip, installed videos on devices that support PiP video, built-in colours,
     * both sticker types, particles and titles may go on a PiP track.
     */
    public final boolean canGoOnPipTrack(LibraryUnit item)
    {
        return item instanceof PhotoUnit && ((PhotoUnit) item).pip
                || item instanceof VideoItem && ((VideoItem) item).installed && DeviceCapabilityManager.isPipVideoSupported()
                || item instanceof ColorItem && ((ColorItem) item).builtIn || item instanceof StickerItem
                || item instanceof ParticleUnit || item instanceof TitleItem
                || item instanceof StickerItem2;
    }

    /**
     * Video items also light the audio track, and effects also light PiP tracks. An installed
     * video on a device without PiP video support, or any item matching no rule, makes no call, so
     * the previous highlight stays as it was.
     */
    public final void highlightForItem(LibraryUnit item)
    {
        if (canGoOnVideoTrack(item))
        {
            if (item instanceof VideoItem)
            {
                setDropTargets(VpTrack.class, AudioClipUnit.class);
            }
            else if (item instanceof EffectItem)
            {
                setDropTargets(VpTrack.class, PipTimelineController.class);
            }
            else
            {
                setDropTargets(VpTrack.class);
            }
        }
        else if (!(item instanceof AudioUnit) && !(item instanceof SoundClipUnit))
        {
            if (canGoOnPipTrack(item))
            {
                setDropTargets(PipTimelineController.class);
            }
        }
        else
        {
            setDropTargets(AudioClipUnit.class);
        }
    }

    /**
     * Compares exact classes with ==, so a subclass of a listed track class is not marked; with no
     * classes given, every track is cleared.
     */
    public final void setMoveTargets(Class... trackClasses)
    {
        for (TimelineTrack track : (List<TimelineTrack>) EditorPanel.tracksOf(editor))
        {
            boolean matches = false;
            for (Class trackClass : trackClasses)
            {
                matches |= track.getClass() == trackClass;
            }
            track.setMoveTarget(matches);
        }
    }

    /**
     * Mirrors the PiP flags: non-pip photos, non-installed videos and non-built-in colours go on
     * the main video track, plus every effect and transition. This is tested first in
     * highlightForItem, so effects and transitions never reach the PiP test.
     */
    public final boolean canGoOnVideoTrack(LibraryUnit item)
    {
        return item instanceof PhotoUnit && !((PhotoUnit) item).pip
                || item instanceof VideoItem && !((VideoItem) item).installed
                || item instanceof ColorItem && !((ColorItem) item).builtIn || item instanceof EffectItem
                || item instanceof TransitionItem;
    }

    /**
     * Tests run in order, so a clip passing isVideoClip is never checked as music or PiP.
     * Main-track video clips and composite video clips also allow the audio track; a clip matching
     * none of the tests changes nothing.
     */
    public final void highlightForClip(TrackClip trackClip)
    {
        MediaClip clip = trackClip.getTimelineClip();
        if (MediaTypeChecks.isVideoClip(clip))
        {
            if (MediaTypeChecks.isClipVideo(clip))
            {
                setMoveTargets(VpTrack.class, AudioClipUnit.class);
            }
            else
            {
                setMoveTargets(VpTrack.class);
            }
        }
        else if (MediaTypeChecks.isMusic(clip))
        {
            setMoveTargets(AudioClipUnit.class);
        }
        else if (isPipClip(clip))
        {
            if (MediaTypeChecks.isCompositeVideo(clip))
            {
                setMoveTargets(PipTimelineController.class, AudioClipUnit.class);
            }
            else
            {
                setMoveTargets(PipTimelineController.class);
            }
        }
    }

    /**
     * Stickers, text clips and non-video composites count as PiP; composite video counts only when
     * the device supports PiP video.
     */
    public final boolean isPipClip(MediaClip clip)
    {
        return MediaTypeChecks.isCompositeSticker(clip) || clip instanceof TextClip || MediaTypeChecks.isCompositeItem(clip) && !MediaTypeChecks.isCompositeVideo(clip)
                || MediaTypeChecks.isCompositeVideo(clip) && DeviceCapabilityManager.isPipVideoSupported();
    }

    public final void setDropTargets(Class... trackClasses)
    {
        for (TimelineTrack track : (List<TimelineTrack>) EditorPanel.tracksOf(editor))
        {
            boolean matches = false;
            for (Class trackClass : trackClasses)
            {
                matches |= track.getClass() == trackClass;
            }
            track.setDropTarget(matches);
        }
    }
}
