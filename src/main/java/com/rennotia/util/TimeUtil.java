/*
 * Static helpers that convert between the clock, second-based Unix timestamps and date strings,
 * mostly in the yyyy/MM/dd HH:mm:ss pattern, plus a few calendar queries. Timestamp arguments are
 * in seconds and are scaled by 1000 for Date, and differences come back in seconds. getTimeInfo
 * chains timeFormat, getCurrentTime and timeDifference to pick a minutes, hours or days label from
 * string resources, falling back to the plain date past three days. Each call builds its own
 * SimpleDateFormat, so results follow the device's default time zone.
 */
package com.rennotia.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rennotia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dateFormat.format(date);
	}
	
	/**
	 * 获取当前时间,根据格式返回
	 * @return
	 */
	public static String getCurrentTime(String pattern){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}
	
	/**
	 * 获取时间戳
	 * @return
	 */
	public static long getTimestamp(){
		Date date = new Date(System.currentTimeMillis());
		return date.getTime();
	}
	
	/**
	 * 计算两个时间差
	 * @return
	 */
	public static long timeDifference(String start,String end) throws ParseException{
		SimpleDateFormat sd=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date b=sd.parse(start);
        Date e=sd.parse(end);
        // Both strings must match the pattern or parse throws ParseException; the millisecond gap
        // is divided by 1000 and truncated, e.g. 90500 ms gives 90, and it is negative when end is
        // earlier than start.
        return (e.getTime() - b.getTime()) / 1000;
	}
	
	/**
	 * 计算两个时间差
	 * @return
	 */
	public static long timeDifference(String start,String end,String pattern) throws ParseException{
		SimpleDateFormat sd=new SimpleDateFormat(pattern);
        Date b=sd.parse(start);
        Date e=sd.parse(end);
        return (e.getTime() - b.getTime()) / 1000;
	}
	
	/**
	 * 时间戳格式化为:YYYY/MM/DD hh:mm:ss
	 * @param times
	 * @return
	 */
	public static String timeFormat(long times){
		//如果时间参数无效,返回当前时间
		if(times < 0){
			// Zero passes this check and formats as the epoch, whereas the pattern overload below
			// returns null for it.
			return getCurrentTime();
		}
		// Input is in seconds, so it is scaled to milliseconds for Date.
		Date d = new Date(times * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sf.format(d);
	}
	
	/**
	 * 时间戳格式化为Str格式
	 * @param times
	 * @param pattern
	 * @return
	 */
	public static String timeFormat(long times,String pattern){
		//如果时间参数无效返回null
		if(times < 1){
			return null;
		}
		Date d = new Date(times * 1000);
		SimpleDateFormat sf = new SimpleDateFormat(pattern);
		return sf.format(d);
	}
	
	/**
	 * 时间戳格式化为YYYY/MM/DD
	 * @param times
	 * @return
	 */
	public static String timeFormats(long times){
		Date d = new Date(times * 1000);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
		return sf.format(d);
	}
	
	/**
	 * 根据参数格式,对时间戳进行格式化取整
	 * @param times
	 * @param pattern
	 * @return
	 * @throws ParseException 
	 */
	@SuppressLint("SimpleDateFormat")
	public static long formatTimestamp(long times,String pattern) throws ParseException{
		SimpleDateFormat sf = new SimpleDateFormat(pattern);
		Date d = new Date(times * 1000);
		String begin = sf.format(d);
		// Formatting and reparsing drops every field the pattern lacks, so with yyyy/MM/dd a
		// timestamp is truncated to midnight of its day in the default time zone; the result is in
		// seconds.
		Date date = sf.parse(begin);
		return date.getTime() / 1000;
	}
	
	/**
	 * 根据参数,对与当前时间的时间差格式化
	 * @param content
	 * @param time
	 * @return
	 * @throws ParseException 
	 */
	public static String getTimeInfo(Context content ,long time) throws ParseException{
		
		String days = content.getResources().getString(R.string.SHOW_DAY);
		String hour = content.getResources().getString(R.string.SHOW_HOURS);
		String minute = content.getResources().getString(R.string.SHOW_MINUTE);
		
		// Zero or negative input yields the one-minute label without any formatting.
		if(time < 1){
			return String.format(minute, "1");
		}
		
		String times = timeFormat(time);
		String currentTime = getCurrentTime();
		// The string round trip keeps second precision; t is the seconds elapsed from time until
		// now.
		long t = timeDifference(times, currentTime);
		if(t < 60){
			return String.format(minute, "1");
		}
		// Whole days by integer division: 200000 s gives 2 and 300000 s gives 3, both shown with
		// the days label, while 400000 s gives 4 and falls back to the plain date.
		if(t / (24*60*60) > 0){
			if(t / (24*60*60) <= 3){
				return String.format(days, t / (24*60*60));
			}else{
				return timeFormats(time);
			}
		}
		if(t / (60*60) > 0){
			// Reached only below one day, e.g. 5000 s shows 1 hour.
			return String.format(hour, t / (60*60));
		}
		if(t / 60 > 0){
			return String.format(minute, t / (60));
		}
		return t > 0?String.format(minute, t + "1"):String.format(minute, "1");
	}
	
	/**
	 * 获取当月天数
	 * @return
	 */
	public static int getCurrentMonthDay() {        
	        Calendar a = Calendar.getInstance();        
	        a.set(Calendar.DATE, 1);//把日期设置为当月第一天        
	        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天        
	        // Example: in February of a leap year this yields 29.
	        int maxDate = a.get(Calendar.DATE);   
	        return maxDate;
	 }  
	
	
	/**
	 * 取得当前日期的天（月）
	 * @return
	 */
	public static int  day_of_month(){
		 Calendar c = Calendar.getInstance();
	     c.setTime(new Date(System.currentTimeMillis()));
	     int day_of_month = c.get(Calendar.DAY_OF_MONTH);
	     return day_of_month;
	}
	
	/**
	 * 获取当前周标识
	 * @return
	 */
	public static String getWeek(){
		String week = "";
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK is always one of the seven constants, and the abbreviations are fixed
		// English regardless of locale.
		int w = c.get(Calendar.DAY_OF_WEEK);
		if(w == Calendar.SUNDAY){
			week = "Sun";
		}else if(w == Calendar.MONDAY){
			week = "Mon";
		}else if(w == Calendar.TUESDAY){
			week = "Tue";
		}else if(w == Calendar.WEDNESDAY){
			week = "Wed";
		}else if(w == Calendar.THURSDAY){
			week = "Thu";
		}else if(w == Calendar.FRIDAY){
			week = "Fri";
		}else if(w == Calendar.SATURDAY){
			week = "Sat";
		}
		return week;
	}
}
