/*
 * Static date helpers built on Calendar and SimpleDateFormat. They count whole years, months and
 * days between dates, parse and format strings, convert to java.sql.Date and Timestamp, read
 * single calendar fields, find week-start dates and build HTML option lists. Each method makes its
 * own Calendar or formatter, so calls share no state. String-to-SQL conversions go through
 * convertStrToDate with "yyyy-MM-dd", which returns null when parsing fails. The month and year
 * start helpers depend on this by building unpadded strings such as "2006-8-1". The two
 * getDistDates methods are instance methods, unlike the rest.
 */
package cn.com.alrelio.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class DateUtil {
	/**
	 * Orders the two dates and subtracts their calendar years, then drops one year if the later
	 * date falls before the anniversary. For example, from 03-15 of year N to 03-14 of year N+3,
	 * the subtraction gives 3, the months match, and 15 > 14, so the result is 2.
	 */
	public static int yearsBetween(Date one, Date other) {
		int yearsBetween = 0;

		if (one.equals(other)) {
			yearsBetween = 0;
		} else {

			Calendar earlier = Calendar.getInstance();
			Calendar later = Calendar.getInstance();

			if (one.before(other)) {
				earlier.setTime(one);
				later.setTime(other);
			} else {
				earlier.setTime(other);
				later.setTime(one);
			}

			int earlierYear = earlier.get(Calendar.YEAR);
			int earlierMonth = earlier.get(Calendar.MONTH) + 1;
			int earlierDay = earlier.get(Calendar.DATE);

			int laterYear = later.get(Calendar.YEAR);
			int laterMonth = later.get(Calendar.MONTH) + 1;
			int laterDay = later.get(Calendar.DATE);

			yearsBetween = laterYear - earlierYear;

			if (earlierMonth < laterMonth) {

			} else if (earlierMonth > laterMonth) {
				yearsBetween--;
			} else {
				if (earlierDay <= laterDay) {

				} else {
					// In this branch the months are equal, so a start on 29 February and an end on
					// 28 February count as a full anniversary and the year is kept.
					if (!(earlierMonth == 2 && earlierDay == 29 && laterDay == 28))
						yearsBetween--;
				}
			}
		}
		return yearsBetween;
	}

	/**
	 * Computes year difference times 12 plus month difference, then subtracts one if the later
	 * day-of-month is smaller. For example, from 01-31 to 03-15 of one year, this gives 2, then 31
	 * > 15 reduces it to 1.
	 */
	public static int monthsBetween(Date one, Date other) {
		int monthsBetween = 0;

		if (one.equals(other)) {
			monthsBetween = 0;
		} else {

			Calendar earlier = Calendar.getInstance();
			Calendar later = Calendar.getInstance();

			if (one.before(other)) {
				earlier.setTime(one);
				later.setTime(other);
			} else {
				earlier.setTime(other);
				later.setTime(one);
			}

			int earlierYear = earlier.get(Calendar.YEAR);
			int earlierMonth = earlier.get(Calendar.MONTH) + 1;
			int earlierDay = earlier.get(Calendar.DATE);

			int laterYear = later.get(Calendar.YEAR);
			int laterMonth = later.get(Calendar.MONTH) + 1;
			int laterDay = later.get(Calendar.DATE);

			int year = laterYear - earlierYear;
			monthsBetween = (laterMonth - earlierMonth) + year * 12;

			if (earlierDay <= laterDay) {

			} else {
				// The leap-day exception applies only when both months are February, so 29
				// February to 28 February a year later gives 12, not 11.
				if (!(earlierMonth == 2 && laterMonth == 2 && earlierDay == 29 && laterDay == 28)) {
					monthsBetween--;
				}
			}
		}
		return monthsBetween;
	}

	public static int daysBetween(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		// Signed difference in milliseconds, divided so that it truncates toward zero. A span of
		// 47 hours gives 1, and a negative result means date2 is earlier.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		// The long is converted through its decimal string, so a value outside int range makes
		// parseInt throw.
		return Integer.parseInt(String.valueOf(between_days));
	}

	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	public static Date objectToDate(Object o) {
		Date retVal = null;
		try {
			if (o != null) {
				// A non-Date argument fails the cast, is caught below, and leaves null as the
				// result.
				retVal = (Date) o;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("--------日期格式转化出错-------------");
		}

		return retVal;
	}

	public static Date convertStrToDate(String string) {
		// SimpleDateFormat is lenient by default, so single-digit fields such as "2006-8-1" parse
		// under this pattern.
		return DateUtil.convertStrToDate(string, "yyyy-MM-dd");
	}

	public static Date convertStrToDate(String string, String format) {
		Date retVal = null;
		try {
			SimpleDateFormat d = new SimpleDateFormat(format);
			// On a parse failure the method returns null; the SQL date and timestamp helpers below
			// then return null too.
			retVal = d.parse(string);
		} catch (ParseException error) {
			error.printStackTrace();
		}
		return retVal;
	}

	public static java.sql.Date convertStrToSQLDate(String dateStr) {
		Date date = DateUtil.convertStrToDate(dateStr);
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static java.sql.Date convertStrToSQLDate() {
		// Despite the name, this takes no string and returns the current moment.
		return new java.sql.Date(new Date().getTime());
	}

	public static java.sql.Date convertStrToSQLDate(Date date) {
		return new java.sql.Date(date.getTime());
	}

	public static Timestamp convertStrToTimestamp(String dateStr) {
		Date date = DateUtil.convertStrToDate(dateStr);
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Timestamp convertStrToTimestamp(Date date) {
		return new Timestamp(date.getTime());
	}

	public static String getDateString() {
		Calendar c = Calendar.getInstance();
		// Formats the current moment as today's date.
		return DateUtil.getDateString(c.getTime(), "yyyy-MM-dd");
	}

	public static String getDateString(Date date) {
		return DateUtil.getDateString(date, "yyyy-MM-dd");
	}

	public static String getDateString(Date date, String pattern) {
		String retVal = null;
		// A null date yields null instead of a formatted string.
		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(pattern);
			retVal = formatter.format(date);
		}
		return retVal;
	}

	public static boolean equals(Date date) {
		return equals(date, new Date());
	}

	public static boolean equals(Date date1, Date date2) {
		// Both dates are reduced to "yyyy-MM-dd", so two times on the same calendar day compare
		// equal.
		String d1 = getDateString(date1);
		String d2 = getDateString(date2);
		return d1.equals(d2);
	}

	public static java.sql.Date getSQLDate(int year, int month, int date, int hour, int minute, int second) {
		return new java.sql.Date(getDate(year, month, date, hour, minute, second).getTime());
	}

	public static Date getDate(int year, int month, int date, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// Month here is Calendar's zero-based value, unlike getMonth's 1–12 result. Milliseconds
		// are not reset and keep the current time's value.
		c.set(year, month, date, hour, minute, second);
		return c.getTime();
	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	public static int getMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, so one is added to return 1–12.
		return c.get(Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MINUTE);
	}

	public static int getSecond(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.SECOND);
	}

	public static Timestamp convertDateToTimestamp(Date date) {
		return new Timestamp(date.getTime());
	}

	public static java.sql.Date getNextMonStartDate(String year, String month) {
		int yearInt = Integer.parseInt(year);
		int monthInt = Integer.parseInt(month);

		// December rolls over to 1 January of the next year. For example, "2006" and "12" give
		// "2007-1-1".
		if (monthInt == 12) {
			return DateUtil.convertStrToSQLDate(Integer.toString(yearInt + 1) + "-1-1");
		} else {

			return DateUtil.convertStrToSQLDate(year + "-" + Integer.toString(monthInt + 1) + "-1");
		}

	}

	public static java.sql.Date getMonStartDate(String year, String month) {

		return DateUtil.convertStrToSQLDate(year + "-" + month + "-1");
	}

	public static java.sql.Date getYearStartDate(String year) {

		return DateUtil.convertStrToSQLDate(year + "-1-1");
	}

	public static Date getDateAddHour(Date date, int hour) {
		long l = date.getTime();
		// The hours are widened to long before multiplying, so large counts do not overflow.
		long n = l + (hour * 60L * 60 * 1000);
		Date dateAddHour = new Date(n);
		return dateAddHour;

	}

	// Offsets from January 1st of the year, based on its weekday, by whole weeks
	public static String getStartByAllWeek(String year, int weekCount) {
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(year), Calendar.JANUARY, 1);
		int week = cal.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs 1 (Sunday) to 7, so 9 - week steps from 1 January to the next Monday
		// (a Sunday steps 1); when 1 January is itself a Monday the step is 7. For example, if
		// 1 January is a Wednesday (4), adding 5 gives 6 January, and each later week adds 7 more.
		cal.add(Calendar.DAY_OF_YEAR, (week == Calendar.SUNDAY ? 1 : 9 - week) + (weekCount - 1) * 7);

		// Fields are not zero-padded, giving strings like "2006-1-9".
		return new String(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
	}

	public static String getStartByFirstDay(String year, int weekCount) {
		// Passing weekCount - 1 moves the result back seven days. With weekCount 1 it lands on the
		// Monday of the week containing 1 January. If 1 January is a Wednesday, the offset is 5 -
		// 7 = -2, giving 30 December of the previous year.
		return DateUtil.getStartByAllWeek(year, weekCount - 1);
	}


	public static Collection getDateCollectionByCondition(java.sql.Date startDate, int dayCount) {
		ArrayList al = new ArrayList();
		// The start date is always included, so a dayCount of zero or less still returns a
		// one-element list.
		al.add(startDate);
		if ((dayCount - 1) >= 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			for (int i = 1; i <= (dayCount - 1); i++) {
				c.add(Calendar.DATE, 1);
				// Each entry is a new java.sql.Date one day after the previous one, so dayCount 3
				// yields the start and the next two days.
				al.add(DateUtil.convertStrToSQLDate(((Calendar) c.clone()).getTime()));
			}
			return al;
		}
		return al;
	}

	public static void main(String[] args) {
		// With a dayCount of 1, this prints only the start date.
		Collection c = DateUtil.getDateCollectionByCondition(DateUtil.convertStrToSQLDate("2006-08-08"), 1);
		Iterator it = c.iterator();
		while (it.hasNext()) {
			System.out.println(it.next());
		}
	}

	public static String[] getYearlist(int yearCount) {
		return DateUtil.getYearlist(yearCount, 0);
	}

	public static String[] getYearlist(int yearCount, int addCount) {

		String[] yearList = new String[yearCount];
		Date date = new Date();
		String select = "";
		// Centers the range on the current year Y. With yearCount 5, the options run from Y-2 to
		// Y+2.
		int year = getYear(date) - yearCount / 2;

		for (int i = 0; i < yearCount; i++) {
			// Index yearCount/2 + addCount is marked selected, so addCount 0 selects Y and
			// addCount 1 selects Y+1. An index outside the array leaves nothing selected.
			if (i == (yearCount / 2 + addCount)) {
				select = "selected";
			}
			yearList[i] = "<option " + select + ">" + year + "</option>";
			select = "";
			year++;
		}

		return yearList;
	}

	public static String[] getMonthList() {

		// Index 0 is left null, and indexes 1–12 hold the months so that the index equals the
		// month number.
		String[] monthList = new String[13];
		Date date = new Date();
		int month = getMonth(date);
		String selectStr = "";

		for (int i = 1; i < 13; i++) {
			if (i == month) {
				selectStr = "selected";
			}
			// The current month's option is marked selected, and its label comes from
			// StringUtil.addZero(i).
			monthList[i] = "<option " + selectStr + ">" + StringUtil.addZero(i) + "</option>";
			selectStr = "";
		}

		return monthList;
	}

	public static int getWeekName(Date date) {
		int retVal = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int i = c.get(Calendar.DAY_OF_WEEK);
		// Remaps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7.
		retVal = i == Calendar.SUNDAY ? 7 : (i == Calendar.MONDAY ? 1 : (i == Calendar.TUESDAY ? 2
				: (i == Calendar.WEDNESDAY ? 3 : (i == Calendar.THURSDAY ? 4 : (i == Calendar.FRIDAY ? 5
				: (i == Calendar.SATURDAY ? 6 : 0))))));
		return retVal;
	}

	public static int getWeekName() {
		return getWeekName(new Date());
	}

	public static int getDayByYearMonthDay(int year, int month, int day) {
		int retVal = 0;
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year);
		// Month is taken as 1–12 here and converted to Calendar's zero-based value. The time of
		// day keeps the current time's values.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			retVal = 7;
			break;
		case Calendar.MONDAY:
			retVal = 1;
			break;
		case Calendar.TUESDAY:
			retVal = 2;
			break;
		case Calendar.WEDNESDAY:
			retVal = 3;
			break;
		case Calendar.THURSDAY:
			retVal = 4;
			break;
		case Calendar.FRIDAY:
			retVal = 5;
			break;
		case Calendar.SATURDAY:
			retVal = 6;
			break;
		}
		return retVal;
	}
	
	public long getDistDates(String startDate,String endDate) throws ParseException{
         // Unlike convertStrToDate, a parse failure here propagates as a ParseException instead of
         // returning null.
         SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

         Date  startDate1=sdf.parse(startDate);
         Date  endDate1=sdf.parse(endDate);
         return getDistDates(startDate1,endDate1);
      }
      public long getDistDates(Date startDate,Date endDate){
         Calendar calendar= Calendar.getInstance();
         calendar.setTime(startDate);
         long timestart = calendar.getTimeInMillis();
         calendar.setTime(endDate);
         long timeend = calendar.getTimeInMillis();
         
         // The absolute difference makes argument order irrelevant, and integer division drops any
         // partial day.
         return Math.abs(timeend - timestart) / (1000 * 60 * 60 * 24);   
      }
}
