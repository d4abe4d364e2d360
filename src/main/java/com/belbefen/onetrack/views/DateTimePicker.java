/*
 * Inflates datetimepicker into this LinearLayout and keeps its date and time pickers; get reads
 * both at call time into one Date in the default time zone.
 */
package com.belbefen.onetrack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.belbefen.onetrack.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker above a time picker; get() joins both into one Date.
 */
public class DateTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.datetimepicker, this, true);
		datePicker = (DatePicker) findViewById(R.id.DatePicker);
		timePicker = (TimePicker) findViewById(R.id.TimePicker);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	@SuppressWarnings("deprecation")
	public Date get() {
		Calendar c = Calendar.getInstance();
		// DatePicker months are zero-based like Calendar's, so getMonth passes through unchanged
		// (11 is December); seconds are fixed at 0.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		// set leaves the milliseconds of the current time, so without this two calls on the same
		// picker values would give unequal Dates.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
