/*
 * Holds one server-scheduled entry's time window and repeat rules, and decides whether that entry
 * is active at a timestamp given in Unix seconds. Fields are filled by either readData overload:
 * from a positional text stream or from an adapter record. Dates are packed as decimal yyyymmdd
 * and times as hhmm, while mFlag packs weekday bits, a week-of-month and a day-of-month. isActive
 * rejects a timestamp at the first failing check, and getRemainingTime lowers the end time to the
 * earliest later cutoff. Both version checks read the app version through ServerDataManager's
 * singleton delegate, so setInstance and setDelegate must run first.
 */
package com.drateno.battlecats;

import android.util.Log;

import com.drateno.bclibrary.BCDataAdapter;
import com.drateno.library.basic.aString;
import com.drateno.library.basic.io.aTextStream;

import java.util.Calendar;
import java.util.Date;

public class ServerData {

	protected int mBeginDate;
	protected int mBeginTime;
	protected int mEndDate;
	protected int mEndTime;
	/**
	 * Daily hours window as hhmm, compared as start inclusive and end exclusive. A value of 2400
	 * for mTime2 lets the window run to midnight.
	 */
	protected int mTime1;
	protected int mTime2;
	protected int mVersion1;
	protected int mVersion2;
	protected int mFlag;
	
	/**
	 * Reads the nine common fields from stream positions 0 to 8 in a fixed order; subclasses
	 * continue reading from position 9.
	 */
	public void readData(aTextStream st){
		mBeginDate = st.getInt(0);
		mBeginTime = st.getInt(1);
		mEndDate = st.getInt(2);
		mEndTime = st.getInt(3);
		mTime1 = st.getInt(4);
		mTime2 = st.getInt(5);
		mVersion1 = st.getInt(6);
		mVersion2 = st.getInt(7);
		mFlag = st.getInt(8);
	}
	
	/**
	 * A null record leaves every field at its previous value.
	 */
	public void readData(BCDataAdapter.BCCommonData buff){
		if(buff!=null){
			mBeginDate = buff.beginDate;
			mBeginTime = buff.beginTime;
			mEndDate = buff.endDate;
			mEndTime = buff.endTime;
			mTime1 = buff.time1;
			mTime2 = buff.time2;
			mVersion1 = buff.version1;
			mVersion2 = buff.version2;
			mFlag = buff.flag;
		}
	}
	public boolean isActive(double timestamp) {
		return isActive(timestamp,true);
	}
	/**
	 * Runs six checks in a fixed order, logs the first one that fails and returns false; verflag
	 * false skips only the version range.
	 */
	public boolean isActive(double timestamp,boolean verflag) {
		double btime = getBeginDateTimestamp();
		double etime = getEndDateTimestamp();
		Calendar cal = Calendar.getInstance();
		// Seconds are scaled to milliseconds and read in the default time zone, as getDate also
		// uses.
		cal.setTimeInMillis((long) (timestamp * 1000.0));
		// The absolute window is half-open: a timestamp equal to the end is already outside it.
		if (timestamp < btime || timestamp >= etime) {
			Log.e("aLog", 
			String.format("不在扭蛋有效期間内。 %d/%02d/%02d %02d:%02d?%d/%02d/%02d %02d:%02d 現在:%d/%02d/%02d %02d:%02d",
			getBeginDateYear(), getBeginDateMonth(), getBeginDateDay(), getBeginTimeHour(), getBeginTimeMinute(),
			getEndDateYear(), getEndDateMonth(), getEndDateDay(), getEndTimeHour(), getEndTimeMinute(),
			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			return false;
		}
		// The current time of day is encoded like mTime1 and mTime2, so 9:05 becomes 905 and is
		// compared numerically.
		if (cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE) < mTime1 || cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE) >= mTime2) {
			Log.e("aLog", 
			String.format("不在扭蛋有效时间内。 %02d:%02d～%02d:%02d 現在:%02d:%02d",
			getTimeZoneHour1(), getTimeZoneMinute1(), getTimeZoneHour2(), getTimeZoneMinute2(),
			cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			return false;
		}
		if (verflag && (ServerDataManager.getInstance().getDelegate().getVersion() < mVersion1 || ServerDataManager.getInstance().getDelegate().getVersion() > mVersion2)) {
			Log.e("aLog", "不在有效版本范围内");
			return false;
		}
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 maps Sunday to bit 0 and Saturday to bit 6
		// of the weekday mask.
		if (getWeekFlag() != 0 && getWeekFlag(cal.get(Calendar.DAY_OF_WEEK) - 1) == 0) {
			Log.e("aLog", "不在规定周X内");
			return false;
		}
		// Week of month is (day - 1) / 7 + 1, so days 1 to 7 are week 1 and day 15 falls in week
		// 3.
		if (getWeekNumber() != 0 && getWeekNumber() != ((cal.get(Calendar.DATE) - 1) / 7) + 1) {
			Log.e("aLog", aString.format("周号码在范围外 第%d周 现在：第%d周", getWeekNumber(), ((cal.get(Calendar.DATE) - 1) / 7) + 1));
			return false;
		}
		if (getSpecificDay() != 0 && getSpecificDay() != cal.get(Calendar.DATE)) {
			Log.e("aLog", aString.format("日期在范围外 第%d日 现在：%d/%02d/%02d", getSpecificDay(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
			return false;
		}
		return true;
	}
	
	public int getBeginDateYear() {
		return (mBeginDate / 10000);
	}
	public int getBeginDateMonth() {
		return ((mBeginDate / 100) % 100);
	}
	public int getBeginDateDay() {
		return (mBeginDate % 100);
	}
	public int getBeginTimeHour() {
		return (mBeginTime / 100);
	}
	public int getBeginTimeMinute() {
		return (mBeginTime % 100);
	}
	/**
	 * Seconds since the epoch for the begin date and time, built in the default time zone with
	 * seconds and milliseconds set to 0.
	 */
	public double getBeginDateTimestamp() {
		return ServerDataManager.getDate(getBeginDateYear(), getBeginDateMonth(), getBeginDateDay(),
				getBeginTimeHour(), getBeginTimeMinute()).getTimeInMillis() / 1000.0;
	}
	public int getEndDateYear() {
		return (mEndDate / 10000);
	}
	public int getEndDateMonth() {
		return ((mEndDate / 100) % 100);
	}
	public int getEndDateDay() {
		return (mEndDate % 100);
	}
	public int getEndTimeHour() {
		return (mEndTime / 100);
	}
	public int getEndTimeMinute() {
		return (mEndTime % 100);
	}
	public double getEndDateTimestamp() {
		return ServerDataManager.getDate(getEndDateYear(), getEndDateMonth(), getEndDateDay(),
				getEndTimeHour(), getEndTimeMinute()).getTimeInMillis() / 1000.0;
	}
	public int getTimeZoneHour1() {
		return (mTime1 / 100);
	}
	public int getTimeZoneMinute1() {
		return (mTime1 % 100);
	}
	public int getTimeZoneHour2() {
		return (mTime2 / 100);
	}
	public int getTimeZoneMinute2() {
		return (mTime2 % 100);
	}
	public int getWeekFlag() {
		return getWeekFlag(-1);
	}
	/**
	 * Passing -1 returns the whole 7-bit mask; any other value returns only that weekday's bit,
	 * which is nonzero when the day is allowed. For example, a mask of 0x41 allows Sunday and
	 * Saturday.
	 */
	public int getWeekFlag(int wday) {
		if (wday == -1) {
			return (mFlag & 0x7f);
		} else {
			return (mFlag & 0x7f) & (1 << wday);
		}
	}
	/**
	 * Bits 7 to 9 of mFlag; 0 means any week of the month.
	 */
	public int getWeekNumber() {
		return ((mFlag >> 7) & 7);
	}
	/**
	 * Bits 10 to 14 of mFlag; 0 means any day of the month.
	 */
	public int getSpecificDay() {
		return ((mFlag >> 10) & 31);
	}
	/**
	 * Does not test isActive first. The result is the end timestamp, lowered to each rule's next
	 * cutoff, minus the timestamp.
	 */
	public double getRemainingTime(double timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) (timestamp * 1000.0));

		// 有効期限の判定
		double etime = getEndDateTimestamp();

		// 時間帯の判定
		if (mTime2 != 2400) {
			// Today's closing time; if it comes before the absolute end, it becomes the new end.
			double time2 = ServerDataManager.getDate(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
				getTimeZoneHour2(), getTimeZoneMinute2()).getTimeInMillis() / 1000.0;
			if (etime > time2) {
				Log.e("aLog", "時間帯の判定に引っかかりました。");
				etime = time2;
			}
		}

		// 曜日指定の判定
		if (getWeekFlag() != 0) { // 曜日が細かく指定されている場合
			int wday = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// Scans the next six days for the first disallowed weekday and cuts off at that day's
			// midnight. For example, if today is Friday (5) and only Friday and Saturday are
			// allowed, the scan hits Sunday at i = 2, giving today's midnight plus 2 × 86400
			// seconds.
			for (int i = 1; i < 7; i++) {
				if (getWeekFlag((wday + i) % 7) == 0) { // 曜日フラグがオフの場合
					double time2 = (ServerDataManager.getDate(
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)).getTimeInMillis()
						/ 1000.0) + (24 * 60 * 60 * i);
					if (etime > time2) {
						Log.e("aLog", "曜日の判定に引っかかりました。");
						etime = time2;
					}
					break;
				}
			}
		}
		// 週番号の判定
		if (getWeekNumber() != 0) {
			// Finds the first later day whose week of month differs. The product i * 86400000 is
			// computed in int and peaks at 518400000 when i is 6, which stays within range.
			for (int i = 1; i < 7; i++) {
				Date date2 = new Date(ServerDataManager.getDate(
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)
					).getTimeInMillis() + (i * 24 * 60 * 60 * 1000));
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(date2);
				if (getWeekNumber() != ((cal2.get(Calendar.DATE) - 1) / 7) + 1) {
					double time2 = date2.getTime() / 1000.0;
					if (etime > time2) {
						Log.e("aLog", "週番号の判定に引っかかりました。");
						etime = time2;
					}
					break;
				}
			}
		}
		// 特定日の判定
		if (getSpecificDay() != 0) {
			// A specific-day entry only lasts through today, so the cutoff is the next midnight.
			Date date2 = new Date(ServerDataManager.getDate(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)
				).getTimeInMillis() + (24 * 60 * 60 * 1000));
			if (etime > (date2.getTime() / 1000.0)) {
				Log.e("aLog", "特定日の判定に引っかかりました。");
				etime = (date2.getTime() / 1000.0);
			}
		}

		// The result can be negative when the timestamp is already past the computed end.
		return etime - timestamp;
	}

	/**
	 * Both version bounds are inclusive, matching the range test in isActive.
	 */
	public boolean getMinVersionFlag() {
		return mVersion1 <= ServerDataManager.getInstance().getDelegate().getVersion();
	}
	public boolean getMaxVersionFlag() {
		return ServerDataManager.getInstance().getDelegate().getVersion() <= mVersion2;
	}
	
}
