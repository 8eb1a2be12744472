/*
 * Shows a countdown to an end time as a styled day/hour/minute/second string and reports when it
 * runs out. setEndTime stores the target and starts a Runnable on a Handler; the Runnable
 * recomputes the remaining seconds, sets the text from dealTime and reposts itself at the next
 * whole second of uptime. mTickerStopped and distanceTime are static, so all instances share them.
 * onDetachedFromWindow sets the stop flag and unregisters the settings observer that initClock
 * registered. setClockListener(ColockStopListener) must be called before time runs out, because
 * the ticker calls that listener without a null check.
 */
package com.allavel.view.clock;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allavel.huoxiu.R;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {

	Calendar mCalendar;
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;
	protected ColockStopListener colockStopListener;
	/**
	 * Static, so stopping one clock makes every instance's ticker end at its next run;
	 * setDistanceTime clears it again.
	 */
	public static boolean mTickerStopped = false;
	private static boolean isFirst;
	private Handler mHandler;
	private Runnable mTicker;
	private long endTime;
	/**
	 * Remaining whole seconds from the latest tick of any instance.
	 */
	public static long distanceTime;
	private String mFormat;
	private ClockListener mClockListener;
	/**
	 * Static because the static dealTime reads dimension resources through it; the context set
	 * most recently is used.
	 */
	private static Context mContext;

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {
		mContext = context;
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// Re-reads the 12/24-hour preference whenever anything under system settings changes, on a
		// Handler of the constructing thread.
		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);

		setFormat();
	}

	private void setDistanceTime() {// 计算距离时间
		// Clearing the shared flag lets a clock that was stopped by detaching or by reaching zero
		// start again with a new end time.
		mTickerStopped = false;
		// An earlier setEndTime's pending tick is dropped, so one chain ticks.
		if (mHandler != null) mHandler.removeCallbacks(mTicker);
		mHandler = new Handler();

		mTicker = new Runnable() {

			@Override
			public void run() {
				if (mTickerStopped) {
				} else {
					long curentTime = System.currentTimeMillis();
					// Fires only when a tick lands on exactly the second 300 s before endTime,
					// for a set mClockListener.
					if (mClockListener != null && (curentTime / 1000) == (endTime / 1000 - 300)) {
						mClockListener.remainFiveMinutes();
					}
					// Milliseconds are truncated to seconds: 2 999 ms left gives 2, and anything
					// under 1000 ms gives 0, so the stop branch can run up to a second before
					// endTime.
					distanceTime = endTime - curentTime;
					distanceTime = distanceTime / 1000;
					if (distanceTime == 0) {
						colockStopListener.stop();
						setText("00:00:00");
						// Calling the detach hook directly sets mTickerStopped, so the tick posted
						// below does nothing, and it unregisters the observer.
						onDetachedFromWindow();
					} else if (distanceTime < 0) {
						setText("00:00:00");
						colockStopListener.stop();
						onDetachedFromWindow();
					} else {
						setText(dealTime(distanceTime));
					}

					invalidate();
					long now = SystemClock.uptimeMillis();
					// Aligns the next tick to a whole second of uptime: now = 12 345 gives next =
					// 13 000.
					long next = now + (1000 - now % 1000);
					mHandler.postAtTime(mTicker, next);
				}
			}
		};
		// The first tick runs at once on the calling thread, so the text is set before setEndTime
		// returns; later ticks run on the Handler's thread, which needs a Looper.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	public static Spanned dealTime(long distanceTime) {
		StringBuffer returnString = new StringBuffer();
		// Splits the seconds into fields: 90 061 gives 1 day, 1 hour, 1 minute and 1 second.
		long day = distanceTime / (24 * 60 * 60);
		long hour = (distanceTime % (24 * 60 * 60)) / (60 * 60);
		long minute = ((distanceTime % (24 * 60 * 60)) % (60 * 60)) / 60;
		long second = ((distanceTime % (24 * 60 * 60)) % (60 * 60)) % 60;
		String hourStr = timeStrFormat(String.valueOf(hour));
		String minuteStr = timeStrFormat(String.valueOf(minute));
		String secondStr = timeStrFormat(String.valueOf(second));

		// The day field appears only when at least one day remains; timeStrFormat pads each field
		// to two digits.
		if (day > 0) {
			String dayStr = timeStrFormat(String.valueOf(day));
			returnString.append(dayStr).append("天").append(hourStr).append("时")
					.append(minuteStr).append("分").append(secondStr)
					.append("秒");
		} else {
			returnString.append(hourStr).append("时").append(minuteStr)
					.append("分").append(secondStr).append("秒");
		}

		// Puts a space between every pair of characters, with none at the end: "01时02分03秒" (9
		// characters) becomes 17, so every original character lands on an even index.
		for (int i = 1; i < returnString.length(); i += 2) {
			returnString.insert(i, " ");
		}
		// The casts below treat the result as a mutable Spannable; the text has no tags, so the
		// indices of the spaced string still apply.
		Spanned str = Html.fromHtml(returnString.toString());
		// Each digit at an even index gets a white-on-black rounded span, and each unit character
		// gets a smaller size; without days, indices 0 and 2 are the hour digits and 4 is 时.
		if (day > 0) {
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 4, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 10, 11,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 14, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 16, 17,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 18, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 20, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 22, 23,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 4, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 10, 11,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new RoundedBackgroundSpan(Color.WHITE,
					Color.BLACK), 14, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(
					new AbsoluteSizeSpan(mContext.getResources()
							.getDimensionPixelSize(R.dimen.dimen_12)), 16, 17,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return str;
	}

	private static String timeStrFormat(String timeStr) {
		// Pads only single-character strings: "7" becomes "07", and longer strings pass unchanged.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	public void setEndTime(long endTime, Context c) {
		this.endTime = endTime;
		// Replaces the static context that dealTime uses before the first tick formats the text.
		mContext = c;
		setDistanceTime();
	}

	public void setClockListener(ColockStopListener listener) {
		colockStopListener = listener;
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(this.getContext());
	}

	private void setFormat() {
		// DateFormat.is24HourFormat reads the user's 12/24-hour system preference.
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	public interface ColockStopListener {
		public void stop();
	}

	public interface ClockListener {
		public void remainFiveMinutes();

		public void timeEnd();
	}

	/**
	 * Overloads the ColockStopListener setter; the argument's type picks which field is set, and a
	 * bare null argument needs a cast to compile.
	 */
	public void setClockListener(ClockListener clockListener) {
		this.mClockListener = clockListener;
	}

}
