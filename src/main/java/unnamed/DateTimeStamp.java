/*
 * Captures a Date as separate calendar fields once, in the constructor, and formats them as a
 * zero-padded "year-month-day  hour:minute" string; only the constructor assigns the fields.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Immutable date and time stamp.
 */

public final class DateTimeStamp {
	private int year, month, day, hour, minute, second;
	private Calendar calendar;

	private static final String[] weekdaysShort = { "SUN", "MON", "TUE",
			"WED", "THU", "FRI", "SAT" };
	private static final String[] weekdaysCn = { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };

	/**
	 * A null zone uses Calendar.getInstance(); a non-null string gets a calendar in
	 * TimeZone.getDefault(). The month is stored 0-based, as Calendar returns it.
	 */
	public DateTimeStamp(Date date, String timeZone) {
		if (timeZone == null) {
			calendar = Calendar.getInstance();// use device local time setting/
		} else {
			calendar = Calendar.getInstance(TimeZone.getDefault());
		}
		calendar.setTime(date);
		//populate values
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.get(Calendar.DAY_OF_WEEK);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		second = calendar.get(Calendar.SECOND);
		calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * Creates a stamp from a time in milliseconds.
	 */
	private DateTimeStamp(long unixTimeStamp, String timeZone) {
		this(new Date(unixTimeStamp), timeZone); 
	}

	/**
	 * Creates a stamp for the current time.
	 */
	public DateTimeStamp(){
		// The zone string is non-null, so the current millisecond time goes through the
		// default-zone branch.
		this(System.currentTimeMillis(),"GMT + 16");
	}

	/**
	 * Return datetime stamp in readable format: e.g., 2010-01-31  09:46
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		String dayStr=null,monthStr=null;
		// Calendar months run 0 to 11, so one is added. For 2010-01-31 09:46, month 0 becomes
		// "01", giving "2010-01-31  09:46"; the two spaces come from the trailing space and the
		// extra append.
		if((month+1)<10){
			monthStr ="0"+ (month+1);
		} else
		{
			monthStr = (month+1)+"";
		}
		if(day<10){
			dayStr="0"+day;
		} else
		{
			dayStr=""+day;
		}
		ret.append(year + "-" + monthStr + "-" + dayStr + " ");

		//显示时间
		ret.append(" ");
		String hourStr=null,minuteStr=null,secondStr=null;
		if(hour<10){
			hourStr = "0"+hour;
		} else{
			hourStr = ""+hour;
		}
		if(minute<10){
			minuteStr = "0"+minute;
		} else{
			minuteStr = ""+minute;
		}
		if(second<10){
			secondStr = "0"+second;
		}else{
			secondStr = ""+second;
		}
		ret.append(hourStr+":"+minuteStr);

		return ret.toString();
	}

	

}
