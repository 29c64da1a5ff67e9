// A plain stand-in for the charting library's data sets (com.github.mikephil.charting), written for this project's callers: the entries, label and colours given.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
	private final List<Entry> yVals;
	private final String label;
	private int[] colors = { Color.rgb(140, 234, 255) };

	public DataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() { return yVals; }

	public String getLabel() { return label; }

	public int getEntryCount() { return yVals.size(); }

	public float getYValueSum() {
		float sum = 0;
		for (Entry e : yVals) sum += e.getVal();
		return sum;
	}

	public float getYMax() {
		float max = 0;
		for (Entry e : yVals) max = Math.max(max, e.getVal());
		return max;
	}

	public void setColors(int[] colors) {
		if (colors != null && colors.length > 0) this.colors = colors;
	}

	public int getColor(int index) { return colors[index % colors.length]; }
}
