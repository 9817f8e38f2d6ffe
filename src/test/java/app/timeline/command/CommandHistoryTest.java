/*
 * Tests CommandHistory's undo and redo stack, using a command that appends to a list. The test
 * applies each command itself before pushing it; the expected "[a, b, c]" shows that push only
 * records a command and does not apply it. The tests cover undoing a group as one step, redo
 * order, dropping the redo branch after a new push, and the cap on kept steps.
 */
package app.timeline.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandHistoryTest {

    /** An edit of a list: apply appends a value, revert removes it. */
    private static Command append(List<String> target, String value) {
        // Revert removes the last element, so reverts give the right list only when they run in
        // the reverse order of the applies.
        return new Command() {
            @Override public void apply() { target.add(value); }
            @Override public void revert() { target.remove(target.size() - 1); }
        };
    }

    @Test
    public void undoRevertsTheLastEditGroupInReverseOrderAndRedoAppliesItAgain() {
        List<String> track = new ArrayList<>();
        CommandHistory history = new CommandHistory();
        Command first = append(track, "a");
        first.apply();
        history.push(first);
        CommandGroup group = new CommandGroup();
        group.add(append(track, "b"));
        group.add(append(track, "c"));
        // The group of two appends is applied once and pushed as one entry. One undo then removes
        // both "b" and "c".
        group.apply();
        history.push(group);
        assertEquals("[a, b, c]", track.toString());

        history.undo();
        assertEquals("[a]", track.toString());
        assertTrue(history.canUndo());
        assertTrue(history.canRedo());
        history.undo();
        assertTrue(track.isEmpty());
        assertFalse(history.canUndo());
        history.undo(); // nothing left: no-op
        assertTrue(track.isEmpty());

        // Redo applies the undone steps again, in order, and stops at the last one.
        history.redo();
        // The first redo replays "a", the next replays the whole group, and the third finds
        // nothing left to redo.
        assertEquals("[a]", track.toString());
        history.redo();
        history.redo();
        assertEquals("[a, b, c]", track.toString());
        assertFalse(history.canRedo());
        assertTrue(history.canUndo());
    }

    @Test
    public void pushAfterUndoDropsTheRedoBranch() {
        List<String> track = new ArrayList<>();
        CommandHistory history = new CommandHistory();
        for (String v : new String[] {"a", "b"}) {
            Command c = append(track, v);
            c.apply();
            history.push(c);
        }
        history.undo();
        Command c = append(track, "x");
        c.apply();
        // Pushing after an undo throws away the undone "b". The history then holds only "a" and
        // "x".
        history.push(c);
        assertFalse(history.canRedo());
        assertEquals(2, history.commandList.size());
        history.undo();
        assertEquals("[a]", track.toString());
    }

    @Test
    public void historyKeepsTheLast25Steps() {
        List<String> track = new ArrayList<>();
        CommandHistory history = new CommandHistory();
        // Thirty steps are pushed, but only the latest 25 are kept. Undoing all of them reverts
        // v29 down to v5 and leaves v0 to v4, so the size is 5 and index 4 is "v4".
        for (int i = 0; i < 30; i++) {
            Command c = append(track, "v" + i);
            c.apply();
            history.push(c);
        }
        assertEquals(25, history.commandList.size());
        int undone = 0;
        while (history.canUndo()) {
            history.undo();
            undone++;
        }
        assertEquals(25, undone);
        assertEquals(5, track.size());
        assertEquals("v4", track.get(4));
    }
}
