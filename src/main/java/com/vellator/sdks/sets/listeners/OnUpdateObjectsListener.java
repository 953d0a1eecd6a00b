/*
 * A single callback with no arguments and no return value, which implementers supply to be
 * notified that objects were updated.
 */
package com.vellator.sdks.sets.listeners;

public interface OnUpdateObjectsListener {

	void onUpdateObjectsListener();

}
