/*
 * Composite command that applies its children in insertion order and reverts them by iterating
 * ReverseIterable.reverse(commands) instead of the plain order that apply uses; callers fill it
 * with add before it is run.
 */
package app.timeline.command;

import app.util.graphics.ReverseIterable;

import java.util.ArrayList;
import java.util.List;

public class CommandGroup implements Command {

  public final List<Command> commands;

  public CommandGroup() {
    this.commands = new ArrayList<>();
  }

  public void add(Command p_command) {
    commands.add(p_command);
  }

  @Override
  public void apply() {
    for (final Command cmd : commands) {
      cmd.apply();
    }
  }

  @Override
  public void revert() {
    for (final Command cmd : ReverseIterable.reverse(commands)) {
      cmd.revert();
    }
  }

  /**
   * Lets a caller tell whether any command was added to the group.
   */
  public boolean isEmpty() {
    return commands.isEmpty();
  }

  @Override
  public String toString() {
    // Falls back to Object's class name and hash; unlike the single commands, it has no fixed
    // label.
    return super.toString();
  }
}
