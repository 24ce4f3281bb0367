/*
 * Converts timestamps into display strings: relative phrases, date and time patterns with Chinese
 * text, AM/PM markers and hh:mm:ss durations. It also parses strings back into Date objects and
 * throttles repeated clicks. Most methods share one static SimpleDateFormat, and each calls
 * applyPattern right before format or parse, so no method relies on the pattern another left
 * behind. Inputs come in three units: millisecond longs, second-based strings multiplied by 1000,
 * and millisecond strings. Several methods compare against System.currentTimeMillis or the current
 * Calendar fields, so their output depends on when they are called.
 */
package com.ixvivel.libs.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 时间处理的工具类
 */
public class TimeUtil {
	/**
	 * Shared formatter whose pattern is replaced on every use; any new method that uses it must
	 * apply its own pattern first.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Time of the last accepted click in milliseconds; it starts at 0, so the first check always
	 * passes.
	 */
	private static long lastClickTime = 0;
	
	/**
	 * 根据毫秒时间戳 转换为格式化的时间量词 几天前 几年前 几个月前等。。
	 * */
	public static String getDescriptionTimeFromTimestamp(long paramTimestamp){
		// 系统时间
		long now = System.currentTimeMillis();
		// The difference is in whole seconds, and each tier below uses a strict comparison, so
		// exactly 60 seconds still gives 刚刚. For example, 90000 seconds (25 hours) exceeds 86400
		// and yields "1天前". A month counts as 30 days and a year as 365. A future timestamp gives
		// a negative diff and falls through to 刚刚.
		long diff = (now - paramTimestamp) / 1000;
        if (diff > 3600 * 24 * 365){
    		//时间差 大于一年
		    return diff / (3600 * 24 * 365) + "年前";
        }
        if (diff > 3600 * 24 * 30){
    		//时间差 大于一个月
    		return diff / (3600 * 24 * 30) + "个月前";
        }
        if (diff > 3600 * 24){
    		//时间差 大于一天
    		return diff / (3600 * 24) + "天前";
        }
        if (diff > 3600){
    		//时间差 大于一小时
    		return diff / 3600 + "小时前";
        }
        if (diff > 60){
    		//时间差 大于一分钟
    		return diff / 60 + "分钟前";
        }
        return "刚刚";
	}
	
	/**
	 * 根据毫秒时间戳 转换为格式化的时间量词 刚刚 几分钟前 几小时前 日期
	 * 版本 2
	 * */
	public static String getDescriptionTimeFromTimestamp2(long paramTimestamp){
		// 系统时间
		long now = System.currentTimeMillis();
		// This variant shows a formatted date or time instead of a counted phrase once the gap
		// passes one hour; for example, a 7200-second gap returns the HH:mm of the timestamp.
		long diff = (now - paramTimestamp) / 1000;
        if (diff > 3600 * 24 * 365){
    		//时间差 大于一年 返回日期
    		return getFormatTimeFromTimestamp(paramTimestamp, "yyyy-MM-dd");
        }
        if (diff > 3600 * 24){
    		//时间差 大于一天 返回日期
    		return getFormatTimeFromTimestamp(paramTimestamp, "MM-dd");
        }
        if (diff > 3600){
    		//时间差 大于一小时 返回时分
    		return getFormatTimeFromTimestamp(paramTimestamp, "HH:mm");
        }
        if (diff > 60){
    		//时间差 大于一分钟
    		return diff / 60 + "分钟前";
        }
        return "刚刚";
	}
	
	/**
	 * 将Unix时间戳转换成时间字符串
	 * @param timestamp
	 * @return
	 */
	public static String getFormatDateFromTimestamp(String timestamp){
		// The input is in seconds; appending "000" to the text turns it into milliseconds before
		// conversion.
		long tmp = KeyboardUtils.string2long(timestamp + "000");
		dateFormat.applyPattern("MM.dd");
		return dateFormat.format(new Date(tmp));
	}
	
	/**
	 * 将Unix时间戳转成带上下午的时间字符串，格式形如：yyyy.MM.dd 上/下午 HH:mm
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getTimeWithAmOrPm(String timestamp){
		String time = "";
		try {
			// The string holds seconds, so it is scaled to milliseconds; a non-numeric value
			// throws and the method returns the empty string.
			long tmp = Long.parseLong(timestamp) * 1000;
			//设置中文格式
			dateFormat.applyPattern("yyyy.MM.dd");
			// The year is read from the first four characters of a yyyy.MM.dd rendering and
			// compared with the current year to decide whether the year is shown.
			if(Calendar.getInstance().get(Calendar.YEAR) == KeyboardUtils.string2int(dateFormat.format(new Date(tmp)).substring(0, 4))){
				//今年
				dateFormat.applyPattern("MM月dd日 HH:mm");
			}else{
				//去年或更久
				dateFormat.applyPattern("yyyy.MM.dd HH:mm");
			}
			//上下午
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(tmp);
			time = dateFormat.format(tmp);
			// Each chosen pattern contains exactly one space, which is replaced by the AM/PM word,
			// e.g. "03月05日 14:30" becomes "03月05日 下午 14:30"; the hour stays in 24-hour form.
			time = time.replace(" ", cal.get(Calendar.AM_PM)==0 ? " 上午 " : " 下午 ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 获取格式化时间
	 * @param timestamp     时间戳
	 * @param pattern	    时间格式（yyyy.MM.dd HH:mm）
	 * @return	返回格式化时间
	 */
	public static String getFormatTimeFromTimestamp(long timestamp, String pattern){
		// A null or blank pattern selects a year-dependent default: the current year omits the
		// year, other years include it.
		if(pattern == null || pattern.trim().equals("")){
			dateFormat.applyPattern("yyyy.MM.dd");
			// 判断是否是今年，今年省略年份
			if(Calendar.getInstance().get(Calendar.YEAR) == KeyboardUtils.string2int(dateFormat.format(new Date(timestamp)).substring(0, 4))){
				//今年
				dateFormat.applyPattern("MM月dd日 HH:mm");
			}else{
				//去年或更久
				dateFormat.applyPattern("yyyy.MM.dd HH:mm");
			}
		}else{
			dateFormat.applyPattern(pattern);
		}
		
		Date tmpDate = new Date(timestamp);
		return dateFormat.format(tmpDate);
	}
	
	/**
	 * 根据指定的秒数和分钟数，混合返回格式化的时间格式或者描述性时间格式
	 * 
	 * @param  timestamp    需要转化的时间戳
	 * @param  seconds	                     描述性时间添加的秒数。如 5分钟之内为 5*60
	 * @param  pattern	                     描述性时间添加的秒数外的其他时间格式，如yyyy年MM月dd日
	 * @return 400秒前或12月12日。其中时间秒数之外的将返回指定的时间格式
	 */
	public static String getMixTimeFromTimestamp(long timestamp, long seconds, String pattern){
		//当前系统时间戳
		long timestampCurrent = System.currentTimeMillis();
		
		//和指定的时间戳对比 求差
		long timestampDiff=(timestampCurrent - timestamp)/1000;
		// For example, with seconds = 300 and a 200-second gap, the descriptive path returns
		// "3分钟前"; past 300 seconds the pattern path is used.
		if(timestampDiff <= seconds){//描述性时间
			return getDescriptionTimeFromTimestamp(timestamp);
		}else{//其他时间格式
			return getFormatTimeFromTimestamp(timestamp, pattern);
		}
	}
	
	/**
	 * 获取当前时间
	 * 
	 * @param pattern  时间格式
	 * @return
	 */
	public static String getCurrentTime(String pattern){
		// A null or blank pattern falls back to yyyy.MM.dd HH:mm, the same default used by the
		// parse and format helpers below.
		if(pattern == null || pattern.trim().equals(""))
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		else
			dateFormat.applyPattern(pattern);
		
		return dateFormat.format(new Date());
	}
	/**
	 * 将指定格式的字符串转化为时间类型
	 * 
	 * @param time     需要转化的字符串时间
	 * @param pattern  时间格式
	 * @return
	 * 转换失败时为当前日期
	 */
	public static Date getTimeFromString(String time, String pattern){
		Date date = null;
		if(pattern == null || pattern.trim().equals(""))
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		else
			dateFormat.applyPattern(pattern);
		
		try {
			// A ParseException is logged and replaced by the current time, so callers cannot tell
			// a failed parse from a real value.
			date = dateFormat.parse(time);
		} catch (ParseException e) {
			Logger.i("TimeUtil", "时间转换错误，现在一个当前时间");
			date = new Date();
		}
		return date;
	}
	
	/**
	 * 将指定时间转化为指定格式的字符串
	 * 
	 * @param paramTime     需要转化的时间
	 * @param pattern  时间格式
	 * @return
	 */
	public static String getStringFromTime(Date paramTime, String pattern){
		if(pattern == null || pattern.trim().equals(""))
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		else
			dateFormat.applyPattern(pattern);
		return dateFormat.format(paramTime);
	}
	
	/**
	 * 获取当前时间星期。Calendar时间表示法：星期日为1.周一为2。以此类推
	 * 
	 * @return
	 */
	public static int getDayInWeek(){
		Calendar calendar = Calendar.getInstance();
		// Calendar numbering: Sunday is 1 and Saturday is 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * 将Unix时间戳转成带上下午的时间字符串，格式形如：pattern 上/下午
	 * @param timestamp	时间戳
	 * @param pattern	时间格式
	 * @return
	 */
	public static String getTimeWithAP(String timestamp, String pattern){
		String strTime = "";
		try {
			// The seconds string is scaled to milliseconds; on any exception the method returns ""
			// rather than a partial string.
			long tmp = Long.parseLong(timestamp) * 1000;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(tmp);
			
			// 时间
			dateFormat.applyPattern(pattern);
			// A space separates the formatted pattern from the appended 上午 or 下午 marker.
			strTime = dateFormat.format(tmp) + " ";
			
			// 上午 OR 下午
			if(cal.get(Calendar.AM_PM) == Calendar.AM){
				strTime += "上午";
			}else{
				strTime += "下午";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return strTime;
	}
	
	/**
	 * 将Unix时间戳转成时间字符串，格式形如：yyyy-MM-dd
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getDateStringFromTime(String timestamp){
		String strTime = "";
		try {
			// Exceptions are swallowed without logging, so bad input yields "".
			long tmp = Long.parseLong(timestamp) * 1000;
			// 年月日
			dateFormat.applyPattern("yyyy-MM-dd");
			strTime = dateFormat.format(tmp);
		} catch (Exception e) {
		}
		
		return strTime;
	}
	
	/**
	 * 将Unix时间戳转成时间字符串，格式形如：yyyy年MM月dd日
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getDateStringFromTime2(String timestamp){
		String strTime = "";
		try {
			// Same as the dash variant but with Chinese year, month and day markers; bad input
			// yields "".
			long tmp = Long.parseLong(timestamp) * 1000;
			// 年月日
			dateFormat.applyPattern("yyyy年MM月dd日");
			strTime = dateFormat.format(tmp);
		} catch (Exception e) {
		}
		
		return strTime;
	}
	
	/**
	 * 将Unix时间戳转成时间字符串，格式形如：yyyy-MM-dd HH:mm
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getFormatToMinutesTime(String timestamp){
		String strTime = "";
		try {
			// Bad input is logged and yields "".
			long tmp = Long.parseLong(timestamp) * 1000;
			// 年月日
			dateFormat.applyPattern("yyyy-MM-dd HH:mm");
			strTime = dateFormat.format(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strTime;
	}
	
	/**
	 * 将Unix时间戳转换成时间字符串，格式同getStringFromLongTime
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getStringFromTime(String timestamp){
		// Seconds are scaled to milliseconds here; unlike its neighbours, a non-numeric string
		// throws NumberFormatException to the caller.
		long tmp = Long.parseLong(timestamp) * 1000;
		
		return getStringFromLongTime(tmp);
	}
	
	/**
	 * 将毫秒时间戳转换成时间字符串，格式形如：MM-dd HH:mm
	 * @param tmp	毫秒时间戳
	 * @return
	 */
	public static String getStringFromLongTime(long tmp){
		String strTime = "";
		Calendar cal;
		try {
			// 系统当前时间
			long cuTime = System.currentTimeMillis();
			// 指定时间的年、月
			cal = Calendar.getInstance();
			cal.setTimeInMillis(tmp);
			// Calendar.MONTH is zero-based, but only the comparison between the two values matters
			// here.
			int timeYear = cal.get(Calendar.YEAR);
			int timeMonth = cal.get(Calendar.MONTH);
			
			// 当前系统的年、月
			Calendar curCal = Calendar.getInstance();
			curCal.setTimeInMillis(cuTime);
			int curYear = curCal.get(Calendar.YEAR);
			int curMonth = curCal.get(Calendar.MONTH);
			
			// 当前年是否与指定年相同
			if(curYear > timeYear){
				// 时间不是今年的时间，则返回：yyyy-MM-dd
				dateFormat.applyPattern("yyyy-MM-dd");
				strTime = dateFormat.format(tmp);
			}else{// 当前时间的月份是否与制定月份相同
				// A later year that is not earlier than the current one falls through to the month
				// and day comparisons.
				if(curMonth > timeMonth){
					// 时间不是本月的时间，则返回：MM-dd
					dateFormat.applyPattern("MM-dd");
					strTime = dateFormat.format(tmp);
				}else{// 当前时间就是本月的时间
					int timeDay = cal.get(Calendar.DAY_OF_MONTH);
					int curDay = curCal.get(Calendar.DAY_OF_MONTH);
					// For example, if now is March 10 and the time is March 9 of the same year,
					// the difference is 1 and the result is "昨天  HH:mm" with two spaces.
					if((curDay - timeDay) == 0){// 是今天的时间，则返回：HH:mm
						dateFormat.applyPattern("HH:mm");
						strTime = dateFormat.format(tmp);
					}else if((curDay - timeDay) == 1){// 是昨天的时间，则返回：昨天  HH:mm
						dateFormat.applyPattern("HH:mm");
						strTime = "昨天" + "  " + dateFormat.format(tmp);
					}else{// 不是今天的时间，则返回：MM-dd HH:mm
						dateFormat.applyPattern("MM-dd HH:mm");
						strTime = dateFormat.format(tmp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strTime;
	}
	
	/**
	 * 将毫秒时间戳字符串转换成时间字符串，格式形如：MM-dd HH:mm
	 * @param timestamp	时间戳
	 * @return
	 */
	public static String getTimeStringFromTime(String timestamp){
		String strTime = "";
		Calendar cal;
		try {
			// 毫秒时间戳
			long tmp = KeyboardUtils.string2long(timestamp);
			// 系统当前时间
			long cuTime = System.currentTimeMillis();
			// 指定时间的年、月
			cal = Calendar.getInstance();
			cal.setTimeInMillis(tmp);
			int timeYear = cal.get(Calendar.YEAR);
			int timeMonth = cal.get(Calendar.MONTH);
			
			// 当前系统的年、月
			Calendar curCal = Calendar.getInstance();
			curCal.setTimeInMillis(cuTime);
			int curYear = curCal.get(Calendar.YEAR);
			int curMonth = curCal.get(Calendar.MONTH);
			
			// 当前年是否与指定年相同
			if(curYear > timeYear){
				// 时间不是今年的时间，则返回：yyyy-MM-dd
				dateFormat.applyPattern("yyyy-MM-dd");
				strTime = dateFormat.format(tmp);
			}else{// 当前时间的月份是否与制定月份相同
				if(curMonth > timeMonth){
					// 时间不是本月的时间，则返回：MM-dd
					dateFormat.applyPattern("MM-dd");
					strTime = dateFormat.format(tmp);
				}else{// 当前时间就是本月的时间
					int timeDay = cal.get(Calendar.DAY_OF_MONTH);
					int curDay = curCal.get(Calendar.DAY_OF_MONTH);
					// A day difference of zero or less, including later days of the same month, is
					// shown as HH:mm; there is no 昨天 case here.
					if((curDay - timeDay) <= 0){// 是今天的时间，则返回：HH:mm
						dateFormat.applyPattern("HH:mm");
						strTime = dateFormat.format(tmp);
					}else{// 不是今天的时间，则返回：MM-dd HH:mm
						dateFormat.applyPattern("MM-dd HH:mm");
						strTime = dateFormat.format(tmp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strTime;
	}
	
	/**
	 * 根据定义的格式来对时间进行格式化（需要区分年、月、日、时、分等等，并显示每一个）
	 * @param timestamp
	 * @return yyyy年MM月dd日 HH:mm 或 MM月dd日 HH:mm
	 */
	public static String formatTime(String timestamp) {
		String strTime = "";
		Calendar cal;
		try {
			long tmp = Long.parseLong(timestamp) * 1000;
			// 系统当前时间
			long cuTime = System.currentTimeMillis();
			// 指定时间的年、月
			cal = Calendar.getInstance();
			cal.setTimeInMillis(tmp);
			int timeYear = cal.get(Calendar.YEAR);
			int timeMonth = cal.get(Calendar.MONTH);
			
			// 当前系统的年、月
			Calendar curCal = Calendar.getInstance();
			curCal.setTimeInMillis(cuTime);
			int curYear = curCal.get(Calendar.YEAR);
			int curMonth = curCal.get(Calendar.MONTH);
			
			// 当前年是否与指定年相同
			if(curYear > timeYear){
				// 时间不是今年的时间，则返回：yyyy年MM月dd日 HH:mm
				dateFormat.applyPattern("yyyy年MM月dd日 HH:mm");
				strTime = dateFormat.format(tmp);
			}else{// 当前时间的月份是否与制定月份相同
				// Both month branches apply the same pattern, so within the current year the
				// output only omits the year.
				if(curMonth > timeMonth){
					// 时间不是本月的时间，则返回：MM月dd日 HH:mm
					dateFormat.applyPattern("MM月dd日 HH:mm");
					strTime = dateFormat.format(tmp);
				}else{// 当前时间就是本月的时间，则返回：MM月dd日 HH:mm
					dateFormat.applyPattern("MM月dd日 HH:mm");
					strTime = dateFormat.format(tmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strTime;
	}
	
	/**
	 * 时间间隔是否合理，不合理返回true
	 * @return
	 */
	public static boolean invalidClickInterval(){
		// Uses a default window of 300 milliseconds.
		return invalidClickInterval(300);
	}
	
	/**
	 * 时间间隔是否合理，不合理返回true
	 * @param interval
	 * @return
	 */
	public static boolean invalidClickInterval(int interval){
		// lastClickTime moves only when a click is accepted. With interval 300, clicks at 1000 and
		// 1200 return false then true; a click at 1350 is accepted because 350 ≥ 300.
		if (System.currentTimeMillis() - lastClickTime >= interval) {
			lastClickTime = System.currentTimeMillis();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 时间格式化
	 * 
	 * @param timestamp
	 * @param pattern
	 * @return
	 */
	public static String timeFormat(long timestamp, String pattern) {
		// A new formatter with the Chinese locale is built per call, so this path leaves the
		// shared dateFormat untouched.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
	}
	
	/**
	 * 时间格式化 xxxx-xx-xx
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String formatPhotoDate(long timestamp) {
		return timeFormat(timestamp, "yyyy-MM-dd");
	}
	/**
	 * 根据路径获取文件的修改时间，并都时间进行格式化
	 * 
	 * @param filePath
	 * @return 返回yyyy-MM-dd 类型的时间
	 */
	public static String formatPhotoDate(String filePath) {
		File file = new File(filePath);
		// A missing file yields the fixed text "1970-01-01" instead of a real date.
		if(file.exists())
			return formatPhotoDate(file.lastModified());
		else
			return "1970-01-01";
	}
	
	/**
	 * 时间格式化 xxxx-xx-xx
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String getSeriousTime(long timestamp) {
        // The argument is in seconds and is scaled to milliseconds.
        timestamp = timestamp * 1000;
        String tmp = null;
        try {
            dateFormat.applyPattern("yyyy-MM-dd");
            tmp = dateFormat.format(new Date(timestamp));
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
	/**
	 * 毫秒转时分秒（mm:ss或hh:mm:ss）
	 */
	public static String converLongTimeToStr(long time){
		// Splits milliseconds into hour, minute and second by subtraction; for example, 3725000
		// gives 1, 2 and 5, which becomes "01:02:05".
		long hour = time/3600000;
		long minute = (time - hour*3600000)/(60000);
		long second = (time - hour*3600000 - minute*60000)/1000;

		String hh = hour < 10 ? "0"+hour : hour+"";
		String mm = minute < 10 ? "0"+minute : minute+"";
		String ss = second < 10 ? "0"+second : second+"";

		// Under one hour the hour field is dropped, so 65000 milliseconds gives "01:05"; hours of
		// 100 or more are printed in full.
		if(hour>0){
			return hh+":"+mm+":"+ss;
		}else{
			return mm+":"+ss;
		}
	}

	/**
	 * 秒转时分秒（mm:ss或hh:mm:ss）
	 */
	public static String getTimeToStr(long time){
		// 先获取对应的时分秒
		long hourLong = time/3600;
		// Uses modulo on seconds, so 3725 gives hour 1, minute 2, second 5, which becomes
		// "01:02:05".
		long minuteLong = (time % 3600) / 60;
		long secondLong = time % 60;

		String hh = hourLong < 10 ? "0"+hourLong : hourLong+"";
		String mm = minuteLong < 10 ? "0"+minuteLong : minuteLong+"";
		String ss = secondLong < 10 ? "0"+secondLong : secondLong+"";

		if(hourLong>0){
			return hh+":"+mm+":"+ss;
		}else{
			return mm+":"+ss;
		}
	}
}
