// A plain stand-in for the charting library's ValueFormatter (com.github.mikephil.charting), written for this project's callers: turns a value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
