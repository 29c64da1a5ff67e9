// A plain stand-in for the charting library's YAxis (com.github.mikephil.charting), written for this project's callers: keeps the settings given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * None of these settings are used in drawing: this stub draws no y axis or labels, unlike the
 * library.
 */
public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART, INSIDE_CHART
	}

	private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
	private int labelCount = 6;
	private ValueFormatter valueFormatter;
	private float spaceTop = 10f;
	private float spaceBottom = 10f;

	public void setPosition(YAxisLabelPosition position) { this.position = position; }

	public void setLabelCount(int count) { labelCount = count; }

	public int getLabelCount() { return labelCount; }

	public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

	public ValueFormatter getValueFormatter() { return valueFormatter; }

	public void setSpaceTop(float percent) { spaceTop = percent; }

	public void setSpaceBottom(float percent) { spaceBottom = percent; }
}
