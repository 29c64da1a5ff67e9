// A plain stand-in for the charting library's chart view (com.github.mikephil.charting), written for this project's callers: it keeps the data,
// texts and settings it is given and draws plain shapes from them; a tap selects the value under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.AnimationEasing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public abstract class Chart extends View {
	protected ChartData mData;
	protected String description = "";
	protected float descriptionTextSize = 12f;
	protected String noDataText = "";
	protected String noDataTextDescription = "";
	protected Highlight[] highlighted;
	protected OnChartValueSelectedListener selectionListener;
	protected final Legend legend = new Legend();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ChartData data) { mData = data; }

	public ChartData getData() { return mData; }

	public void setDescription(String text) { description = text; }

	public String getDescription() { return description; }

	public void setDescriptionTextSize(float size) { descriptionTextSize = size; }

	public void setNoDataText(String text) { noDataText = text; }

	public void setNoDataTextDescription(String text) { noDataTextDescription = text; }

	public Legend getLegend() { return legend; }

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

	public void highlightValues(Highlight[] highs) { highlighted = highs; }

	public Highlight[] getHighlighted() { return highlighted; }

	/** Nothing moves here: the chart is drawn at once. */
	public void animateXY(int durationX, int durationY, AnimationEasing.EasingOption easing) {
		invalidate();
	}

	public void animateY(int durationY) {
		invalidate();
	}

	protected int entryCount() {
		return mData == null || mData.getDataSets().isEmpty() ? 0 : mData.getDataSetByIndex(0).getEntryCount();
	}

	/** The label a value gets on the chart, through the data's formatter. */
	protected String label(float value) {
		return mData.getValueFormatter() == null ? String.valueOf(value) : mData.getValueFormatter().getFormattedValue(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(descriptionTextSize * getResources().getDisplayMetrics().density);
		if (entryCount() == 0) {
			canvas.drawText(noDataText + " " + noDataTextDescription, 10, getHeight() / 2f, paint);
			return;
		}
		drawData(canvas);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(descriptionTextSize * getResources().getDisplayMetrics().density);
		canvas.drawText(description, 10, getHeight() - 10, paint);
	}

	protected abstract void drawData(Canvas canvas);

	/** The x index of the value at a point of the view (equal columns, or sectors for a pie). */
	protected int indexAt(float x, float y) {
		return (int) (x * entryCount() / Math.max(1, getWidth()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || entryCount() == 0) return true;
		int index = indexAt(event.getX(), event.getY());
		DataSet set = mData.getDataSetByIndex(0);
		Entry selected = null;
		for (Entry e : set.getYVals()) {
			if (e.getXIndex() == index) selected = e;
		}
		if (selected == null) {
			highlightValues(null);
			if (selectionListener != null) selectionListener.onNothingSelected();
		} else {
			Highlight h = new Highlight(index, 0);
			highlightValues(new Highlight[] { h });
			if (selectionListener != null) selectionListener.onValueSelected(selected, 0, h);
		}
		invalidate();
		return true;
	}
}
