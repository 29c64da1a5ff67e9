// A plain stand-in for the charting library's BarChart (com.github.mikephil.charting), written for this project's callers: one bar per value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase {

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawValues(Canvas canvas) {
		// Only the first data set is drawn here, while the library's BarChart draws every data
		// set.
		DataSet set = mData.getDataSetByIndex(0);
		for (Entry e : set.getYVals()) {
			float left = e.getXIndex() * columnWidth();
			paint.setColor(set.getColor(e.getXIndex()));
			canvas.drawRect(left + columnWidth() * 0.1f, yOf(e.getVal()), left + columnWidth() * 0.9f, yOf(0), paint);
			if (mData.isDrawValuesEnabled()) {
				paint.setColor(mData.getValueTextColor());
				canvas.drawText(label(e.getVal()), left, yOf(e.getVal()) - 8, paint);
			}
		}
	}
}
