// A plain stand-in for the charting library's charts with axes (com.github.mikephil.charting), written for this project's callers:
// keeps the axes' settings and draws the x labels and the value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public abstract class BarLineChartBase extends Chart {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() { return xAxis; }

	public YAxis getAxisLeft() { return axisLeft; }

	public YAxis getAxisRight() { return axisRight; }

	public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

	protected float columnWidth() { return getWidth() / (float) Math.max(1, mData.getXVals().size()); }

	/** The y position of a value, the highest value at the top. */
	protected float yOf(float value) {
		float max = mData.getYMax();
		return getHeight() * 0.85f - (max == 0 ? 0 : value / max * getHeight() * 0.7f);
	}

	@Override
	protected void drawData(Canvas canvas) {
		if (drawGridBackground) {
			paint.setColor(0xFFF0F0F0);
			canvas.drawRect(0, 0, getWidth(), getHeight() * 0.85f, paint);
		}
		drawValues(canvas);
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			paint.setColor(xAxis.getTextColor());
			for (int i = 0; i < mData.getXVals().size(); i++) {
				canvas.drawText(mData.getXVals().get(i), i * columnWidth(), getHeight() * 0.92f, paint);
			}
		}
	}

	protected abstract void drawValues(Canvas canvas);
}
