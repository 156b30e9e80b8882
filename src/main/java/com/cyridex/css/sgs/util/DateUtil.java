/*
 * Static helpers that format and parse dates with SimpleDateFormat, do calendar arithmetic with
 * Calendar and GregorianCalendar in the default time zone and locale, and compare dates or clock
 * times. Several methods build on one another. The HH:mm:ss comparisons join today's date from
 * convertDate2String to each time and parse the result back with convertString2Date. The month
 * listings chain getDayNumsOfMonth into getBetweenDate, and the day-level comparisons go through
 * the yyyyMMdd number from toInteger. Each call creates its own formatter, and the public pattern
 * fields are non-final statics read at call time.
 */
package com.cyridex.css.sgs.util;

import com.cyridex.base.cloud.storage.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 日期时间封装类,提供日期和时间的通用方法
 * 构造了各种格式化日期的方法
 */
public class DateUtil {
    /**
     * These patterns are mutable public statics, so reassigning one changes the output of every
     * method that reads it afterwards.
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    public static String DEFAULT_YEAR_MONTH = "yyyy-MM";
    public static String DEFAULT_MONTH_DAY = "MM-dd";
    public static String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static String DEFAULT_DATE_TIME_PATH = "yyyy/MM/dd";
    public static String YEAR_MONTH_PATH = "yyyy/MM";
    public static String DEFAULT_DATE_WEEK_TIME = "yyyy-MM-dd E HH:mm";
    public static String DEFAULT_DATE_WEEK = "yyyy-MM-dd E";
    public static String DEFAULT_DATE_NOSECONDS = "yyyy-MM-dd HH:mm";

    /**
     * Start and end of a day, in the HH:mm:ss form that the string-based comparisons expect.
     */
    public static String TIME_MIN = "00:00:00";
    public static String TIME_MAX = "23:59:59";

    /**
     * 用途：将日期转换成字符串
     * 例如：new Date()-->"2010-07-14 10:10:10"
     *
     * @param 日期格式，如：yyyy-MM-dd HH:mm:ss,yyyy年MM月dd日 HH:mm:ss EEEE
     * @return
     */
    public static String convertDate2String(String dateFormat) {
        // Formats the current moment, with the same null, empty or invalid pattern fallback as the
        // overload below.
        return convertDate2String(new Date(), dateFormat);
    }

    /**
     * 用途：按照指定的日期格式转换日期成字符串
     * 例如：new Date()-->"2010-07-14 10:10:10"
     *
     * @param date       日期
     * @param dateFormat 日期格式，如：yyyy-MM-dd HH:mm:ss,yyyy年MM月dd日 HH:mm:ss EEEE
     * @return
     */
    public static String convertDate2String(Date date, String dateFormat) {
        SimpleDateFormat sdf = null;
        // A null or empty pattern selects DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT, which
        // is yyyy-MM-dd HH:mm:ss.
        if (dateFormat == null || "".equals(dateFormat)) {
            sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT);
        } else {
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException; it is caught and the default pattern is used instead, so a
            // bad pattern never reaches the caller.
            try {
                sdf = new SimpleDateFormat(dateFormat);
            } catch (Exception e) {
                sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT);
            }
        }
        return sdf.format(date);
    }

    /**
     * 将字符串转化为日期
     *
     * @param sdate      日期字符串
     * @param dateFormat 日期格式 如：yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static Date convertString2Date(String sdate, String dateFormat) {
        SimpleDateFormat sdf = null;
        if (dateFormat == null || "".equals(dateFormat)) {
            sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT);
        } else {
            try {
                sdf = new SimpleDateFormat(dateFormat);
            } catch (Exception e) {
                sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT);
            }
        }
        // DateFormat.parse reads from the start of the text and may leave trailing characters
        // unread. A ParseException is rethrown as an unchecked RuntimeException that carries no
        // cause.
        try {
            return sdf.parse(sdate);
        } catch (ParseException pe) {
            throw new RuntimeException("DateUtil日期转换出错");
        }
    }


    /**
     * 功能描述：获得当前年中的哪一周
     *
     * @param date
     * @return
     */
    public static int getWeekOfYear(Date date) {
        try {
            // With Monday as first day and a one-day minimum, week 1 is the week holding January
            // 1. If January 1 is a Sunday, January 2 already starts week 2. Late-December days
            // that share a week with the next January 1 also report week 1.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            //第一周最少包含1天
            calendar.setMinimalDaysInFirstWeek(1);
            calendar.setTime(date);
            return calendar.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 功能描述：获得这一周的第一天
     *
     * @param date
     * @return
     */
    public static Date getFirstDayOfWeek(Date date) {
        // Only the day moves; the time of day of date is kept. setFirstDayOfWeek must come before
        // set so the week runs Monday to Sunday: a Sunday input then goes back six days to its
        // Monday, where a Sunday-first locale would move it forward.
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());// 获得本周的第一天  
        return c.getTime();
    }

    /**
     * 功能描述：获得这一周的最后一天
     *
     * @param date
     * @return
     */
    public static Date getLastDayOfWeek(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        // MONDAY + 6 is 8, beyond the field's 1 to 7 range. The lenient default calendar carries
        // it over to the Sunday that closes the Monday-based week.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);//获得本周的最后一天
        return c.getTime();
    }

    /**
     * 功能描述：获得当前日期的所在月的天数
     *
     * @param date
     * @return
     */
    public static int getDayNumsOfMonth(String date) {
        // Only a yyyy-MM prefix is parsed, so any day part is ignored; month 02 gives 28 or 29
        // depending on the year. Text that doesn't match becomes a RuntimeException.
        SimpleDateFormat sdp = new SimpleDateFormat(DEFAULT_YEAR_MONTH);
        Date D_date = new Date();
        try {
            D_date = sdp.parse(date);
        } catch (Exception e) {
            throw new RuntimeException("DateUtil日期转换出错");
        }
        Calendar cal = new GregorianCalendar();
        cal.setTime(D_date);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 功能描述：获取指定日期范围内的所有日期，日期格式yyyy-MM-dd
     *
     * @param d1
     * @param d2
     * @return
     * @throws ParseException
     */
    public static GregorianCalendar[] getBetweenDate(String d1, String d2)
            throws ParseException {
        // Both bounds are parsed as yyyy-MM-dd at local midnight, and the range includes both
        // ends. Because the loop is do-while, d1 is always returned even when it lies after d2.
        // Unparsable input throws ParseException to the caller.
        Vector<GregorianCalendar> v = new Vector<GregorianCalendar>();
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(sdf.parse(d1));
        gc2.setTime(sdf.parse(d2));
        do {
            // Each entry must be a clone because gc1 keeps advancing; adding gc1 itself would make
            // every slot the same final date.
            GregorianCalendar gc3 = (GregorianCalendar) gc1.clone();
            v.add(gc3);
            gc1.add(GregorianCalendar.DATE, 1);
        } while (!gc1.after(gc2));
        return v.toArray(new GregorianCalendar[v.size()]);
    }

    /***
     * 功能描述：获取当前月中的所有日期，日期格式MM-dd
     *
     * @param date
     * @return
     */
    public static String AllDateOfMonth(String date) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_MONTH_DAY);
        sb.append("[");
        try {
            // The range runs from day 01 to the day count from getDayNumsOfMonth, so date must be
            // in yyyy-MM form.
            GregorianCalendar[] ga = getBetweenDate(date + "-01",
                    date + "-" + getDayNumsOfMonth(date));
            // The loop stops one short and the last element is appended after it, so commas
            // separate entries with none trailing. A 28-day month 02 gives
            // ["02-01","02-02",...,"02-28"].
            for (int i = 0; i < ga.length - 1; i++) {
                sb.append("\"" + sdf.format(ga[i].getTime()) + "\"");
                sb.append(",");
            }
            sb.append("\"" + sdf.format(ga[ga.length - 1].getTime()) + "\"");
        } catch (Exception e) {
            throw new RuntimeException("DateUtil日期转换出错");
        }
        sb.append("]");
        return sb.toString();
    }

    /***
     * 功能描述：获取当前月中的所有日期，如1,2,3
     *
     * @param date
     * @return
     */
    public static String AllSimpleDateOfMonth(String date) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // The last number is appended outside the loop to avoid a trailing comma; a 30-day month
        // gives ["1","2",...,"30"].
        int nums = getDayNumsOfMonth(date);
        for (int i = 1; i < nums; i++) {
            sb.append("\"" + i + "\"");
            sb.append(",");
        }
        sb.append("\"" + nums + "\"");
        sb.append("]");
        return sb.toString();
    }

    /**
     * 功能描述：获取按星期数的数数值，注意week值的范围1-7(周日为7)
     *
     * @return int
     */
    public static int getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers Sunday 1 through Saturday 7. Sunday is moved to 7 and the others are
        // shifted down by one, so Monday is 1 and Saturday is 6.
        int num = cal.get(Calendar.DAY_OF_WEEK);
        if (num == 1) {
            num = 7;
        } else {
            num -= 1;
        }
        return num;
    }

    /**
     * 功能描述：根据当前日期，获取当前日期是本月的第几天
     *
     * @param date
     * @return
     */
    public static int getDayOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 功能描述：根据当前日期，获取当前日期是第几个月
     *
     * @param date
     * @return
     */
    public static int getMonthOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1: January gives 1 and December gives 12.
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * 在当前时间上加指定天数，转换为以年月日组成的整数（同toInteger）
     *
     * @param days
     * @return
     */
    public static int createByDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Negative days go back in time, and Calendar carries month and year boundaries. The time
        // of day is then dropped by toInteger.
        calendar.add(Calendar.DATE, days);
        return toInteger(calendar.getTime());
    }

    /**
     * 在指定日期上按Calendar字段type加上interval,得到新的日期
     *
     * @param date
     * @param type
     * @param interval
     * @return
     */
    public static Date createByInterval(Date date, int type, int interval) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // type is any Calendar field constant. add carries overflow into larger fields and clamps
        // the day of month, so adding one MONTH to January 31 lands on the last day of February.
        cal.add(type, interval);
        return cal.getTime();
    }

    /**
     * 在指定日期上加指定天数
     *
     * @param date
     * @param days
     * @return
     */
    public static Date createByDays(Date date, int days) {
        return createByInterval(date, Calendar.DATE, days);
    }

    /**
     * 通过当前date加上月,得到新的月份,可以指定时间
     *
     * @param date
     * @param months
     * @return
     */
    public static Date createByMonths(Date date, int months) {
        return createByInterval(date, Calendar.MONTH, months);
    }

    /**
     * 通过当前date加上月,得到新的月份,可以指定时间
     *
     * @param date
     * @param months
     * @return
     */
    public static String createByMonthsString(Date date, int months, String dateFormat) {
        // Formatting goes through convertDate2String, so a null, empty or invalid dateFormat gives
        // yyyy-MM-dd HH:mm:ss.
        Date dateResult = createByMonths(date, months);
        return convertDate2String(dateResult, dateFormat);
    }

    /**
     * 通过当前时间,+一定月份,得到以后时间值
     *
     * @param months
     * @return
     */
    public static Date createByMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        // Writing +months is the same as months; negative values move back in time.
        calendar.add(Calendar.MONTH, +months);
        return calendar.getTime();
    }

    /**
     * 通过当前时间,+一定月份,得到以后时间值
     *
     * @param months
     * @return
     */
    public static String createByMonthsString(int months, String dateFormat) {
        Date date = createByMonths(months);
        return convertDate2String(date, dateFormat);

    }

    /**
     * 取得以分钟为单位的时间差
     */
    public static int MinDiff(Date date1, Date date2) {
        // Subtracts date2 from date1 in milliseconds, then uses integer division to truncate
        // toward zero: 90 seconds gives 1 and -90 seconds gives -1. A positive result means date1
        // is later.
        return (int) ((date1.getTime() - date2.getTime()) / 1000 / 60);
    }

    /**
     * 取得以秒为单位的时间差
     */
    public static int SecDiff(Date date1, Date date2) {
        // Truncated toward zero; the int result covers spans up to about 2^31 seconds, roughly 68
        // years.
        return (int) ((date1.getTime() - date2.getTime()) / 1000);
    }

    /**
     * 将时间转换为以年月日组成的数字keyvalue
     *
     * @param date
     * @return
     */
    public static int toInteger(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Packs the year, one-based month and day into one decimal number, yyyyMMdd. Year Y, July
        // (index 6) and day 4 give Y*10000 + 7*100 + 4. Numeric order matches calendar order,
        // which the compareTo overloads rely on.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                + c.get(Calendar.DATE);
    }

    /**
     * 功能描述：比较开始日期和结束日期与nDate的大小关系，只比较年月日
     * <p/>
     * 功能说明：startDate<endDate（开始日期小于结束日期）
     * startDate<=endDate时，nDate介于两个之间才成立,否则返回false;
     *
     * @param startDate
     * @param endDate
     * @param nDate
     * @return
     */
    public static boolean compareTo(Date startDate, Date endDate, Date nDate) {
        // toInteger drops the time of day, and both bounds are inclusive: an nDate on endDate's
        // day counts as inside even late that day. If start's day is after end's, no nDate passes
        // both tests.
        int intStartDate = toInteger(startDate);
        int intEndDate = toInteger(endDate);
        int intNDate = toInteger(nDate);
        if (intNDate <= intEndDate && intNDate >= intStartDate) {
            return true;
        }
        return false;
    }

    /**
     * 功能描述：比较开始时间和结束时间与nDate时分秒的大小关系
     * <p/>
     * 注意：时分秒的格式是 HH:mm:ss
     * 功能说明：startTime<endTime（开始时间小于结束时间）
     * startTime<=endTime时，nTime介于两个之间才成立,否则返回false;
     *
     * @param startTime
     * @param endTime
     * @param nTime
     * @return
     */
    public static boolean compareTo(String startTime, String endTime, String nTime) {
        // Each HH:mm:ss string is joined to today's date and parsed, so only clock times matter,
        // and malformed input throws from convertString2Date. A range crossing midnight, such as
        // start 22:00:00 and end 02:00:00, gives false for every nTime.
        String dateStr = DateUtil.convertDate2String(new Date(),DateUtil.DEFAULT_DATE_FORMAT);
        Date startDate = DateUtil.convertString2Date(dateStr+" "+startTime,DateUtil.DEFAULT_DATE_TIME);
        Date endDate = DateUtil.convertString2Date(dateStr+" "+endTime, DateUtil.DEFAULT_DATE_TIME);
        Date nDate = DateUtil.convertString2Date(dateStr+" "+nTime, DateUtil.DEFAULT_DATE_TIME);


        Long intStartDate = startDate.getTime();
        Long intEndDate = endDate.getTime();
        Long intNDate = nDate.getTime();
        if (intNDate <= intEndDate && intNDate >= intStartDate) {
            return true;
        }
        return false;
    }

    /**
     * 功能描述：比较时分秒的时间大小，时间格式为 HH:mm:ss
     *
     * @param time1
     * @param time2
     * @return
     */
    public static int compareTime(String time1, String time2) {
        // Uses the same joining to today's date as the string compareTo. "09:00:00" against
        // "10:30:00" gives -1, and equal times give 0.
        String dateStr = DateUtil.convertDate2String(new Date(),DateUtil.DEFAULT_DATE_FORMAT);
        Date date1 = DateUtil.convertString2Date(dateStr+" "+time1, DateUtil.DEFAULT_DATE_TIME);
        Date date2 = DateUtil.convertString2Date(dateStr+" "+time2, DateUtil.DEFAULT_DATE_TIME);

        long intDate1 = date1.getTime();
        long intDate2 = date2.getTime();
        if (intDate1 >= intDate2) {
            return (intDate1 == intDate2) ? 0 : 1;
        } else {
            return -1;
        }
    }

    /**
     * 返回两个时间之间的时间秒数
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getTime(String startTime, String endTime) {
        Calendar startCal;
        Calendar endCal;
        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();
        // Both times share today's date, so the result is end minus start in seconds. "08:00:00"
        // to "09:30:15" gives 5415, and an end before the start gives a negative count.
        String dateStr = DateUtil.convertDate2String(new Date(),DateUtil.DEFAULT_DATE_FORMAT);
        Date startday = DateUtil.convertString2Date(dateStr+" "+startTime,DateUtil.DEFAULT_DATE_TIME);
        Date endday = DateUtil.convertString2Date(dateStr+" "+endTime, DateUtil.DEFAULT_DATE_TIME);

        startCal.setTime(startday);
        endCal.setTime(endday);
        return (int) (((endCal.getTime().getTime()) - (startCal.getTime().getTime())) / (1000));
    }

    /**
     * 功能描述：比较日期，只比较年月日
     * 返回值：date1小于date2返回-1，相等返回0，大于返回1
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compareTo(Date date1, Date date2) {
        // Day-level ordering through toInteger, so two moments on the same calendar day give 0.
        int intDate1 = toInteger(date1);
        int intDate2 = toInteger(date2);
        if (intDate1 >= intDate2) {
            return (intDate1 == intDate2) ? 0 : 1;
        } else {
            return -1;
        }
    }

    /**
     * 功能描述：比较时间，格式为yyyy-MM-dd HH:mm:ss
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compareTime(Date date1, Date date2) {
        // Compares full instants to the millisecond, so unlike compareTo(Date, Date), two times on
        // the same day are not equal.
        long intDate1 = date1.getTime();
        long intDate2 = date2.getTime();
        if (intDate1 >= intDate2) {
            return (intDate1 == intDate2) ? 0 : 1;
        } else {
            return -1;
        }
    }

    /**
     * 返回从start到end所跨的自然年数(含首尾年份)
     *
     * @param start
     * @param end
     * @return
     */
    public static int yearsOf(Date start, Date end) {
        // Counts calendar years touched, with both ends included. Start in year Y and end in year
        // Y+2 give 3, the same year gives 1, and an end in an earlier year gives 0 or less.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(start);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(end);
        return c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR) + 1;
    }

    /**
     * Counts elapsed whole days, truncated toward zero, so 47 hours gives 1. The divisor
     * 1000l*3600*24 is a long, so the division happens before the int cast.
     */
    public static int getDays(Date startday, Date endday) {
        Calendar startCal;
        Calendar endCal;
        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();
        startCal.setTime(startday);
        endCal.setTime(endday);
        return (int) (((endCal.getTime().getTime()) - (startCal.getTime().getTime())) / (1000l * 3600 * 24));
    }

    /**
     * 功能描述：把int型时间，转换成时分秒，格式为HH:mm:ss,如:112416
     *
     * @param time
     * @return
     */
    public static String formatTime(int time) {
        // time is read as decimal HHmmss. 112416 splits into 11, 24 and 16 and gives "11:24:16";
        // 90507 gives "09:05:07". Parts are not range-checked, so 996061 yields "99:60:61".
        int hour = time / 10000;
        int min = (time - hour * 10000) / 100;
        int sec = (time - hour * 10000) - min * 100;
        String hours = hour + "";
        String mins = min + "";
        String secs = sec + "";
        if (0 <= hour && hour <= 9) {
            hours = "0" + hour;
        }
        if (0 <= min && min <= 9) {
            mins = "0" + min;
        }
        if (0 <= sec && sec <= 9) {
            secs = "0" + sec;
        }
        return hours + ":" + mins + ":" + secs;
    }

    /**
     * 功能描述：判断两个时间是否重合
     *
     * @param dateBegin1
     * @param dateEnd1
     * @param dateBegin2
     * @param dateEnd2
     * @return
     */
    public static boolean isTimeOverlapping(Date dateBegin1, Date dateEnd1, Date dateBegin2, Date dateEnd2) {
        // Endpoints are inclusive through compareTime, so [10:00, 11:00] and [11:00, 12:00]
        // overlap by the first check. The checks cover interval 1 reaching interval 2's start,
        // lying inside it, reaching its end, or enclosing it. Each begin must not be after its own
        // end.
        if (DateUtil.compareTime(dateBegin1, dateBegin2) <= 0 && DateUtil.compareTime(dateEnd1, dateBegin2) >= 0) {
            return true;
        }
        if (DateUtil.compareTime(dateBegin1, dateBegin2) >= 0 && DateUtil.compareTime(dateEnd1, dateEnd2) <= 0) {
            return true;
        }
        if (DateUtil.compareTime(dateBegin1, dateEnd2) <= 0 && DateUtil.compareTime(dateEnd1, dateEnd2) >= 0) {
            return true;
        }
        if (DateUtil.compareTime(dateBegin1, dateBegin2) <= 0 && DateUtil.compareTime(dateEnd1, dateEnd2) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 功能描述：判断是否在指定时间内，目前始终返回false
     *
     * @return
     */
    public static boolean isTimeOverlapping() {
        return false;
    }

    /**
     * 功能描述：获得当前时间
     * <p/>
     * timeType：时间类型
     * 1、如果为null则默认为年月日时分秒的形式
     * 2、根据具体情况自己添加ｙｙｙｙＭＭｄｄ的组合
     * timeType=yyyyMMddHHmmss
     * 返回为20140629152309
     * 如果需要其他类型的组合，自己根据情况添加
     *
     * @return
     */
    public static String getNowTime(String timeType) {
        // Only null is replaced by the default; an invalid pattern throws IllegalArgumentException
        // instead of falling back as convertDate2String does.
        Date now = new Date();
        if (timeType == null) {
            timeType = DEFAULT_DATE_TIME;
        }
        SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat(timeType);
        return simpleDateTimeFormat.format(now);
    }

    /**
     * 功能描述：获得当前月的第一天
     * <p/>
     * timeType：时间格式，如果为null则默认为年月日时分秒的形式
     *
     * @return
     */
    public static String getFirstDayofCurrentMonth(String timeType) {
        if (timeType == null) {
            timeType = DEFAULT_DATE_TIME;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeType);
        Date date = new Date();
        // getYear() counts years since 1900 and getMonth() is zero-based, which is exactly what
        // this deprecated constructor takes. The result is local midnight on day 1 of the current
        // month.
        Date da = new Date(date.getYear(),date.getMonth(),1);
        return simpleDateFormat.format(da);
    }

    /**
     * 功能描述：用于判断是否时间数据格式化处理
     *           如果入参为空，则默认为当前时间，时间格式使用的默认格式
     *           使用 HH:mm:ss 格式
     * @param time
     * @return
     */
    public static String getTime(String time) {
        // A time that stringIsBlank accepts as non-blank is returned as given, with no format
        // check.
        if (StringUtil.stringIsBlank(time)) {
            time = DateUtil.getNowTime(DateUtil.DEFAULT_TIME_FORMAT);
        }
        return time;
    }

    /**
     * 功能描述：如果time、date都为空，则默认为当前日期时间
     *           如果time或者date中一个为空,则该值默认为当前日期或当前时间
     *           如果都不为空则返回的结果为：传参的date+" "+传参的time
     * @param date
     * @param time
     * @return
     */
    public static String getDateTime(String date, String time) {
        // Date and time default independently: a blank date with time "08:00:00" gives today's
        // date followed by " 08:00:00". Neither given part is validated.
        String dateNow = DateUtil.getNowTime(DateUtil.DEFAULT_DATE_FORMAT);
        String timeNow = DateUtil.getNowTime(DateUtil.DEFAULT_TIME_FORMAT);

        String resultDate = "";
        if (StringUtil.stringIsBlank(date) && StringUtil.stringIsBlank(time)) {
            resultDate = dateNow + " " + timeNow;
        } else if (StringUtil.stringIsBlank(time)) {
            resultDate = date + " " + timeNow;
        } else if (StringUtil.stringIsBlank(date)) {
            resultDate = dateNow + " " + time;
        } else {
            resultDate = date + " " + time;
        }

        return resultDate;
    }

    /**
     * 功能描述：根据分钟间隔，获取当前时间在一天中所处的上一个间隔序号
     * 结果为-1时返回前一天的最后一个间隔序号
     *
     * @param interval
     * @return
     */
    public static int getNoByInteval(int interval) {
        // Minutes since local midnight are divided by interval, minus one, to give the last fully
        // elapsed slot. At 10:07 with interval 15, 607/15 = 40, so the result is 39. In the day's
        // first slot the -1 becomes 1440/15 - 1 = 95. An interval of 0 throws ArithmeticException.
        Date date = new Date();
        int hours = date.getHours();
        int minutes = date.getMinutes();
        int no = (hours * 60 + minutes) / interval - 1;
        if (no == -1)
            no = 24 * 60 / interval - 1;
        return no;
    }

    /**
     * Parses a timestamp with literal 'T' and 'Z' after switching the formatter to GMT, then
     * prints it; Date.toString shows it in the default time zone.
     */
    public static void main(String[] args) {
        SimpleDateFormat format1= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = null;
        try {
            format1.setTimeZone(TimeZone.getTimeZone("GMT"));//按GMT时区解析
            date = format1.parse("2017-11-17T06:44:18Z");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println(date);
    }

}
