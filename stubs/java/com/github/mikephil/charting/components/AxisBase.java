// A plain stand-in for the charting library's axes (com.github.mikephil.charting), written for this project's callers: keeps the settings given.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
	protected boolean drawGridLines = true;
	protected boolean drawLabels = true;

	public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

	public boolean isDrawGridLinesEnabled() { return drawGridLines; }

	public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

	public boolean isDrawLabelsEnabled() { return drawLabels; }
}
