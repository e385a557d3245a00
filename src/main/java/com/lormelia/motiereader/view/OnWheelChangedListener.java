package com.lormelia.motiereader.view;

/**
 * Wheel changed listener interface.
 * <p>All the listeners should be notified when wheel current item changes.</p>
 */
public interface OnWheelChangedListener {
	
	/** 
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
