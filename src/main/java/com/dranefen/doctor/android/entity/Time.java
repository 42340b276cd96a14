/*
 * Converts between timestamps, Dates and formatted strings, mostly through SimpleDateFormat
 * objects built on each call and set to GMT. The "now" helpers read the clock through the shared
 * Calendar c and add 8 hours (28800000 ms). Formatting such a value in GMT therefore shows
 * wall-clock time at a UTC+8 offset. Several parsers and formatters add or subtract that same
 * shift, so callers must track which values carry it. Units differ: long2Date, the strToLong
 * overloads and nowLong work in seconds, while longToStr(Long, String) and the long2Str*
 * formatters take milliseconds. A few methods use the device's default time zone instead of GMT.
 */
package com.dranefen.doctor.android.entity;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Time {
	/**
	 * Every formatter that calls setTimeZone uses this zone or an equivalent GMT lookup;
	 * formatters that skip setTimeZone follow the device default zone.
	 */
	public static final TimeZone localTimeZone = TimeZone.getTimeZone("GMT");
	/**
	 * Shared by the now* methods and the parsers, which each overwrite its time with setTime
	 * before reading it; its zone is GMT, so HOUR_OF_DAY gives the GMT hour.
	 */
	public static final Calendar c = Calendar.getInstance(localTimeZone);
	/**
	 * Several constants repeat the same pattern, such as DATE_STR_NONE and DATE_STR_NONE_ALL, or
	 * DATE_STR_MINUS_MD and DATE_STR_MD_MINUS, so editing one leaves its twin unchanged.
	 */
	public static final String DATE_STR_NONE = "yyyyMMdd HH:mm:ss"; 	 
	public static final String DATE_STR_NONE_ALL = "yyyyMMdd HH:mm:ss";
	public static final String DATE_STR_NONE_YMD = "yyyyMMdd"; 
	
	public static final String DATE_STR_NONE_sYMD = "yyMMdd"; 
	public static final String DATE_STR_MINUS = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_STR_MINUS_ALL = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_STR_POINT_ALL = "yyyy.M.d HH:mm";
	public static final String DATE_STR_MINUS_YMD = "yyyy-MM-dd";
	public static final String DATE_STR_MINUS_YM = "yyyy-MM";
	public static final String DATE_STR_MINUS_HM = "HH:mm";
	
	public static final String DATE_STR_MINUS_MD = "MM-dd";
	public static final String DATE_STR_MD_MINUS = "MM-dd";
	
	public static final String DATE_STR_MINU_MDHM = "MM-dd HH:mm";
	
	public static final String SHORT_DATE_STR_YM = "yyyy-MM";
	public static final String SHORT_DATE_STR_MINUS = "yyyy-MM-dd";
	public static final String SHORT_DATE_STR_NONE = "yyyyMMdd"; 
	public static final String DATE_STR_CHN = "yyyy年MM月dd日 HH:mm";
	public static final String DATE_STR_CHN_ALL = "yyyy年MM月dd日 HH:mm"; 
	public static final String DATE_STR_CHN_YMD = "yyyy年MM月dd";
	public static final String DATE_STR_CHN_MD = "MM月dd日";
	public static final String DATE_STR_MD_CHN = "MM月dd日";
	public static final String SHORT_DATE_STR_CHN = "yyyy年MM月dd";
	public static final String DATE_STR_MDHM_CHN = "MM月dd日 HH:mm";
	public static final String DATE_STR_MDHM = "MM-dd HH:mm";	 
	public static final String DATE_STR_YMD = "yyMMdd";
	public static final String DATE_STR_HM = "HH:mm";
	
	public static final String SHORT_DATE_STR_CHARTS = "yyyy年M月d";
	public static final String DATE_STR_CHN_YMD2 = "yyyy年M月d";
	
	public static final String DATE_STR_CHN_MDHM = "MM月dd日 HH:mm";
	/**
	 * Returns the current instant plus 8 hours in whole seconds; gives the same result as nowLong.
	 */
	public static long NowDate() {  
		c.setTime(new Date());
		long time = c.getTimeInMillis()+28800000;
		return time/1000;
	}
	
	
	/**
	 * Formats milliseconds in GMT as yyyyMMdd HH:mm:ss, then rebuilds the pieces as MM-dd HH:mm,
	 * so month 03, day 07 at 09:05:30 becomes 03-07 09:05.
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  String formatShortDate(Long ti){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String returnValue = "";
        String s = df.format(ti);
        String[] list = s.split(" ");
        String monday = "";
        String day = "";
        String hour = "";
        String minite = "";
        // Any other shape of formatted text, such as a year of more than four digits, leaves the
        // empty string.
        if(list.length == 2 && list[0].length()==8 && list[1].length() == 8){
        	String year = list[0].substring(0, 4);
            monday = list[0].substring(4, 6);
             day = list[0].substring(6,8);
             String hap = list[1];
            String[] hms = hap.split(":");
            if(hms.length==3){
            	hour = hms[0];
            	minite = hms[1];
            }
        	returnValue = monday+"-"+day+" "+hour+":"+minite;
        }
        return returnValue;
	}
	/**
	 * 将指定时间的日期,增加当前状态的时间
	 * */
	 public static  long time(String dateStr)  throws ParseException{
		 long returnValue = 0;
		 SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd"); 
		 SimpleDateFormat formatter1=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		 // Both formatters work in GMT.
		 formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		 formatter1.setTimeZone(TimeZone.getTimeZone("GMT"));
		 // Formatting now and parsing it back with the full pattern drops milliseconds; parsing
		 // the same text with the date-only pattern reads only the leading yyyyMMdd and ignores
		 // the rest, which gives today's GMT midnight.
		 String nownow = formatter1.format(new Date());
        	
        Date nowTime = formatter1.parse(nownow);
        
        Date nowDate = formatter.parse(nownow);
       	Date date = formatter.parse(dateStr);
       	// nowTime minus nowDate is the time elapsed since GMT midnight, so the millisecond result
       	// is dateStr's midnight plus that offset plus 8 hours. At 10:30:15 GMT it adds 37815000 +
       	// 28800000. An unparsable dateStr throws ParseException to the caller.
       	long time = date.getTime()+nowTime.getTime()-nowDate.getTime()+28800000;
        
		 returnValue = time;
		return returnValue;
	 }
	 /**
	  * Sets no time zone, so the text follows the device default zone.
	  */
	 public static  String getDetailsTime(Long ti){
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = df.format(ti);
      return s;
     }
	/**
	 * Formats the shifted current instant in GMT with the caller's pattern; an invalid pattern
	 * throws IllegalArgumentException.
	 */
	public static String nowStr(String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(localTimeZone);
		Date date =  nowDate();
		String currentTime = df.format(date);
		return currentTime;
	}
	
	/**
	 * 根据传入的字符串和格式，将字符串转换成long
	 * @param dateStr 字符串
	 * @param dateFormat 字符串的格式
	 * @return
	 */
	public static long strToLong(String dateStr,String dateFormat) { 
	    // This is the fallback when parsing fails: the shifted current time from nowLong, so a bad
	    // string yields "now" instead of an error.
	    long timeLong = nowLong() * 1000;
	    try {
	    	SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			df.setTimeZone(localTimeZone);

	        Date time = df.parse(dateStr);
	        c.setTime(time);
	        // The parsed instant carries no 8-hour shift, unlike the fallback; the final division
	        // turns milliseconds into seconds.
	        timeLong = c.getTimeInMillis();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return timeLong/1000; 
	}
	
	/**
	 * 使用字符串和格式获取日期
	 * @param strDate
	 * @return
	 */
	public static Date str2Date(String strDate,String format) { 
	    // strToLong returns seconds and long2Date multiplies by 1000, so sub-second precision is
	    // lost.
	    return long2Date(strToLong(strDate,format));
	}
	

	/**
	 * 将long转成指定时间格式的字符串
	 * @param time 时间long
	 * @return
	 */	
	public static String longToStr(Long time,String formatStyle){
		// time is in milliseconds, unlike long2Date, which takes seconds.
		SimpleDateFormat df = new SimpleDateFormat(formatStyle);
		df.setTimeZone(localTimeZone);

		String s = df.format(time);
		return s;
	}
	
	public static Date long2Date(Long time) {
		// time is in seconds; a null argument throws NullPointerException on unboxing.
		Date date = new Date(time * 1000);
		return date;
	}
	
	
	
	
	public static String dateToStr(Date date,String dateFormat) {
		// Applies the same 8-hour shift as the now* methods before formatting in GMT.
		Long time = date.getTime()+28800000;
		return longToStr(time,dateFormat);
	}
	/**
	 * Parses yyyy-MM-dd in the default zone and appends one weekday character to 星期; the local
	 * Calendar here shadows the shared field.
	 */
	public  static String getWeekDay(String pTime){
    	String reValue = "星期";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
			// On a parse failure the calendar keeps the current time, so today's weekday is
			// returned.
			c.setTime(df.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        if(c.get(Calendar.DAY_OF_WEEK) == 1){
        	reValue = reValue+"天";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 2){
        	reValue = reValue+"一";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 3){
        	reValue = reValue+"二";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 4){
        	reValue = reValue+"三";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 5){
        	reValue = reValue+"四";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 6){
        	reValue = reValue+"五";
        }
        if(c.get(Calendar.DAY_OF_WEEK) == 7){
        	reValue = reValue+"六";
        }
        return reValue;
	}
	
	
	
	
	
	/**
	 * Uses the same splitting as formatShortDate but keeps the year and builds yyyy年MM月dd日 HH:mm;
	 * the result is empty when the formatted text has an unexpected shape.
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  String formatDate(Long ti){
		SimpleDateFormat df = new SimpleDateFormat(DATE_STR_NONE_ALL);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String returnValue = "";
        String s = df.format(ti);
        String[] list = s.split(" ");
        String monday = "";
        String day = "";
        String hour = "";
        String minite = "";
        if(list.length == 2 && list[0].length()==8 && list[1].length() == 8){
        	String year = list[0].substring(0, 4);
            monday = list[0].substring(4, 6);
             day = list[0].substring(6, 8);
             String hap = list[1];
            String[] hms = hap.split(":");
            if(hms.length==3){
            	hour = hms[0];
            	minite = hms[1];
            }
        	returnValue = year+"年"+monday+"月"+day+"日"+" "+hour+":"+minite;
        }
        return returnValue;
	}
	
	

	
	
	/**
	 * Formats milliseconds in the default zone, not GMT, and rebuilds the text as yyyy年MM月dd日; any
	 * length other than 8 yields an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public  static  String getDateByTime(Long ti){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String returnValue = "";
        String s = df.format(ti);
        if(s.length()== 8){
        	String year = s.substring(0, 4);
        	String monday = s.substring(4, 6);
        	String day = s.substring(6, s.length());
        	returnValue = year+"年"+monday+"月"+day+"日";
        }
        return returnValue;
	}
	
	/**
	 * Same as getDateByTime but keeps only MM月dd日.
	 */
	@SuppressLint("SimpleDateFormat")
	public  static String getShortDate(Long ti){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String returnValue = "";
        String s = df.format(ti);
        if(s.length() == 8){
        	String year = s.substring(0, 4);
        	String monday = s.substring(4, 6);
        	String day = s.substring(6, s.length());
        	returnValue = monday+"月"+day+"日";
        }
        return returnValue;
	}
	
	
	/**
	 * Takes seconds. Formatting to whole seconds and parsing back, both in the default zone, drops
	 * milliseconds. A parse failure returns the current time.
	 */
	public static Date getDate(Long time){
		 SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	     String d = df.format(time*1000);
	     Date date = new Date();
		try {
			date = df.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return date;
	}
	
	
	/**
	 * Reads month and day from characters 4 to 8 and drops one leading zero from each, so ....0307
	 * gives 3月7日; input shorter than 8 characters throws StringIndexOutOfBoundsException.
	 */
	public  static String transformDateStr(String date){
         date.substring(0, 4);
         String monday = date.substring(4, 6);
         String day = date.substring(6, 8);
         if(monday.startsWith("0")){
        	 monday = monday.substring(1, 2);
         }
         if(day.startsWith("0")){
        	 day = day.substring(1,2);
         }
         return monday+"月"+day+"日";
	}
	
	/**
	 * Formats the shifted current instant as yyyy-MM-dd HH:mm:ss in GMT; newDate computes the same
	 * value as nowDate.
	 */
	public static String getCurrentTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = newDate();
		String currentTime = df.format(date);
		return currentTime;
	}
	
	public static Date newDate() { 
			c.setTime(new Date());
			long time = c.getTimeInMillis()+28800000;
			Date dt=new Date(time);
		    return dt;
	} 
	
	/**
	 * Same computation as NowDate.
	 */
	public static long nowLong() { 
		c.setTime(new Date());
		long time = c.getTimeInMillis()+28800000;
		return time/1000;
	}
	
	/**
	 * Returns seconds since midnight using only hour and minute plus 8 hours; e.g. 02:15 GMT gives
	 * 36900, and 17:00 GMT gives 3600 of the next day.
	 */
	public static long nowTimeLong() {
		c.setTime(new Date());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Int arithmetic stays in range: the largest sum, 23:59 plus 8 hours, is 115140000 ms.
		long time = hour * 60 * 60 * 1000 + minute * 60 * 1000 + 8*60*60*1000;
		return time/1000 % (24 * 60 * 60);
	}

	/**
	 * Gives a Date for the current instant plus 8 hours; formatting it in GMT shows UTC+8 wall
	 * time.
	 */
	public static Date nowDate() {  
		c.setTime(new Date());
		long time = c.getTimeInMillis()+28800000;
		Date dt=new Date(time);
		return dt;
	}
	public static String nowString() {
		SimpleDateFormat df = new SimpleDateFormat(DATE_STR_MINUS);
		df.setTimeZone(localTimeZone);
		Date date =  nowDate();
		String currentTime = df.format(date);
		return currentTime;
	}
	
	/**
	 * DATE_STR_CHN_YMD has no trailing 日, so the text ends with the day number.
	 */
	public static String nowStrYMD() {
		SimpleDateFormat df = new SimpleDateFormat(DATE_STR_CHN_YMD);
		df.setTimeZone(localTimeZone);
		Date date =  nowDate();
		String currentTime = df.format(date);
		return currentTime;
	}
	
	public static String nowShortStr(){
		SimpleDateFormat df = new SimpleDateFormat(SHORT_DATE_STR_MINUS);
		df.setTimeZone(localTimeZone);
		Date date =  nowDate();
		String currentTime = df.format(date);
		return currentTime;
	}
	
	
	/**
	 * Does the same computation as time(String), in milliseconds, but catches a parse failure and
	 * returns -1 instead of throwing.
	 */
	public static long shortStr2Long(String dateStr)  {
		Long returnResult = -1l;
		 
		 try {
			 SimpleDateFormat formatter=new SimpleDateFormat(DATE_STR_NONE_YMD); 
			 SimpleDateFormat formatter1=new SimpleDateFormat(DATE_STR_NONE_ALL);
			 formatter.setTimeZone(localTimeZone);
			 formatter1.setTimeZone(localTimeZone);
			 String nownow = formatter1.format(new Date());
	            
	        Date nowTime = formatter1.parse(nownow);
	        
	        Date nowDate = formatter.parse(nownow);
	       	Date date = formatter.parse(dateStr);
	       	long time = date.getTime()+nowTime.getTime()-nowDate.getTime()+28800000;
	        returnResult = time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnResult;      
	}
	

	
	/**
	 * Both formatters use the full pattern, so nowTime and nowDate are equal and cancel out. The
	 * result is strDate parsed in GMT, in milliseconds with no 8-hour shift, or -1 on failure.
	 */
	public static long str2Long(String strDate)  {
		Long returnResult = -1l;
		 
		 try {
			 SimpleDateFormat formatter=new SimpleDateFormat(DATE_STR_NONE_ALL); 
			 SimpleDateFormat formatter1=new SimpleDateFormat(DATE_STR_NONE_ALL);
			 formatter.setTimeZone(localTimeZone);
			 formatter1.setTimeZone(localTimeZone);
			 String nownow = formatter1.format(new Date());
	            
	        Date nowTime = formatter1.parse(nownow);
	        
	        Date nowDate = formatter.parse(nownow);
	       	Date date = formatter.parse(strDate);
	       	long time = date.getTime()+nowTime.getTime()-nowDate.getTime();
	        returnResult = time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnResult;
	}	
	
	
	/**
	 * 将"yyyy-MM-dd"格式的字符串转换成long
	 * @param strDate 字符串
	 * @return
	 */
	public static long strToLong(String strDate) { 
	    // Parses yyyy-MM-dd in GMT into seconds; on failure it falls back to the shifted nowLong,
	    // as the two-argument overload does.
	    long timeLong = nowLong() * 1000;
	    try {
	    	SimpleDateFormat df = new SimpleDateFormat(SHORT_DATE_STR_MINUS);
			df.setTimeZone(localTimeZone);

	        Date time = df.parse(strDate);
	        c.setTime(time);
	        timeLong = c.getTimeInMillis();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return timeLong/1000; 
	}
	
	
	/**
	 * Same as strToLong(String), for yyyy-MM-dd HH:mm:ss.
	 */
	public static long strToLongAll(String strDate) { 
	    long timeLong = nowLong() * 1000;
	    try {
	    	SimpleDateFormat df = new SimpleDateFormat(DATE_STR_MINUS_ALL);
			df.setTimeZone(localTimeZone);

	        Date time = df.parse(strDate);
	        c.setTime(time);
	        timeLong = c.getTimeInMillis();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return timeLong/1000; 
	}
	
	
	/**
	 * 使用"yyyy-MM-dd"格式的字符串获取日期
	 * @param strDate
	 * @return
	 */
	public static Date str2Date(String strDate) { 
	    return long2Date(strToLong(strDate));
	}
	
	/**
	 * This and the long2* formatters below take milliseconds and format in GMT with no shift, so
	 * shifted values from the now* methods come out as UTC+8 wall time.
	 */
	public static String long2LongStr(Long ti){
	    SimpleDateFormat df = new SimpleDateFormat(DATE_STR_MINUS_ALL);
	    df.setTimeZone(localTimeZone);
        String s = df.format(ti);
      return s;
	}
	
	
	public static String long2StrCHN(Long ti){
		Date date = new Date(ti);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_CHN);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	
	
	
	public static String long2StrShortStr(Long ti){
		Date date = new Date(ti);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MINU_MDHM);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	
	
	public static String long2ShortStrCHN(Long ti){
		Date date = new Date(ti);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_CHN_YMD);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	

	public static String long2StrMonthDayChn(Long ti){
		Date date = new Date(ti);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_CHN_MD);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}

	
	public static String long2StrMonthDayMinu(long time){
		Date date = new Date(time);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MINUS_MD);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	
	public static String long2StrMdHmChn(long time){
		Date date = new Date(time);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MDHM_CHN);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	
	
	public static String long2ShortStrYM(long time){
		Date date = new Date(time);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MINUS_YM);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date);
	}
	public static String long2ShortStrYMD(long time){
		Date date = new Date(time);
 	    SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MINUS_YMD);
 	    format.setTimeZone(localTimeZone);
 	    return format.format(date); 
	}
	
	/**
	 * Adds the 8-hour shift to a real Date before formatting in GMT, as dateToStr does.
	 */
	public static String date2StrYM(Date date){
		Long time = date.getTime() + 28800000;
		  return Time.long2ShortStrYM(time);
	}
	
	public static String date2StrYMD(Date date) {
		Long time = date.getTime() + 28800000;
		return Time.long2ShortStrYMD(time);
	}

	public static String long2StrHM(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat(DATE_STR_MINUS_HM);
		format.setTimeZone(localTimeZone);
		return format.format(date);
	}
	
	/**
	 * sTime is in seconds and carries the 8-hour shift; subtracting 28800 seconds recovers the
	 * real instant, which df2 and df3 format in the default zone.
	 */
	public static String longToStr(Long sTime){
		Date time = Time.long2Date(sTime-28800);
		if(time==null){
			return "Unknown";
		}
		SimpleDateFormat df2 = new SimpleDateFormat(DATE_STR_CHN_ALL);
		SimpleDateFormat df3 = new SimpleDateFormat(DATE_STR_HM);
		df2.format(new Date());
		df2.format(time);
		// lt is the day number of the shifted value and ct that of the current instant; their
		// difference picks the label.
		long lt = sTime*1000/86400000;
		long ct = System.currentTimeMillis()/86400000;
		int days = (int)(ct-lt);
		String s = "";
		if(days==0){
			// Within the same day, hours and minutes are measured from the unshifted instant, and
			// minutes are at least 1: 30 seconds ago shows 1分钟前, 90 minutes ago shows 1小时前.
			int hour = (int)((System.currentTimeMillis()-(sTime-28800)*1000)/3600000);
			if(hour==0)
				s = Math.max((System.currentTimeMillis()-(sTime-28800)*1000)/60000, 1)+"分钟前";
			else 
				s = hour+"小时前";
		}else if(days==1){
			s= "昨天 "+df3.format(time);
		}else if(days==2){
			s = "前天 "+df3.format(time);
		}else if(days>2){
			s = df2.format(time);
		}else{
			// A negative difference, a later day, gives an empty string.
			s = "";
		}
		return s;
	}
	
	public static String longToStrNice(Long sTime, String formatStyle) {
		String display = "";
		int tMin = 60 * 1000;
		int tHour = 60 * tMin;
		int tDay = 24 * tHour;
		try {
			// sTime is shifted seconds; sTime / 60 * 60 cuts it to the whole minute before the
			// 8-hour shift is removed.
			Date tDate = Time.long2Date(sTime / 60 * 60 - 28800);
			Date today = new Date();
			SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
			SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
			// thisYear is January 1 of the current year and yesterday is the start of today, both
			// in the default zone; beforeYes is one day earlier.
			Date thisYear = new Date(thisYearDf.parse(
					thisYearDf.format(today)).getTime());
			Date yesterday = new Date(todayDf.parse(todayDf.format(today))
					.getTime());
			Date beforeYes = new Date(yesterday.getTime() - tDay);
			if (tDate != null) {
				SimpleDateFormat halfDf = new SimpleDateFormat(formatStyle);
				// Elapsed time is cut to whole minutes, so 150 seconds becomes 120000 ms and shows
				// 2分钟前; a future tDate gives a negative value and shows 刚刚.
				long dTime = (today.getTime() - tDate.getTime()) / tMin * tMin;
				if (tDate.before(thisYear)) {
					display = new SimpleDateFormat("yyyy年M月d日").format(tDate);
				} else {
					if (dTime < tMin) {
						display = "刚刚";
					} else if (dTime < tHour) {
						int dMin = (int) (Math.ceil(dTime / tMin));
						display = dMin + "分钟前";
					} else if (dTime < tDay && tDate.after(yesterday)) {
						display = "今天 "
								+ new SimpleDateFormat("HH:mm").format(tDate);
					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
						display = "昨天 "
								+ new SimpleDateFormat("HH:mm").format(tDate);
					} else {
						display = halfDf.format(tDate);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null sTime or an invalid formatStyle, is caught and leaves
			// an empty string.
			e.printStackTrace();
		}
		return display;
	}
}
