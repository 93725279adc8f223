/*
 * Static helpers that convert between Date, Calendar, epoch milliseconds and formatted strings,
 * build relative "ago" labels and build Chinese age strings. Each parsing helper creates its own
 * SimpleDateFormat per call. On parse failure, depending on the method, it prints the error and
 * returns null, the current time or the input string. getNeturalAge builds on getMonthsOfAge and
 * isEndOfMonth, and getOrderTime combines getStringFromLong with getCurDayInWeek, which overwrites
 * four shared static fields on every call.
 */
package com.melroro.ycwy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * Written only by getCurDayInWeek; of the four, only mWay is read back, as that method's
	 * result.
	 */
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;

    /**
     * Picks the largest unit the elapsed time strictly exceeds and truncates the count: 90 minutes
     * is 5,400,000 ms, above hour but not day, giving "1个小时前". A null date returns "", and a
     * future date has a negative diff and reads "刚刚".
     */
    public static String getTimeFormatText(Date date) {
        String result = "";
        if (date == null) {
            return result;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        // Comparisons are strict, so exactly one hour (3,600,000 ms) is not above hour and reads
        // "60分钟前".
        if (diff > year) {
            r = (diff / year);
            result = r + "年前";
        } else if (diff > month) {
            r = (diff / month);
            result = r + "个月前";
        } else if (diff > day) {
            r = (diff / day);
            result = r + "天前";
        } else if (diff > hour) {
            r = (diff / hour);
            result = r + "个小时前";
        } else if (diff > minute) {
            r = (diff / minute);
            result = r + "分钟前";
        } else {
            result = "刚刚";
        }
        return result;
    }

    private static final long day = 24L * 60 * 60 * 1000;

    private static final long hour = 60L * 60 * 1000;

    private static final long minute = 60 * 1000L;
	
	/**
	 * Fixed 31-day months and 12 such months (372 days) per year: a date 365 days back gives 365 /
	 * 31 = 11, so "11个月前" rather than a year.
	 */
	private static final long month = 31 * 24 * 60 * 60 * 1000L;

	private static final long year = 12 * 31 * 24 * 60 * 60 * 1000L;
	
	/**
	 * Thirty seconds; the check below is strict, so times exactly 30,000 ms apart are not close
	 * enough.
	 */
	private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

	/** 判断两个时间是否在误差范围内 */
	public static boolean isCloseEnough(long time1, long time2) {
		long delta = time1 - time2;
		if (delta < 0) {
			delta = -delta;
		}
		return delta < INTERVAL_IN_MILLISECONDS;
	}

	/**
	 * 将字符串按照时间类型转化为时间
	 */
	public static Date StringToDate(String dateStr, String formatStr) {
		// Parses in the default locale and time zone; on failure the stack trace is printed and
		// null is returned.
		java.text.DateFormat dd = new java.text.SimpleDateFormat(
				formatStr);
		Date currTime = null;
		try {
			currTime = dd.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currTime;
	}

	public static String toTime(int time) {

		// Takes milliseconds and drops the sub-second part before formatting.
		return toTimeBySecond(time / 1000);
	}

	public static String toTimeBySecond(int time) {

		// Hours are not wrapped at 24: 3725 s gives minute 62, then hour 1, minute 2, second 5, so
		// "01:02:05", while 125 s gives "02:05".
		int minute = time / 60;
		int hour = 0;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		int second = (time) % 60;

		return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
	}

	public static String getTimestampStr() {
		return Long.toString(System.currentTimeMillis());
	}

    public static Long transferStringDateToLong(String pattern,String date){
        // Starts as the current time, so an unparseable string yields the moment of the call
        // rather than an error.
        Date d = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    public static int getAge(Date birth) throws Exception {
        int age = 0;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Calendar born = Calendar.getInstance();
        // A birth later than now is rejected before any fields are read.
        if (now.getTime().before(birth)) {
            throw new IllegalArgumentException("出生时间大于当前时间!");
        }

        // 获取当前系统时间
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        // 出生日期
        born.setTime(birth);
        int bornYear = born.get(Calendar.YEAR);
        int bornMonth = born.get(Calendar.MONTH) + 1;
        int bornDay = born.get(Calendar.DAY_OF_MONTH);

        // Year difference, reduced by one if this year's birthday has not come yet: birth month 6
        // day 15 against current month 6 day 14 takes the nowDay < bornDay branch and decrements.
        age = nowYear - bornYear;

        if (nowMonth <= bornMonth) {
            if (nowMonth == bornMonth) {
                // monthNow==monthBirth
                if (nowDay < bornDay) {
                    // 未满周岁
                    age--;
                } else {
                    // 已满周岁
                }
            } else {
                // monthNow<monthBirth
                // 未满周岁
                age--;
            }
        } else {
            // 已满周岁
        }

        return age;
    }

    public static int getMonthsOfAge(Calendar born, Calendar current){
        int bornYear = born.get(Calendar.YEAR);
        int bornMonth = born.get(Calendar.MONTH) + 1;
        int nowYear = current.get(Calendar.YEAR);
        int nowMonth = current.get(Calendar.MONTH) + 1;
        // Month difference ignoring days: birth month 11 and current month 2 of the following year
        // give 12 + 2 - 11 = 3.
        return (nowYear - bornYear)*12 + nowMonth - bornMonth;
    }

    public static boolean isEndOfMonth(Calendar c){
        // Uses the calendar's own month length, so day 28 of a non-leap February counts as the
        // end.
        return c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds whole months plus leftover days, then rounds up one month when more than 15 days
     * remain. In two branches it moves current back a month, so the caller's Calendar is changed.
     */
    public static String getNeturalAge(Calendar born, Calendar current){
        int months = 0;
        int days = 0;
        int bornDay = born.get(Calendar.DAY_OF_MONTH);
        int nowDay = current.get(Calendar.DAY_OF_MONTH);
        if (bornDay<=nowDay){ // 出生天数小于当前天数
            months = getMonthsOfAge(born, current);
            days = nowDay - bornDay;
            if (months==0){
                // Within the birth month the birth day itself is counted, so same-day gives 1 day.
                days += 1;
            }
        }else{// 出生天数大于当前天数
            // When both days are month ends (say born on the 31st, now on the 30th of a 30-day
            // month), the month counts as complete and days stay 0.
            if (isEndOfMonth(born)){// 出生天是该月的最后一天
                if (isEndOfMonth(current)){
                    months = getMonthsOfAge(born, current);
                }else {
                    current.add(Calendar.MONTH,-1);
                    months = getMonthsOfAge(born, current);
                    days = nowDay + 1;
                }
            }else {// 出生天不是该月的最后一天
                if (isEndOfMonth(current)){
                    months = getMonthsOfAge(born, current);
                }else {
                    current.add(Calendar.MONTH,-1);
                    months = getMonthsOfAge(born, current);
                    // Leftover days span the end of the previous month: born day 20, now day 5
                    // after a 30-day month gives 5 + 30 - 20 = 15, which is not above 15 and so
                    // does not round up.
                    int actualMaximum = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (actualMaximum>bornDay){
                        days = nowDay + actualMaximum - bornDay;
                    }else{
                        days = nowDay;
                    }
                }
            }
        }
        int yearofAge = months / 12;
        int monthofAge = months % 12;
        // Rounding can reach 12: one year, 11 months and 16 days becomes 12 months and is printed
        // as "2年".
        if (days>15){
            monthofAge += 1;
        }
        if (yearofAge == 0){
            if (monthofAge == 12){
                return yearofAge+1+"年";
            }
            return monthofAge+"个月";
        }else if (monthofAge == 0){
            return yearofAge + "年";
        }else if (monthofAge == 12){
            return yearofAge+1+"年";
        }else {
            return yearofAge + "年"+monthofAge+"个月";
        }
    }

    public static Calendar getYMD(String day){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = GregorianCalendar.getInstance();
        try{
            // Any parse failure is ignored, leaving the calendar at the current time.
            calendar.setTime(format.parse(day));
        }catch (Exception e){

        }
        return calendar;
    }

    public static Calendar getYMD(Date day){
        Calendar calendar = GregorianCalendar.getInstance();
        try{
            // Any exception from setTime is ignored, and the calendar keeps the current time.
            calendar.setTime(day);
        }catch (Exception e){

        }
        return calendar;
    }

    /**
     * 将日期类转字符串日期
     * @param date 日期
     * @param pattern 格式(模板)
     * @return 字符串形式日期
     */
    public static String date2String(Date date, String pattern){
        SimpleDateFormat sdf= null;
        String d="";
        sdf = new SimpleDateFormat(pattern);
        d= sdf.format(date);
        return d;
    }

    /**
     * 将字符串日期式转日期式
     */
    public static Date String2Date(String dateStr,String format){
        SimpleDateFormat sdf= null;
        Date date = null;
        sdf = new SimpleDateFormat(format);
        try {
            // On failure only the message is printed and null is returned; getTimeFormatText
            // relies on that null to try another pattern.
            date=sdf.parse(dateStr);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return date;
    }

    /**
     * 将字符串日期转另一种日期字符串
     * 返回转换后的日期字符串,出现异常返回原字符
     */
    public static String date2String(String dateStr, String format){
        SimpleDateFormat sdf= null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf = new SimpleDateFormat(format);
            // Input is read as "yyyy-MM-dd HH:mm"; parse need not consume the whole string, so
            // trailing seconds are ignored, and text that fails comes back unchanged.
            dateStr = sdf.format(sdf1.parse(dateStr));
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return dateStr;
    }

    public static String formatDate(String time){
        String days = "";
        // Keeps the text before the first space with dashes turned to dots; input without a space
        // gives "".
        if (time.contains(" ")){
            days = time.substring(0,time.indexOf(" "));
        }
        return days.replace("-",".");
    }
    //将时间戳转为字符串
    public static String getStringFromLong (long time) {
        // Formats epoch milliseconds in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return sdf.format(date);
    }
    //将时间戳按pattern转为字符串
    public static String getStringFromLong(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"一天之内显示"刚刚"、"N分钟前"、"N个小时前",
     * 更早的及只有日期的"yyyy-MM-dd"按pattern显示,无法解析的原样返回
     */
    public static String getTimeFormatText(String dateStr, String pattern) {
        Date date = String2Date(dateStr, "yyyy-MM-dd HH:mm:ss");
        // Only datetimes within a day get the relative label; future times have a negative
        // difference and also land here as "刚刚".
        if (date != null && new Date().getTime() - date.getTime() <= day) {
            return getTimeFormatText(date);
        }
        if (date == null) {
            // A date-only string fails the full pattern, so it is reparsed as "yyyy-MM-dd" and
            // then formatted with pattern.
            date = String2Date(dateStr, "yyyy-MM-dd");
        }
        return date == null ? dateStr : date2String(date, pattern);
    }
    //将日期字符串转为格式化字符串
    public static String getStringFromLong (String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Uses the deprecated Date(String) constructor, which parses by Date.parse rules and
        // throws IllegalArgumentException for text it cannot read.
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String getCurDayInWeek(long time){
        Date d = new Date(time);
        Calendar cal = Calendar.getInstance();
        // The weekday is computed in GMT+8 whatever the default zone is.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        cal.setTime(d);
        mYear = String.valueOf(cal.get(Calendar.YEAR));
        mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
        mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        mWay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each is mapped to its Chinese
        // weekday character.
        if("1".equals(mWay)){
            mWay ="日";
        }else if("2".equals(mWay)){
            mWay ="一";
        }else if("3".equals(mWay)){
            mWay ="二";
        }else if("4".equals(mWay)){
            mWay ="三";
        }else if("5".equals(mWay)){
            mWay ="四";
        }else if("6".equals(mWay)){
            mWay ="五";
        }else if("7".equals(mWay)){
            mWay ="六";
        }
        return mWay;

    }

    /**
     * 转换下单时间
     */
    public static String  getOrderTime(long time){
        // The space between date and time becomes "  周X  " and each dash becomes " / ", giving
        // "yyyy / MM / dd  周X  HH:mm".
        return getStringFromLong(time).replace(" ","  周"+getCurDayInWeek(time)+"  ").replace("-"," / ");
    }

}
