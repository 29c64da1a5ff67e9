// A plain stand-in for the charting library's Highlight (com.github.mikephil.charting), written for this project's callers: which value is selected.
package com.github.mikephil.charting.utils;

public class Highlight {
	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() { return xIndex; }

	public int getDataSetIndex() { return dataSetIndex; }
}
