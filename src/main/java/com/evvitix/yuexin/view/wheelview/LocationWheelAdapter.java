/*
 * Wheel adapter over a string array whose count is the array length; an out-of-range index falls
 * back to the first element.
 */
package com.evvitix.yuexin.view.wheelview;

public class LocationWheelAdapter implements WheelAdapter{
	private String[] type;
	public void setType(String[] type) {
		this.type = type;
	}

	public LocationWheelAdapter(String[] type) {
		this.type = type;
	}


	public int getItemsCount() {
		return type.length;
	}

	public int getMaximumLength() {
		// Returns the item count, not a text length.
		return type.length;
	}

	public String getItem(int index) {
		if (index >= 0 && index < type.length) {
			return type[index];
		}
		return type[0];
	}
}
