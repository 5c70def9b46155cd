/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so no instance of that
 * non-thread-safe class is shared between threads.
 */
package tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class GetDate {

	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	// yyyy-MM-dd HH:mm:ss
	public static String getDateTimeStr(Date date) {
		return new SimpleDateFormat(DATETIME).format(date);
	}

	// 一天中的时间 HH:mm:ss
	public static String getDayDateTimeStr(Date date) {
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	// date 在 thisDate 之后
	public static boolean afterThisDate(String thisDate, String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
			// Equal instants also give false, and any parse error or null input is caught and
			// gives false as well.
			return sdf.parse(date).after(sdf.parse(thisDate));
		} catch (Exception e) {
			return false;
		}
	}

	// date 在 thisDate 之前
	public static boolean beforeThisDate(String thisDate, String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATETIME);
			// Follows the same rules as afterThisDate: equal instants or unparseable input give
			// false.
			return sdf.parse(date).before(sdf.parse(thisDate));
		} catch (Exception e) {
			return false;
		}
	}

	// yyyy-MM-dd 转为日期
	public static Date parseStringToDate(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	// 一年后的同一时刻
	public static Date getnextyearDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps the day when the year changes, so 29 February moves to 28 February of
		// the next year.
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}
}
