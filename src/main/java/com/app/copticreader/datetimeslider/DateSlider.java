/*
 * A base dialog for picking a moment. It copies the initial time, shows the given layout, and
 * labels its OK and Cancel buttons from the string table. OK hands the subclass's current time to
 * the listener and closes the dialog. Cancel only closes it, so the listener is never called.
 * Subclasses set their controls from m_oTime after this constructor runs and read them back in
 * getTime.
 */
package com.app.copticreader.datetimeslider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.app.copticreader.Globals;
import com.app.copticreader.R;
import com.app.copticreader.StringTable;

import java.util.Calendar;

/**
 * A dialog that picks a moment in time and hands it to its listener when the user sets it.
 */
public abstract class DateSlider extends Dialog
{
	public interface OnDateSetListener
	{
		void onDateSet(DateSlider oView, Calendar oSelectedDate);
	}

	private OnDateSetListener m_oListener;

	protected Calendar m_oTime;

	public DateSlider(Context oContext, int iLayoutId, OnDateSetListener oListener, Calendar oInitialTime)
	{
		super(oContext);
		m_oListener = oListener;
		// A clone, so subclasses can write into m_oTime without changing the Calendar the caller
		// passed in.
		m_oTime = (Calendar) oInitialTime.clone();
		// The layout must be set before the findViewById calls below, or the buttons would not be
		// found.
		setContentView(iLayoutId);

		StringTable oStringTable = Globals.Instance().getStringTable();
		Button oOkButton = (Button) findViewById(R.id.dateSliderOkButton);
		oOkButton.setText(oStringTable.getStringId("IDS_DONE"));
		oOkButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View oView)
			{
				// getTime runs at click time, so the listener gets what the controls show when OK
				// is pressed.
				m_oListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});

		Button oCancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
		oCancelButton.setText(oStringTable.getStringId("IDS_CANCEL"));
		oCancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View oView)
			{
				dismiss();
			}
		});
	}

	/**
	 * The moment the controls show now.
	 */
	protected abstract Calendar getTime();
}
