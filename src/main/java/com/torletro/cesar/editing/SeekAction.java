/*
 * Replays a seek requested during preparation, choosing the accurate or fast player seek by
 * isAccurate; run after prepare, it reaches the engine directly.
 */
package com.torletro.cesar.editing;

class SeekAction implements PlayerAction {
    final CESARPlayer player;
    final long timeUs;
    final boolean isAccurate;

    SeekAction(CESARPlayer player, long timeUs, boolean isAccurate) {
        this.player = player;
        this.timeUs = timeUs;
        this.isAccurate = isAccurate;
    }

    public void execute() {
        if (isAccurate) {
            player.seekToAsync(timeUs);
        } else {
            player.fastseekToAsync(timeUs);
        }
    }
}
