package ge.dariex.dariex_distribution.rs_service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the waybill service writes them (xsd:dateTime, e.g. 2026-12-17T10:05:08, maybe with
 * fractions and a zone, which are not read).
 */
public class PMWHelper {
	public static DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}

	/** null for empty text */
	public static Date ConvertFromWebService(String text) {
		if (text == null || text.trim().length() == 0) return null;
		try {
			return getDateFormat().parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text, e);
		}
	}
}
