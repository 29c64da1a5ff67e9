// A plain stand-in for the charting library's PercentFormatter (com.github.mikephil.charting), written for this project's callers: a value shown as a percentage.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
	private final DecimalFormat format = new DecimalFormat("0.0");

	@Override
	public String getFormattedValue(float value) {
		return format.format(value) + " %";
	}
}
