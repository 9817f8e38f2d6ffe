package com.torletro.cesar.media;

import android.os.Handler;
import android.os.Message;

import com.torletro.cesar.renderengine.ErrorHandler;

/**
 * Handles the production messages on the production handler thread.
 */
class ProductionManager$HandlerCallback implements Handler.Callback {
	final ProductionManager productionManager;
	
	/**
	 * These must equal ProductionManager's MESSAGE_* values.
	 */
	final static private int START = 0;
	final static private int PROCESS = 1;
	final static private int RESUME = 2;
	final static private int PAUSE = 3;
	final static private int RELEASE = 4;
	
	ProductionManager$HandlerCallback(ProductionManager parent) {
	    productionManager = parent;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case START:
				productionManager.doStart();
				return true;
			case PROCESS:
				productionManager.doProcess();
				return true;
			case RESUME:
				productionManager.doResume((Boolean)msg.obj);
				return true;
			case PAUSE:
				productionManager.doPause((Boolean)msg.obj);
				return true;
			case RELEASE:
				productionManager.doRelease();
				return true;
			default:
				return false;
			}
		} catch (Throwable t) {
			// Catch every error/exception which may occur while handling a message
			ErrorHandler.handle(t);
			return false;
		}
	}
}
