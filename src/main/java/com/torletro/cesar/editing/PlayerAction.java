/*
 * Deferred player call, queued while preparing and run by onPrepared.
 */
package com.torletro.cesar.editing;

interface PlayerAction {
    public void execute();
}
