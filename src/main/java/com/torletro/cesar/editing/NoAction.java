/*
 * Empty queued action, standing in for a seek already sent directly.
 */
package com.torletro.cesar.editing;

class NoAction implements PlayerAction {
    final CESARPlayer player;

    NoAction(CESARPlayer player) {
        this.player = player;
    }

    public void execute() {
    }
}
