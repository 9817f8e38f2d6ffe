/*
 * A single undoable edit step: apply performs or redoes it, and revert undoes it.
 */
package app.timeline.command;

public interface Command {
  void apply();

  void revert();
}
