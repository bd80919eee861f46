/*
 * Drives the event editor, NewNotifyActivity, the way a user would: from the list's add item or a
 * tapped row, through the date and period dialogs, to the save button or the home item. The first
 * two tests read back what was written. That means the events row with its JSON data column, the
 * notify rows, and the scheduled alarms, which assertReminders matches against Event.period(). The
 * third test checks refusals: a save with empty fields, a time already past, and a past day or
 * hour picked in the date dialog, counted through the toasts shown.
 */
package vn.tordavio.reminder.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tordavio.reminder.Fixture;
import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.base_classes.Notify;
import vn.tordavio.reminder.utils.Format;

@RunWith(RobolectricTestRunner.class)
public class EditEventTest extends Fixture {
	/**
	 * Period in milliseconds. Choosing the third item of the period list stores this value and
	 * labels the button "Every 4 hours".
	 */
	static final long FOUR_HOURS = TimeUnit.HOURS.toMillis(4);

	@Test
	public void createAnEventFromTheList() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_add);
		NewNotifyActivity editor = Robolectric.buildActivity(NewNotifyActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		((EditText) editor.findViewById(R.id.editTextName)).setText("Dentist");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		// The date dialog starts on the date picker. Entering the date switches it to the time
		// picker, and entering the time closes it, as the isShowing check below confirms.
		Dialog dateDialog = openDialog(editor, R.id.buttonSetDate);
		pickDate(dateDialog, day);
		pickTime(dateDialog, 10, 30);
		idle();
		assertFalse(dateDialog.isShowing());
		assertEquals(Format.DateToBD(day.getTime()), text(editor, R.id.buttonSetDate));

		Dialog periodDialog = openDialog(editor, R.id.buttonSetPeriod);
		ListView periods = periodDialog.findViewById(R.id.listViewPeriod);
		// Six period choices are offered. Position 2 is clicked with a null view, and the dialog's
		// item listener still handles it.
		assertEquals(6, periods.getAdapter().getCount());
		periods.performItemClick(null, 2, 2);
		idle();
		assertEquals("Every 4 hours", text(editor, R.id.buttonSetPeriod));

		// Clicking the show-dialog box saves hide_dialog as 1. The sticker clicks go face, tree,
		// tree again, and the saved empty sticker shows the second tree click clears the pick.
		// After the change_color item the saved colour is foggreen.
		editor.findViewById(R.id.imageViewCheckShowDialog).performClick();
		editor.findViewById(R.id.imageViewFace).performClick();
		editor.findViewById(R.id.ImageViewTree).performClick();
		editor.findViewById(R.id.ImageViewTree).performClick();
		shadowOf(editor).clickMenuItem(R.id.change_color);
		editor.findViewById(R.id.buttonSave).performClick();
		assertTrue(editor.isFinishing());

		// The event is stored partly in columns (name, _id) and partly as JSON text in the data
		// column.
		Cursor row = db().rawQuery("SELECT * FROM events", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("Dentist", row.getString(row.getColumnIndex("name")));
		JSONObject data = new JSONObject(row.getString(row.getColumnIndex("data")));
		assertEquals(FOUR_HOURS, data.getLong("period"));
		assertEquals(1, data.getInt("hide_dialog"));
		assertEquals("foggreen", data.getString("color"));
		assertEquals("", data.getString("sticker"));
		Event event = Event.getEventById(app, db(), row.getInt(row.getColumnIndex("_id")));
		row.close();
		// Compared in whole minutes, because the time picker sets no seconds while day still holds
		// the current ones.
		assertEquals(day.getTimeInMillis() / 60000, event.event_date / 60000);
		assertReminders(event);

		// The list shows the new event only after the main looper has run the work the save queued
		// for it.
		idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void editAnEventFromItsRow() throws Exception {
		Event old = save("Gym", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1), FOUR_HOURS, 1, "neonred", "cake");
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listView);

		// A touch with dx 0 is a tap on the first row, which starts the editor for that event.
		touch(rows, 0, 0);
		ActivityController<NewNotifyActivity> left = Robolectric.buildActivity(NewNotifyActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		NewNotifyActivity editor = left.get();
		assertEquals("Gym", text(editor, R.id.editTextName));
		assertEquals(Format.DateToBD(new Date(old.event_date)), text(editor, R.id.buttonSetDate));
		assertEquals("Every 4 hours", text(editor, R.id.buttonSetPeriod));
		// The stored hide_dialog of 1 shows as the check box not selected.
		assertFalse(editor.findViewById(R.id.imageViewCheckShowDialog).isSelected());
		assertTrue(editor.findViewById(R.id.ImageViewCake).isSelected());
		assertFalse(editor.findViewById(R.id.imageViewFace).isSelected());
		assertEquals(app.getResources().getColor(R.color.neon_red),
				((ColorDrawable) editor.findViewById(R.id.colorLayout).getBackground()).getColor());

		((EditText) editor.findViewById(R.id.editTextName)).setText("Not saved");
		// Leaving through home finishes the editor without writing the name typed above.
		shadowOf(editor).clickMenuItem(android.R.id.home);
		assertTrue(editor.isFinishing());
		assertEquals("Gym", Event.getEventById(app, db(), old._id).name);
		// The first editor is destroyed before the second one opens. Its views stay readable
		// through left.get(), which is used below.
		left.pause().stop().destroy();

		touch(rows, 0, 0);
		editor = Robolectric.buildActivity(NewNotifyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) editor.findViewById(R.id.editTextName)).setText("Swimming");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		Dialog dateDialog = openDialog(editor, R.id.buttonSetDate);
		pickDate(dateDialog, day);
		pickTime(dateDialog, 10, 30);
		idle();
		// The destroyed first editor still shows the old date, so the pick made in the second
		// editor reached only that editor.
		assertEquals(Format.DateToBD(new Date(old.event_date)), text(left.get(), R.id.buttonSetDate));
		editor.findViewById(R.id.buttonSave).performClick();
		assertTrue(editor.isFinishing());

		ArrayList<Event> events = Event.getAllEvents(db(), app);
		assertEquals(1, events.size());
		assertEquals("Swimming", events.get(0).name);
		// Old notify rows are removed on a background thread. The test polls until none are left
		// under old._id, then checks the reminders of the one event now stored.
		waitFor(() -> Notify.getNotifyAllByEventId(db(), old._id).isEmpty());
		assertReminders(events.get(0));
	}

	@Test
	public void missingFieldsAndPastTimesAreRefused() throws Exception {
		// An event_id of -1 opens the editor with no stored event to load.
		NewNotifyActivity editor = Robolectric.buildActivity(NewNotifyActivity.class,
				new Intent().putExtra("event_id", -1)).setup().get();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
		// A "setperiod" broadcast without a period extra leaves the period unset, so the toast
		// names all three missing fields.
		broadcasts.sendBroadcast(new Intent("setperiod"));
		idle();
		editor.findViewById(R.id.buttonSave).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Please fill in: 'Date and time' 'Event name' 'Repeat' ", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.editTextName)).setText("Late");
		broadcasts.sendBroadcast(new Intent("setdate").putExtra("date", System.currentTimeMillis() - 60000));
		// A period of -1 counts as set, so the refusal after this is about the past time, not
		// missing fields.
		broadcasts.sendBroadcast(new Intent("setperiod").putExtra("period", -1L));
		idle();
		editor.findViewById(R.id.buttonSave).performClick();
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertTrue(Event.getAllEvents(db(), app).isEmpty());

		Dialog dialog = openDialog(editor, R.id.buttonSetDate);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(dialog, day);
		// Three toasts so far: the empty save, the past time, and now the past day. The dialog
		// keeps showing the date picker.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutDatePicker).getVisibility());

		pickDate(dialog, Calendar.getInstance());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutTimePicker).getVisibility());
		// Midnight of today is already past. The time is refused with a fourth toast and the
		// dialog stays open.
		pickTime(dialog, 0, 0);
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	/**
	 * Clicks the button and returns the newest dialog, asserting it is on screen.
	 */
	static Dialog openDialog(NewNotifyActivity editor, int button) {
		editor.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void pickDate(Dialog dialog, Calendar day) {
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.buttonEnterDate).performClick();
	}

	static void pickTime(Dialog dialog, int hour, int minute) {
		TimePicker picker = dialog.findViewById(R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.buttonEnterTime).performClick();
	}

	/** One notify row and one alarm at each time that Event.period() gives, and no others. */
	void assertReminders(Event event) throws Exception {
		Set<Long> times = new HashSet<Long>(event.period());
		waitFor(() -> alarms().size() == times.size());
		Set<Long> rows = new HashSet<Long>(), alarmed = new HashSet<Long>();
		for (Notify notify : Notify.getNotifyAllByEventId(db(), event._id)) rows.add(notify.notify_date);
		for (ScheduledAlarm alarm : alarms()) alarmed.add(alarm.getTriggerAtMs());
		assertEquals(times, rows);
		assertEquals(times, alarmed);
	}
}
