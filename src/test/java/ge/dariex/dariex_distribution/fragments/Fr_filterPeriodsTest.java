/*
 * Compares the start and end of each of dx_current's filter periods, after
 * dx_tools.getFormatedDateToSQL, with the same period computed from java.time for today. It
 * repeats under three default locales, because the week's first day comes from Calendar and
 * therefore from the locale.
 */
package ge.dariex.dariex_distribution.fragments;

import static ge.dariex.dariex_distribution.tools.dx_current.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Locale;

import ge.dariex.dariex_distribution.tools.dx_tools;

/** The periods of the journals' filter menu (dx_current), as Fr_filter turns them into the SQL range. */
public class Fr_filterPeriodsTest {

	/**
	 * Saved at construction and set back after each test, since Locale.setDefault changes the
	 * default for the whole JVM.
	 */
	private final Locale before = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(before);
	}

	private static void assertPeriod(String name, LocalDate from, LocalDate to, String start, String end) throws Exception {
		// LocalDate prints as yyyy-MM-dd, so the expected text reads like "2021-05-01 00:00:00 -
		// 2021-05-31 23:59:59"; name labels the period that fails.
		assertEquals(name, from + " 00:00:00 - " + to + " 23:59:59",
				dx_tools.getFormatedDateToSQL(start) + " - " + dx_tools.getFormatedDateToSQL(end));
	}

	@Test
	public void eachPeriodRunsFromItsFirstDayToItsLastDay() throws Exception {
		for (String language : new String[] {"ka", "en", "ru"}) {
			// the app sets its interface language this way (dx_current.setDefaultLocale)
			Locale.setDefault(new Locale(language));
			LocalDate today = LocalDate.now();
			// Calendar numbers the days from SUNDAY = 1, so a first day of MONDAY (2) gives
			// SUNDAY.plus(1) = MONDAY.
			DayOfWeek first = DayOfWeek.SUNDAY.plus(Calendar.getInstance().getFirstDayOfWeek() - 1);
			LocalDate week = today.with(TemporalAdjusters.previousOrSame(first));
			LocalDate month = today.withDayOfMonth(1);
			LocalDate quarter = today.with(IsoFields.DAY_OF_QUARTER, 1);
			LocalDate year = today.withDayOfYear(1);

			assertPeriod("day", today, today, GetCurrentDateTimeAbsoluteStart(), GetCurrentDateTimeAbsoluteEnd());
			assertPeriod("last day", today.minusDays(1), today.minusDays(1), GetLastDateTimeAbsoluteStart(), GetLastDateTimeAbsoluteEnd());
			assertPeriod("week", week, week.plusDays(6), GetCurrentWeekStart(), GetCurrentWeekEnd());
			// Last week ends on the day before this week's first day.
			assertPeriod("last week", week.minusWeeks(1), week.minusDays(1), GetLastWeekStart(), GetLastWeekEnd());
			assertPeriod("month", month, month.plusMonths(1).minusDays(1), GetCurrentMonthStart(), GetCurrentMonthEnd());
			assertPeriod("last month", month.minusMonths(1), month.minusDays(1), GetLastMonthStart(), GetLastMonthEnd());
			assertPeriod("quarter", quarter, quarter.plusMonths(3).minusDays(1), GetCurrentQuarterStart(), GetCurrentQuarterEnd());
			assertPeriod("last quarter", quarter.minusMonths(3), quarter.minusDays(1), GetLastQuarterStart(), GetLastQuarterEnd());
			assertPeriod("year", year, year.plusYears(1).minusDays(1), GetCurrentYearStart(), GetCurrentYearEnd());
			assertPeriod("last year", year.minusYears(1), year.minusDays(1), GetLastYearStart(), GetLastYearEnd());
		}
	}
}
