/*
 * Time helpers that all read the system clock. They cover Unix seconds, a three-day freshness
 * check, the current hour, a day-change test fixed to UTC+8, mm:ss or hh:mm:ss formatting of
 * millisecond durations, and a Chinese relative-time label for parsed timestamps. getTimeDisplay
 * parses its input with getFormat and uses calculationDaysOfMonth for the current month to turn
 * days into months. Every call builds new formatter and calendar objects, so calls share no state.
 */
package talbevan.cn.mine.utils;

import android.content.Context;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * time utils
 */
public class DateUtils {

	// milliseconds
	// 3 * 24 * 60 * 60 * 1000 = 259200000 milliseconds
	private final static int dayTime = 259200000;

	// current unix time in seconds
	static public long getUnixCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * time is in Unix seconds and is scaled to milliseconds. The result is true when it lies less
	 * than three days (dayTime) before now, and also for any future time, whose difference is
	 * negative. For example, a time two days old gives 172800000 < 259200000, so the result is
	 * true.
	 */
	static public boolean compareTime(long time) {
		boolean isValidTime = false;
		long mCurrentTime = System.currentTimeMillis();
		long recentTime = 0;
		recentTime = mCurrentTime - time * 1000;

		if (recentTime < dayTime) {
			isValidTime = true;
		}

		return isValidTime;
	}
	
	public static int resentHour(){
		final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        
        // HOUR_OF_DAY uses the 24-hour clock in the default time zone, so the value is 0 to 23.
        return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * localTime is in milliseconds. Both it and now are turned into whole hours, shifted by 8
	 * hours to UTC+8 and divided by 24 into day numbers; true means now falls on a later day. A
	 * localTime of 0 keeps localDay at 0, so any current time returns true. For example, 23:30 and
	 * 00:10 the next day (UTC+8) differ by one day number, so the result is true.
	 */
	static public boolean compareDay(long localTime) {

		boolean compare = false;
		long localDay = 0;
		long recentDay = 0;
		if (localTime != 0) {
			localDay = (long) (localTime / 1000.0 / 60.0 / 60.0 + 8);
			localDay = (long) Math.floor(localDay / 24);
		}
		long recentTime = System.currentTimeMillis();
		recentDay = (long) (recentTime / 1000.0 / 60.0 / 60.0 + 8);
		recentDay = (long) Math.floor(recentDay / 24);

		compare = recentDay - localDay > 0;

		return compare;
	}

	private static final String TIME_FORMAT = "{0,number,00}:{1,number,00}:{2,number,00}";// 设置时分秒格式
	private static final String TIME_FORMAT_NOHOUR = "{0,number,00}:{1,number,00}";// 设置时分
	/**
	 * position is in milliseconds and is first cut to whole seconds; from one hour upward an hour
	 * field is shown. For example, 3725000 ms becomes 3725 s, then 62 minutes, giving 01:02:05,
	 * while 125000 ms gives 02:05.
	 */
	public static String getTimeFormatValue(long position) {

		position = position / 1000;
		String result = null;

		if (position >= 3600) {
			long minute = position / 60;
			result = MessageFormat.format(TIME_FORMAT, minute / 60, minute % 60, position % 60);
		} else {
			result = MessageFormat.format(TIME_FORMAT_NOHOUR, position / 60, position % 60);
		}
		return result;
	}

	
	/**
	 * 获取当前日期
	 *
	 */
	public static String getTimeStamp(){
		// Uses the default locale and time zone, unlike getFormat, which fixes Locale.CHINA.
		SimpleDateFormat format =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date =new Date();
		String time=format.format(date);
		return time;
	}
	
	/**
	 * format time
	 * 
	 */
	public static String getTimeDisplay(String getDateString, Context context) {
		return getTimeDisplay(getDateString, context, true);
	}

	@SuppressWarnings("deprecation")
	public static String getTimeDisplay(String getDateString, Context context, boolean timeZone) {
		Date getDate = null;
		try {
			if (timeZone) {
				getDate = getFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(getDateString);
			} else {
				getDate = getFormat("yyyyMMdd'T'HH:mm:ss").parse(getDateString);
			}
		} catch (ParseException e) {
			// 解析失败时使用当前时间
			getDate = new Date();
		}
		
		long getTime = getDate.getTime();
		long currTime = System.currentTimeMillis();

		GregorianCalendar formatSysDate = new GregorianCalendar(Locale.CHINA);
		int sysMonth = formatSysDate.get(Calendar.MONTH) + 1;
		int sysYear = formatSysDate.get(Calendar.YEAR);
		long millisecond = currTime - getTime;
		long seconds = millisecond / 1000;
		long minute = seconds / 60;
		long hours = minute / 60;
		long day = hours / 24;
		// The divisor is the length of the current month, not of the parsed date's month; year is
		// then months divided by 12.
		long month = day / calculationDaysOfMonth(sysYear, sysMonth);
		long year = month / 12;

		String display = null;
		// Branches are tried in order. A year or more shows the full date; exactly one day shows
		// yesterday; two or more days show month and day. Under a day, the label falls to hours,
		// then minutes, then just now. For example, 90 minutes ago gives hours 1 and day 0, so the
		// label is 1小时前. A future time yields negative or zero fields with negative seconds,
		// matches no branch, and returns null.
		if (year > 0 && month > 0 && day > 0) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			display = simpleDateFormat.format(getDate);
		} else if (year == 0 && month == 0 && day > 0 && day < 2) {
			display = "昨天";
		} else if (year == 0 && month >= 0 && day >= 2) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			display = simpleDateFormat.format(getDate);
		} else if (year == 0 && month == 0 && day == 0 && hours > 0) {
			display = hours + "小时前";
		} else if (year == 0 && month == 0 && day == 0 && hours == 0 && minute >= 1) {
			display = minute + "分钟前";
		} else if (year == 0 && month == 0 && day == 0 && hours == 0 && minute == 0 && seconds >= 0) {
			display = "刚刚";
		}
		return display;
	}

	/**
	 * Each call returns a new formatter, so callers never share a SimpleDateFormat between
	 * threads.
	 */
	public static SimpleDateFormat getFormat(String partten) {
		return new SimpleDateFormat(partten, Locale.CHINA);
	}
	
	/**
	 * 计算年某月的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private static int calculationDaysOfMonth(int year, int month) {
		// month is 1-based, and values outside 1 to 12 return 0. getTimeDisplay always passes 1 to
		// 12. February has 29 days in century years only when the year divides by 400, and in
		// other years when it divides by 4.
		int day = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			day = 30;
			break;
		case 2:// 计算闰年
			if (year % 100 == 0) {
				if (year % 400 == 0) {
					/* 世纪闰年 */
					day = 29;
				} else {
					/* 世纪平年 */
					day = 28;
				}
			} else {
				if (year % 4 == 0) {
					/* 普通闰年 */
					day = 29;
				} else {
					/* 普通平年 */
					day = 28;
				}
			}
			break;
		}
		return day;
	}
}
