// A plain stand-in for the charting library's chart data (com.github.mikephil.charting), written for this project's callers: x labels, data sets and value settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartData {
	private final List<String> xVals;
	private final List<? extends DataSet> dataSets;
	private ValueFormatter valueFormatter;
	private float valueTextSize = 10f;
	private int valueTextColor = Color.BLACK;
	private Typeface valueTypeface;
	private boolean drawValues = true;

	public ChartData(List<String> xVals, List<? extends DataSet> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() { return xVals; }

	public List<? extends DataSet> getDataSets() { return dataSets; }

	public DataSet getDataSetByIndex(int index) { return dataSets.get(index); }

	public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

	public ValueFormatter getValueFormatter() { return valueFormatter; }

	public void setValueTextSize(float size) { valueTextSize = size; }

	public float getValueTextSize() { return valueTextSize; }

	public void setValueTextColor(int color) { valueTextColor = color; }

	public int getValueTextColor() { return valueTextColor; }

	public void setValueTypeface(Typeface typeface) { valueTypeface = typeface; }

	public Typeface getValueTypeface() { return valueTypeface; }

	public void setDrawValues(boolean enabled) { drawValues = enabled; }

	public boolean isDrawValuesEnabled() { return drawValues; }

	/**
	 * All-negative values give 0 in this stub, because the search starts from 0; the library's
	 * ChartData reports the largest value, even when it is negative.
	 */
	public float getYMax() {
		float max = 0;
		for (DataSet set : dataSets) max = Math.max(max, set.getYMax());
		return max;
	}
}
