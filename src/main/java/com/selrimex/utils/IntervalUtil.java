/*
 * Turns a past time, given as epoch millis or as "yyyy-MM-dd HH:mm:ss" text, into a short label
 * built from string resources, for list items and pull-to-refresh headers. The millis entry points
 * format the time with the shared formatter and hand the text to one of two label builders. Each
 * builder formats "now" the same way, takes the whole-second gap, compares the two dates'
 * midnights and picks a label by gap size. Beyond the relative windows it cuts the raw text, so
 * all the position-based slicing relies on the pat1 layout.
 */
package com.selrimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrimex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间差转换工具类
 */
@SuppressLint("SimpleDateFormat")
public class IntervalUtil {
	private static String pat1 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The substring offsets used below depend on this layout: 8–10 is the day of month, 11–16 is
	 * HH:mm, 0–10 is the date and 0–16 runs to the minute.
	 */
	private static SimpleDateFormat sdf1 = new SimpleDateFormat(pat1);

	/**
	 * Parses full pat1 text to epoch millis; unparseable text is logged and yields 0.
	 */
	private static Long farmatTime(String string) {
		Date date = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 对获取的String类型的时间经行解析
			date = Date(sf.parse(string));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Copies the parsed instant into a new Date.
	 */
	private static Date Date(java.util.Date date) {
		Date datetimeDate = new Date(date.getTime());
		return datetimeDate;
	}

	/*
	 * 根据时间间隔返回字符串
	 * 1分钟以内返回刚刚
	 * */
	public static String getListTime(Context context, long lastTimeMillis) {
		// The millisecond time is formatted with pat1 first, because getListTimeText works on the text
		// form.
		String commitDate = sdf1.format(new Date(lastTimeMillis));
		return getListTimeText(context, commitDate);
	}

	/**
	 * date1 must already follow pat1, otherwise the substring or parseInt calls in the builder
	 * throw.
	 */
	public static String getListTime(Context context, String date1){
		return getListTimeText(context, date1);
	}

	/**
	 * 获取下拉刷新的时间显示
	 */
	public static String getRefreshTime(Context context, long lastTimeMillis){
		// Pull-to-refresh labels are only offered from millis, formatted the same way as
		// getListTime.
		String commitDate = sdf1.format(new Date(lastTimeMillis));
		return getRefreshTimeText(context, commitDate);
	}

	private static String getListTimeText(Context context, String commitDate) {
		String des = null;
		String clockTime;
		Date nowTime = new Date();
		String currDate = sdf1.format(nowTime);

		// 当前日期
		int nowDate = Integer.parseInt(currDate.substring(8, 10));
		// 评论发表日期
		int commit = Integer.parseInt(commitDate.substring(8, 10));

		//当前日期凌晨(00:00:00)
		float currDay = farmatTime(currDate.substring(0, 10) + " 00:00:00");
		//评论日期凌晨(00:00:00)
		float commitDay = farmatTime(commitDate.substring(0, 10) + " 00:00:00");

		// flag is the number of seconds from the commit time to now, e.g. 09:00:00 to 10:30:00 on
		// the same day gives 5400; a commit time in the future gives a negative flag, which takes
		// the first branch.
		int flag = (int) (farmatTime(currDate) / 1000 - farmatTime(commitDate) / 1000);
		clockTime = commitDate.substring(11, 16);

		if (flag < 60) { // 时间差小于60秒
			// An earlier midnight means the commit fell on the previous calendar day even though
			// the gap is small, e.g. 23:59:30 then 00:00:10 gives the yesterday label with
			// "23:59".
			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				des = context.getResources().getString(R.string.hw_just);
			}
		} else if (flag < 60 * 60) {
			// 时间差小于1小时
			int minute = flag / 60;
			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				// Example: flag 1500 gives minute 25, then the "minutes ago" resource text.
				des = minute + context.getResources().getString(R.string.hw_minute_ago);
			}
		} else if (flag < 60 * 60 * 24) {
			// 时间差小于24小时
			int hour = flag / (60 * 60);

			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else if (hour < 6) {
				des = hour + context.getResources().getString(R.string.hw_hour_ago);
			} else {
				des = clockTime;
			}
		} else if (flag < 60 * 60 * 24 * 2) {
			// 时间差小于48小时
			if (nowDate - commit == 1) {
				// Only the day-of-month numbers are compared, e.g. now day 12 and commit day 11
				// give yesterday, while commit day 11 at 23:00 and now day 13 at 01:00 (26 hours)
				// give the day-before-yesterday label.
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				des = context.getResources().getString(R.string.hw_day_before_yesterday) + " " + clockTime;
			}
		} else if (flag < 60 * 60 * 24 * 3) {
			// 时间差小于72小时
			if (nowDate - commit == 2) {
				des = context.getResources().getString(R.string.hw_day_before_yesterday) + " " + clockTime;
			} else {
				// A 48–72 hour gap that is not exactly two day-numbers back, and any larger gap
				// below, shows the text up to the minute, "yyyy-MM-dd HH:mm".
				des = commitDate.substring(0, 16);
			}
		} else {
			des = commitDate.substring(0, 16); // 大于72小时
		}

		if (des == null) {
			des = commitDate;
		}
		// trim removes edge spaces that the concatenated resource strings may carry.
		return des.trim();
	}

	/**
	 * Same rules as getListTimeText, except that times older than two days show only yyyy-MM-dd.
	 */
	private static String getRefreshTimeText(Context context, String commitDate) {
		String des = null;
		String clockTime;
		Date nowTime = new Date();
		// "now" is computed exactly as in getListTimeText, so both builders agree up to the
		// 48-hour branches.
		String currDate = sdf1.format(nowTime);

		// 当前日期
		int nowDate = Integer.parseInt(currDate.substring(8, 10));
		// 评论发表日期
		int commit = Integer.parseInt(commitDate.substring(8, 10));

		//当前日期凌晨(00:00:00)
		float currDay = farmatTime(currDate.substring(0, 10) + " 00:00:00");
		//评论日期凌晨(00:00:00)
		float commitDay = farmatTime(commitDate.substring(0, 10) + " 00:00:00");

		int flag = (int) (farmatTime(currDate) / 1000 - farmatTime(commitDate) / 1000);
		clockTime = commitDate.substring(11, 16);

		if (flag < 60) { // 时间差小于60秒
			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				des = context.getResources().getString(R.string.hw_just);
			}
		} else if (flag < 60 * 60) {
			// 时间差小于1小时
			int minute = flag / 60;
			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				des = minute + context.getResources().getString(R.string.hw_minute_ago);
			}
		} else if (flag < 60 * 60 * 24) {
			// 时间差小于24小时
			int hour = flag / (60 * 60);

			if (commitDay < currDay) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else if (hour < 6) {
				des = hour + context.getResources().getString(R.string.hw_hour_ago);
			} else {
				des = clockTime;
			}
		} else if (flag < 60 * 60 * 24 * 2) {
			// 时间差小于48小时
			if (nowDate - commit == 1) {
				des = context.getResources().getString(R.string.hw_yesterday) + " " + clockTime;
			} else {
				des = context.getResources().getString(R.string.hw_day_before_yesterday) + " " + clockTime;
			}
		} else if (flag < 60 * 60 * 24 * 3) {
			// 时间差小于72小时
			if (nowDate - commit == 2) {
				des = context.getResources().getString(R.string.hw_day_before_yesterday) + " " + clockTime;
			} else {
				des = commitDate.substring(0, 10);
			}
		} else {
			des = commitDate.substring(0, 10); // 大于72小时
		}

		if (des == null) {
			des = commitDate;
		}
		return des.trim();
	}
}
