// A plain stand-in for the charting library's LineData (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData {

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
