// A plain stand-in for the charting library's BarData (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData {

	public BarData(List<String> xVals, BarDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}
}
