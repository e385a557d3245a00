/*
 * Formats timestamps as short Chinese relative-time labels. The two show methods compare against
 * midnight in GMT+08:00 and choose among seconds, minutes, part-of-day with time, yesterday, or a
 * date with or without the year. The two diff methods bucket an elapsed duration into a single
 * unit.
 */
package com.lormelia.motiereader.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class StringUtil
{	
	public static String showTime(String timess){
		// A null, empty or unparseable string yields null rather than a label.
		if(timess == null || "".equals(timess)){
			return null;	
		}
		long times = 0;
		try{
			times = Long.parseLong(timess); 
		}
		catch(Exception ex)
		{
			return null;
		}
		Date date = new Date(times);
		// Clearing these fields gives today's midnight in GMT+08:00. Milliseconds are cleared too,
		// so time is exactly midnight.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long time = cal.getTimeInMillis();
		if(Long.parseLong(timess)>time){
			// A future timestamp makes m negative, which falls into the first branch and gives
			// "10秒前".
			long m=(System.currentTimeMillis()-date.getTime())/1000;
			if(m<=10){
				return "10秒前";
			}else if(m<=50){
				// Rounds up to the next ten seconds, for example m=23 gives ceil(2.3)*10 = 30秒前.
				return (int)Math.ceil(m/10.0)*10+"秒前";
			}else if(m<60*60){
				// Rounds up to whole minutes, for example m=51 gives 1分钟前 and m=61 gives 2分钟前.
				return (int)Math.ceil(m/60.0)+"分钟前";
				
			}else if(m<60*60*24){
				SimpleDateFormat dd  = new SimpleDateFormat("HH:mm");
				String timenew="";
				// The label is chosen from the offset since midnight: under 6 h 凌晨, under 12 h 上午,
				// under 14 h 中午, under 18 h 下午, otherwise 晚上, followed by HH:mm.
				if(date.getTime()-time<6*60*60*1000){
					timenew="凌晨";
				}else if(date.getTime()-time <12*60*60*1000){
					timenew="上午";
				}else if(date.getTime()-time < (12+2)*60*60*1000){
					timenew="中午";
				}else if(date.getTime()-time < 18*60*60*1000){
					timenew="下午";
				}else{
					timenew="晚上";
				}
				return timenew+dd.format(date);
			}
		}
			//昨天，改变天数
			cal.add(Calendar.DAY_OF_MONTH, -1);
			// The calendar now holds yesterday's midnight, so anything after it and not handled
			// above is labelled as yesterday.
			if(date.getTime()>cal.getTimeInMillis()){
				SimpleDateFormat dd  = new SimpleDateFormat("HH:mm");
				return "昨天"+dd.format(date);
			}else{
				SimpleDateFormat sdf = null;
				// The year is shown only when the date's year differs from the year of yesterday's
				// midnight.
				if(cal.get(Calendar.YEAR)==(date.getYear()+1900)){
					sdf = new SimpleDateFormat("MM-dd HH:mm");
				}else{
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				}
				return sdf.format(date);
			}
	}	
	/**
	 * 短格式显示时间,昨天及更早不显示时分
	 */	
	public static String showTimeShort(Date date){
		if(date == null){
			return null;
		}
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		long time = cal.getTimeInMillis();
		if(date.getTime()>time){
			long m=(System.currentTimeMillis()-date.getTime())/1000;
			if(m<=10){
				return "10秒前";
			}else if(m<=50){
				return (int)Math.ceil(m/10.0)*10+"秒前";
			}else if(m<60*60){
				return (int)Math.ceil(m/60.0)+"分钟前";
			}else if(m<60*60*24){
				SimpleDateFormat dd  = new SimpleDateFormat("HH:mm");
				String timenew="";
				if(date.getTime()-time<6*60*60*1000){
					timenew="凌晨";
				}else if(date.getTime()-time <12*60*60*1000){
					timenew="上午";
				}else if(date.getTime()-time < (12+2)*60*60*1000){
					timenew="中午";
				}else if(date.getTime()-time < 18*60*60*1000){
					timenew="下午";
				}else{
					timenew="晚上";
				}
				return timenew+dd.format(date);
			}
		}
			//昨天，改变天数
			cal.add(Calendar.DAY_OF_MONTH, -1);
			// The formatter built here is not used, so the result is always the bare "昨天".
			if(date.getTime()>cal.getTimeInMillis()){
				SimpleDateFormat dd  = new SimpleDateFormat("HH:mm");
				return "昨天";
			}else{
				SimpleDateFormat sdf = null;
				if(cal.get(Calendar.YEAR)==(date.getYear()+1900)){
					sdf = new SimpleDateFormat("MM-dd");
				}else{
					sdf = new SimpleDateFormat("yyyy-MM-dd");
				}
				return sdf.format(date);
			}
	}	
	
	 /**
	  * Measures the time from the given epoch milliseconds until now and reports it in the largest
	  * fitting unit, using whole-number division throughout.
	  */
	 public static String diffTime(Long millisecond) {  
	     
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        String timeAgoStr = "";  
	        String timeStr = df.format(new Date(millisecond));  
	        Long diff;
	        //开始时间  
	        Long uptime = millisecond;  
	        //结束时间  
	        Long nowtime = System.currentTimeMillis();  
	        diff = nowtime - uptime;  
	        // The condition is <= 60, so an elapsed time of exactly 60 s still reads 60秒 instead
	        // of 1分.
	        if (diff / 1000 <= 60) {  
	            timeAgoStr = diff / 1000 + "秒";  
	        } else {  
	            if (((diff) / 1000) / 60 < 60) {  
	                Long min = ((diff / 1000) / 60);  
	                timeAgoStr = min + "分";  
	            } else {  
	                if (((diff / 1000) / 60) / 60 < 24) {  
	                    Long hours = ((diff / 1000) / 60) / 60;  
	                    timeAgoStr = hours + "小时";  
	                } else {  
	                    // For example, a diff of 90,000,000 ms is 90,000 s, which is 1,500 min,
	                    // then 25 h, then 1 day, so the result is 1天.
	                    if ((((diff / 1000) / 60) / 60) / 24 < 30) {  
	                        Long days = (((diff / 1000) / 60) / 60) / 24;  
	                        timeAgoStr = days + "天";  
	                    } else {  
	                        if (((((diff / 1000) / 60) / 60) / 24) / 30 < 12) {  
	                            Long month = ((((diff / 1000) / 60) / 60) / 24) / 30;  
	                            timeAgoStr = month + "个月";  
	                        } else {  
	                            // Months are counted as 30 days and years as 12 such months, so a
	                            // year here is 360 days.
	                            Long year = (((((diff / 1000) / 60) / 60) / 24) / 30) / 12;  
	                            timeAgoStr = year + "年";  
	                        }  
	                    }  
	                }  
	            }  
	   
	        }  
	   
	        return timeAgoStr;  
	    }  
	 
	 /**
	  * Identical bucketing to diffTime, but the argument is already a duration, not a timestamp.
	  */
	 public static String diffTime2(Long millisecond) {  
	        Long diff = millisecond;  
	        String timeAgoStr = "";  
	        if (diff / 1000 <= 60) {  
	            timeAgoStr = diff / 1000 + "秒";  
	        } else {  
	            if (((diff) / 1000) / 60 < 60) {  
	                Long min = ((diff / 1000) / 60);  
	                timeAgoStr = min + "分";  
	            } else {  
	                if (((diff / 1000) / 60) / 60 < 24) {  
	                    Long hours = ((diff / 1000) / 60) / 60;  
	                    timeAgoStr = hours + "小时";  
	                } else {  
	                    if ((((diff / 1000) / 60) / 60) / 24 < 30) {  
	                        Long days = (((diff / 1000) / 60) / 60) / 24;  
	                        timeAgoStr = days + "天";  
	                    } else {  
	                        if (((((diff / 1000) / 60) / 60) / 24) / 30 < 12) {  
	                            Long month = ((((diff / 1000) / 60) / 60) / 24) / 30;  
	                            timeAgoStr = month + "个月";  
	                        } else {  
	                            Long year = (((((diff / 1000) / 60) / 60) / 24) / 30) / 12;  
	                            timeAgoStr = year + "年";  
	                        }  
	                    }  
	                }  
	            }  
	   
	        }  
	   
	        return timeAgoStr;  
	   
	    }  
	
}
