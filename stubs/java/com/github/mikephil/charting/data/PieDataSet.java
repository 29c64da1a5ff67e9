// A plain stand-in for the charting library's PieDataSet (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {
	private float sliceSpace;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) { sliceSpace = degrees; }

	public float getSliceSpace() { return sliceSpace; }
}
