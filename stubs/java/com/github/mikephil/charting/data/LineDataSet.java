// A plain stand-in for the charting library's LineDataSet (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
