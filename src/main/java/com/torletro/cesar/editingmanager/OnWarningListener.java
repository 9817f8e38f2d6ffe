package com.torletro.cesar.editingmanager;

/**
 * Interface definition for a callback to be invoked when the render engine encounters warnings.
 */
public interface OnWarningListener {
	/**
	 * Registered through ErrorHandler; EditingManager keeps no reference to it.
	 */
	void onWarning(Exception e);
}
