// A plain stand-in for the charting library's PieChart (com.github.mikephil.charting), written for this project's callers: one sector per value,
// its label the value (or its share of the total, in percent) through the data's formatter, the centre text in the middle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart {
	private boolean usePercentValues;
	private String centerText = "";
	private boolean drawCenterText = true;
	private Typeface centerTextTypeface;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

	public void setCenterText(String text) { centerText = text; }

	public String getCenterText() { return centerText; }

	public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

	public void setCenterTextTypeface(Typeface typeface) { centerTextTypeface = typeface; }

	public void setRotationAngle(float angle) { rotationAngle = angle; }

	/**
	 * The flag is only stored, so dragging never turns this pie, whereas the library rotates it by
	 * touch when rotation is enabled.
	 */
	public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

	/** The number drawn for a value: the value itself, or its percentage of the data set's total. */
	public float getDrawnValue(Entry e) {
		float sum = mData.getDataSetByIndex(0).getYValueSum();
		return usePercentValues ? (sum == 0 ? 0 : e.getVal() / sum * 100f) : e.getVal();
	}

	@Override
	protected void drawData(Canvas canvas) {
		DataSet set = mData.getDataSetByIndex(0);
		float sum = set.getYValueSum();
		float size = Math.min(getWidth(), getHeight()) * 0.8f;
		RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		float space = set instanceof PieDataSet ? ((PieDataSet) set).getSliceSpace() : 0;
		float angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			Entry e = set.getYVals().get(i);
			float sweep = sum == 0 ? 0 : e.getVal() / sum * 360f;
			paint.setColor(set.getColor(i));
			// Sectors are drawn right to the centre with no hole, while the library's PieChart
			// draws a centre hole by default.
			canvas.drawArc(box, angle, Math.max(0, sweep - space), true, paint);
			if (mData.isDrawValuesEnabled()) {
				double mid = Math.toRadians(angle + sweep / 2);
				paint.setColor(mData.getValueTextColor());
				paint.setTextSize(mData.getValueTextSize() * getResources().getDisplayMetrics().density);
				canvas.drawText(label(getDrawnValue(e)), box.centerX() + (float) Math.cos(mid) * size / 3,
						box.centerY() + (float) Math.sin(mid) * size / 3, paint);
			}
			angle += sweep;
		}
		if (drawCenterText) {
			paint.setColor(Color.BLACK);
			paint.setTypeface(centerTextTypeface);
			paint.setTextAlign(android.graphics.Paint.Align.CENTER);
			canvas.drawText(centerText, box.centerX(), box.centerY(), paint);
			paint.setTextAlign(android.graphics.Paint.Align.LEFT);
			paint.setTypeface(null);
		}
	}

	/** The sector under a point, by its angle from the centre. */
	@Override
	protected int indexAt(float x, float y) {
		DataSet set = mData.getDataSetByIndex(0);
		float sum = set.getYValueSum();
		// Only the angle counts, so a tap outside the circle still picks a sector, whereas the
		// library selects nothing beyond the pie's radius.
		double touch = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		float angle = (float) (((touch - rotationAngle) % 360 + 360) % 360);
		float start = 0;
		for (Entry e : set.getYVals()) {
			float sweep = sum == 0 ? 0 : e.getVal() / sum * 360f;
			if (angle >= start && angle < start + sweep) return e.getXIndex();
			start += sweep;
		}
		return -1;
	}
}
