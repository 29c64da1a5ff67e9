// A plain stand-in for the charting library's LineChart (com.github.mikephil.charting), written for this project's callers: a line through the values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class LineChart extends BarLineChartBase {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawValues(Canvas canvas) {
		for (DataSet set : mData.getDataSets()) {
			// The line width and circle radius are fixed here, while the library takes them from
			// each LineDataSet's settings.
			paint.setStrokeWidth(3f);
			Entry last = null;
			for (Entry e : set.getYVals()) {
				float x = (e.getXIndex() + 0.5f) * columnWidth();
				paint.setColor(set.getColor(e.getXIndex()));
				if (last != null) canvas.drawLine((last.getXIndex() + 0.5f) * columnWidth(), yOf(last.getVal()), x, yOf(e.getVal()), paint);
				canvas.drawCircle(x, yOf(e.getVal()), 5f, paint);
				if (mData.isDrawValuesEnabled()) {
					paint.setColor(mData.getValueTextColor());
					canvas.drawText(label(e.getVal()), x, yOf(e.getVal()) - 8, paint);
				}
				last = e;
			}
		}
	}
}
