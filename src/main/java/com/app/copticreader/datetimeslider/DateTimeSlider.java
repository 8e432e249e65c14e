/*
 * Sets the layout's date and time pickers from the initial time, and on OK writes their values
 * back into the shared m_oTime.
 */
package com.app.copticreader.datetimeslider;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.app.copticreader.R;

import java.util.Calendar;

/**
 * Picks a date and a time of day.
 */
public class DateTimeSlider extends DateSlider
{
	public DateTimeSlider(Activity oActivity, OnDateSetListener oListener, Calendar oInitialTime)
	{
		super(oActivity, R.layout.datetimeslider, oListener, oInitialTime);

		// Calendar and DatePicker both number months from 0, so the month passes through
		// unchanged: January is 0.
		getDatePicker().updateDate(m_oTime.get(Calendar.YEAR), m_oTime.get(Calendar.MONTH), m_oTime.get(Calendar.DAY_OF_MONTH));
		getTimePicker().setHour(m_oTime.get(Calendar.HOUR_OF_DAY));
		getTimePicker().setMinute(m_oTime.get(Calendar.MINUTE));
	}

	private DatePicker getDatePicker()
	{
		return (DatePicker) findViewById(R.id.date_picker);
	}

	private TimePicker getTimePicker()
	{
		return (TimePicker) findViewById(R.id.time_picker);
	}

	@Override
	protected Calendar getTime()
	{
		// Seconds become 0, but set leaves MILLISECOND at whatever the initial time had.
		m_oTime.set(getDatePicker().getYear(), getDatePicker().getMonth(), getDatePicker().getDayOfMonth(),
			getTimePicker().getHour(), getTimePicker().getMinute(), 0);
		// This is the dialog's own Calendar, not a copy.
		return m_oTime;
	}
}
