/*
 * Lets the user pick a reminder moment in two steps, first a day and then an hour and minute, and
 * sends the result as a local broadcast. The inflated layout holds a date pane and a time pane,
 * and the buttons switch between them by visibility. The next button checks the day, back returns
 * to the day pane, and the final button checks the full moment, broadcasts INTENT_SET_DATE with
 * epoch milliseconds under "date" and dismisses. The context must be an Activity because its
 * layout inflater is used.
 */
package vn.tordavio.reminder.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.utils.Intents;

public class SetDateDialog extends AlertDialog {

	DatePicker datePicker;
	TimePicker timePicker;
	LinearLayout dateLayout, timeLayout;
	Button buttonBack, buttonEnterDate, buttonEnterTime;

	public SetDateDialog(Context context, long date) {
		super(context);
		LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_set_date,
				null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// Weeks in the calendar view start on Monday.
		datePicker.getCalendarView().setFirstDayOfWeek(Calendar.MONDAY);

		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// The hour picker shows 0 to 23, with no AM/PM toggle.
		timePicker.setIs24HourView(true);

		Calendar rightNow = Calendar.getInstance();
		// existing date: show it; otherwise preset the next full hour
		if (date != 0) {
			rightNow.setTimeInMillis(date);
			datePicker.updateDate(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
					rightNow.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(rightNow.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(rightNow.get(Calendar.MINUTE));
		} else {
			// after 23:00 the next full hour is on the next day
			rightNow.add(Calendar.HOUR_OF_DAY, 1);
			datePicker.updateDate(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
					rightNow.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(rightNow.get(Calendar.HOUR_OF_DAY));
			// Minutes are zeroed to give a full hour, so opening the dialog at 14:37 presets
			// 15:00.
			timePicker.setCurrentMinute(0);
		}

		// Together these two panes make up the two steps; the layout is expected to show only one
		// of them at a time.
		dateLayout = (LinearLayout) view.findViewById(R.id.layoutDatePicker);
		timeLayout = (LinearLayout) view.findViewById(R.id.layoutTimePicker);

		buttonBack = (Button) view.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateLayout.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
			}
		});

		buttonEnterDate = (Button) view.findViewById(R.id.buttonEnterDate);
		buttonEnterDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus lets a value still being typed into the picker be committed
				// before it is read.
				datePicker.clearFocus();
				// This is local midnight at the start of the day after the chosen one. Choosing
				// today at 10:00 gives tomorrow 00:00, which is still ahead, so it passes; only
				// days before today are rejected.
				Date date = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth() + 1);
				if (date.getTime() < System.currentTimeMillis()) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.time_error),
							Toast.LENGTH_SHORT).show();
				} else {
					dateLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		buttonEnterTime = (Button) view.findViewById(R.id.buttonEnterTime);

		buttonEnterTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				// The chosen day, hour and minute in local time, so a daylight-saving change on
				// that day does not shift the result by an hour.
				long dateTime = new Date(datePicker.getYear() - 1900, datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()).getTime();
				// A time earlier today fails here even though the day check passed; return keeps
				// the dialog open so the user can correct it.
				if (dateTime < System.currentTimeMillis()) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.time_error),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent intent = new Intent(Intents.INTENT_SET_DATE);
					// The receiver registered for INTENT_SET_DATE reads this long from the "date"
					// extra.
					intent.putExtra("date", dateTime);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
					dismiss();
				}
			}
		});
		setView(view);
		setCancelable(true);
	}

}
