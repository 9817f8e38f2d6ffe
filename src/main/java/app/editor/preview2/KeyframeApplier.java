/*
 * An undoable command over track volumes. apply writes each track id's volume from valuesA and
 * revert writes them from valuesB, both through setTrackVolume on the owner panel's timeline
 * state. An empty map changes nothing.
 */
package app.editor.preview2;

import java.util.HashMap;

import app.timeline.command.CommandGroup;

public class KeyframeApplier extends CommandGroup
{
    public final EditorPanel owner;
    public final HashMap valuesA;
    public final HashMap valuesB;

    public KeyframeApplier(EditorPanel panel, HashMap valuesA, HashMap valuesB)
    {
        this.owner = panel;
        this.valuesA = valuesA;
        this.valuesB = valuesB;
    }

    public final void applyValues(HashMap<Integer, Float> valueMap)
    {
        // Each key is a track id and its value is the volume to set; the maps are stored untyped
        // and read here as Integer to Float.
        for (int id : valueMap.keySet())
        {
            float val = valueMap.get(id);
            EditorPanel.timelineStateOf(owner).setTrackVolume(id, val);
        }
    }

    @Override
    public void revert()
    {
        applyValues(valuesB);
    }

    @Override
    public void apply()
    {
        applyValues(valuesA);
    }
}
