/*
 * Seek-bar listener for the movie controller. Each touch phase posts
 * REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS with the phase name "begin", "progress" or "end".
 * For ROOM_LIBRARY sources it seeks the player directly and syncs the controls' position. For any
 * other source type it sends PERFORM_TIMELINE_SCROLL with an argument list built by buildArgs.
 */
package app.editor.preview;

import android.util.Log;
import android.widget.SeekBar;

import app.editor.EventBus;

import java.util.ArrayList;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MovieController owner;

    public SeekBarListener(MovieController owner) {
        this.owner = owner;
    }

    /**
     * Always a four-entry list: phase name, the bar, progress scaled by 1000 as a Long, and FALSE.
     * For example, progress 2500 gives 2,500,000L.
     */
    public final ArrayList<Object> buildArgs(String name, SeekBar bar) {
        final ArrayList<Object> args = new ArrayList<Object>(4);
        args.add(name);
        args.add(bar);
        // Multiplying by 1000L makes the product a long, so it cannot overflow int.
        args.add(Long.valueOf(bar.getProgress() * 1000L));
        args.add(Boolean.FALSE);
        return args;
    }

    public final void dispatchScroll(String name, SeekBar bar) {
        final ArrayList<Object> args = buildArgs(name, bar);
        // All three known phases send the same event and differ only in the name inside args; any
        // other name is logged and nothing is sent.
        if ("begin".equals(name)) {
            EventBus.dispatch(EventBus.EventType.PERFORM_TIMELINE_SCROLL, args);
        } else if ("progress".equals(name)) {
            EventBus.dispatch(EventBus.EventType.PERFORM_TIMELINE_SCROLL, args);
        } else if ("end".equals(name)) {
            EventBus.dispatch(EventBus.EventType.PERFORM_TIMELINE_SCROLL, args);
        } else {
            Log.e(MovieController.getTag(), "Unknown type to perform scroll: type = " + name);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as a setProgress call, are ignored, so moving the bar to
        // match playback does not start a seek.
        if (!fromUser) {
            return;
        }
        EventBus.postAsync(EventBus.EventType.REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS, "progress");
        switch (MovieController.getSource(owner).getType()) {
            case ROOM_LIBRARY:
                if (MovieController.getPlayer(owner) != null) {
                    MovieController.getPlayer(owner).seekExact(progress * 1000, true);
                }
                // The controls are synced from the player's actual position after the seek, not
                // from the bar value.
                if (MovieController.getControls(owner) != null && MovieController.getPlayer(owner) != null) {
                    MovieController.getControls(owner).setPosition(MovieController.getPlayer(owner).getPosition());
                }
                break;
            default:
                dispatchScroll("progress", seekBar);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EventBus.postAsync(EventBus.EventType.REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS, "begin");
        switch (MovieController.getSource(owner).getType()) {
            case ROOM_LIBRARY:
                // When seeking is not possible it returns without seeking, but the "begin" display
                // request has already been posted.
                if (!MovieController.canSeek(owner)) return;
                MovieController.getPlayer(owner).seekTo(seekBar.getProgress() * 1000);
                MovieController.getControls(owner).setPosition(MovieController.getPlayer(owner).getPosition());
                break;
            default:
                dispatchScroll("begin", seekBar);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For ROOM_LIBRARY nothing more is needed on release, since seeks were applied while
        // dragging.
        switch (MovieController.getSource(owner).getType()) {
            case ROOM_LIBRARY:
                break;
            default:
                dispatchScroll("end", seekBar);
                break;
        }
        // Here the display request is posted after the scroll, the reverse of the order used for
        // "begin" and "progress".
        EventBus.postAsync(EventBus.EventType.REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS, "end");
    }
}
