package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.CanvasAware;
import app.timeline.CanvasSettings;

public class SwapTransitionCommand implements Command {

    public SwapTransitionCommand(TimelineTrack o, CanvasAware editor,
                          CanvasSettings canvasA,
                          View v,
                          CanvasSettings canvasB) {
        this.o = o;
        this.editor = editor;
        this.canvasA = canvasA;
        this.v = v;
        this.canvasB = canvasB;
    }

    /**
     * Apply sets canvasA and undo sets canvasB. The view is rebound each time so it shows the
     * canvas just set.
     */
    @Override
    public void apply() {
        editor.setCanvas(canvasA);
        o.bindView(v);
    }

    @Override
    public void revert() {
        editor.setCanvas(canvasB);
        o.bindView(v);
    }

    @Override
    public String toString() {
        // This gives Object's class-and-hash text, unlike the fixed labels of the other commands.
        return super.toString();
    }

    public final TimelineTrack o;
    public final CanvasAware editor;
    public final CanvasSettings       canvasA;
    public final View                 v;
    public final CanvasSettings       canvasB;
}
