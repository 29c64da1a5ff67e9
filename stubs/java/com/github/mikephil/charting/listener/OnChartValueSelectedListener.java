// A plain stand-in for the charting library's selection listener (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
