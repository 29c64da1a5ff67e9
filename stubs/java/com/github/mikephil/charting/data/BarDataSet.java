// A plain stand-in for the charting library's BarDataSet (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet {

	public BarDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
