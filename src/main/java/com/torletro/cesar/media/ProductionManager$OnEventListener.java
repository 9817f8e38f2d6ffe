package com.torletro.cesar.media;

/**
 * Callbacks run on the production handler thread. onPreparing reports 0 to 98, onProduction 0 to
 * 100.
 */
public interface ProductionManager$OnEventListener {

	void onCompleted();
	void onPreparing(int progress);
	void onPrepared();
	void onProduction(int progress);	
}
