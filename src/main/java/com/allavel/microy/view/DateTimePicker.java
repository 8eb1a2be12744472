/*
 * Inflates a date picker and a 24-hour time picker into a vertical layout and keeps one Calendar
 * in step with both through their change listeners. The calendar starts at the current moment, so
 * both pickers open on now, and get and getCalendar read that same calendar.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.allavel.huoxiu.R;

import java.util.Calendar;

/**
 * A date picker above a 24-hour time picker, both starting at now. get and getCalendar read the
 * chosen date and time.
 */
public class DateTimePicker extends LinearLayout {

	private final Calendar mCalendar = Calendar.getInstance();

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.date_time_picker, this);
		// The pickers show no seconds, so seconds and milliseconds are zeroed to keep every result
		// on a whole minute.
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		DatePicker date = (DatePicker) findViewById(R.id.date_time_picker_date);
		date.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// This three-field set leaves hour and minute as they were, so changing
						// the date keeps the chosen time; month is 0-based, as the picker gives
						// it.
						mCalendar.set(year, month, day);
					}
				});
		TimePicker time = (TimePicker) findViewById(R.id.date_time_picker_time);
		time.setIs24HourView(true);
		time.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		time.setMinute(mCalendar.get(Calendar.MINUTE));
		time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				mCalendar.set(Calendar.HOUR_OF_DAY, hour);
				mCalendar.set(Calendar.MINUTE, minute);
			}
		});
	}

	/** A field of the chosen date and time, as Calendar.get. */
	public int get(int field) {
		return mCalendar.get(field);
	}

	public Calendar getCalendar() {
		// A clone, so a caller changing the returned Calendar does not move the picker's own
		// state.
		return (Calendar) mCalendar.clone();
	}
}
