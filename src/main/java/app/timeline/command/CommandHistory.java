/*
 * Bounded undo/redo history. cursor indexes the last applied command, or is -1 when there is none,
 * and entries after it are redo steps. push drops those redo steps and appends, evicting the
 * oldest entry once 25 are held. undo reverts at cursor and steps back; redo steps forward and
 * reapplies. push never calls apply, so commands are recorded already applied.
 */
package app.timeline.command;

import java.util.ArrayList;

public class CommandHistory {

  private static final int CAPACITY = 25;
  public final ArrayList<Command> commandList;
  public int cursor;

  public CommandHistory() {
    commandList = new ArrayList<>();
    cursor = -1;
  }

  public void push(Command p_command) {
    discardRedo();
    truncateAndAdd(p_command);
  }

  public final void discardRedo() {
    // Needs cursor ≤ size - 1, which push, undo and redo keep; e.g. after pushing A, B, C (cursor
    // 2) and undoing twice (cursor 0), the next push removes C and B first.
    while (commandList.size() - 1 != cursor) {
      commandList.remove(commandList.size() - 1);
    }
  }

  /**
   * Undo one step.
   */
  public void undo() {
    if (cursor < 0) {
      return;
    }
    if (cursor < commandList.size()) {
      commandList.get(cursor).revert();
    }

    // The cursor moves back even when the revert was skipped, so canUndo turns false after the
    // first entry.
    cursor--;
  }

  /**
   * Redo the step after the cursor, if an undo left one.
   */
  public void redo() {
    if (!canRedo()) {
      return;
    }
    cursor++;
    commandList.get(cursor).apply();
  }

  public final boolean isFull() {
    return CommandHistory.CAPACITY == commandList.size();
  }

  public boolean canRedo() {
    return cursor < commandList.size() - 1;
  }

  public boolean canUndo() {
    return cursor >= 0;
  }

  public final void resetCursor() {
    cursor = -1;
  }

  public void clear() {
    resetCursor();
    commandList.clear();
  }

  public final void truncateAndAdd(Command p_command) {
    // When full, discardRedo has left the cursor at 24; removing index 0 and appending keeps it on
    // the new last entry, so it is not advanced.
    if (isFull()) {
      commandList.remove(0);
    } else {
      cursor++;
    }

    commandList.add(p_command);
  }
}
