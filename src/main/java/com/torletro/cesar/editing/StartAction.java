/*
 * Replays a start requested during preparation, after onPrepared runs any queued seek.
 */
package com.torletro.cesar.editing;

class StartAction implements PlayerAction {
    final CESARPlayer player;

    StartAction(CESARPlayer player) {
        this.player = player;
    }

    public void execute() {
        player.startAsync();
    }
}
