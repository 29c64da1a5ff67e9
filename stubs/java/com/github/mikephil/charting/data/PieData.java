// A plain stand-in for the charting library's PieData (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}

	public PieDataSet getDataSet() { return (PieDataSet) getDataSetByIndex(0); }
}
