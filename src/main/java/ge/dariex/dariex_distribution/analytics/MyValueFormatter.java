/*
 * Formats chart values with grouping and two fixed decimals plus a suffix; in an English locale,
 * 1234.5f becomes "1,234.50 ლ".
 */
package ge.dariex.dariex_distribution.analytics;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter implements ValueFormatter {

	private DecimalFormat mFormat;

	public MyValueFormatter() {
	    mFormat = new DecimalFormat("###,###,###,##0.00");
	}

	@Override
	public String getFormattedValue(float value) {
	    return mFormat.format(value)+" ლ";
	}

}
