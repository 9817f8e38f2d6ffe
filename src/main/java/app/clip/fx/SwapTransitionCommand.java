/*
 * Command that sets one of two canvas settings on the editor and then rebinds the view. apply uses
 * canvasA and revert uses canvasB. The view is rebound after each change.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.CanvasAware;
import app.timeline.CanvasSettings;

public class SwapTransitionCommand implements Command {

    public SwapTransitionCommand(TimelineTrack track, CanvasAware editor,
                          CanvasSettings canvasA,
                          View v,
                          CanvasSettings canvasB) {
        this.track = track;
        this.editor = editor;
        this.canvasA = canvasA;
        this.v = v;
        this.canvasB = canvasB;
    }

    @Override
    public void apply() {
        // The canvas is set before bindView, so the rebind sees the new settings.
        editor.setCanvas(canvasA);
        track.bindView(v);
    }

    @Override
    public void revert() {
        editor.setCanvas(canvasB);
        track.bindView(v);
    }

    @Override
    public String toString() {
        // Command is an interface, so this is Object's form: the class name and hash code.
        return super.toString();
    }

    public final TimelineTrack track;
    public final CanvasAware editor;
    public final CanvasSettings       canvasA;
    public final View                 v;
    public final CanvasSettings       canvasB;
}
