// A plain stand-in for the charting library's XAxis (com.github.mikephil.charting), written for this project's callers: keeps the settings given.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private int spaceBetweenLabels = 4;
	private boolean avoidFirstLastClipping;

	public void setPosition(XAxisPosition position) { this.position = position; }

	public XAxisPosition getPosition() { return position; }

	public void setSpaceBetweenLabels(int characters) { spaceBetweenLabels = characters; }

	public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }
}
