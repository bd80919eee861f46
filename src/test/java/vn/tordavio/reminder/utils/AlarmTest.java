/*
 * Fires every scheduled alarm by hand and checks what the app does when one is due. It posts a
 * notification under the event's _id that opens the editor for that event. Unless hide_dialog is
 * 1, it also starts a DialogActivity showing the event's colour, sticker, name and date.
 */
package vn.tordavio.reminder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import vn.tordavio.reminder.Fixture;
import vn.tordavio.reminder.R;
import vn.tordavio.reminder.activites.DialogActivity;
import vn.tordavio.reminder.activites.ListActivity;
import vn.tordavio.reminder.activites.NewNotifyActivity;
import vn.tordavio.reminder.base_classes.Event;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends Fixture {
	final long tomorrow = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);

	@Test
	public void theAlarmOfASavedEventRaisesTheNotificationAndTheDialog() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		// The list activity is built before the save, so it is running when the alarm fires and
		// still shows the event afterwards.
		Event event = save("Dentist", tomorrow, -1, 0, "neonred", "tree");
		fire();
		assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

		Notification notification = notification(event);
		assertEquals("Dentist", shadowOf(notification).getContentTitle());
		// The notification text is the event date in the Format.DateToBD form.
		assertEquals(Format.DateToBD(new Date(tomorrow)), shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewNotifyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(event._id, open.getIntExtra("event_id", -1));

		// Activities started from the application context are recorded on the application's
		// shadow, not on the list activity's.
		Intent start = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), start.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, start).setup().get();
		assertEquals(app.getResources().getColor(R.color.neon_red),
				((ColorDrawable) dialog.findViewById(R.id.colorLayout).getBackground()).getColor());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageViewSticker).getVisibility());
		// The stored sticker name "tree" must show the stiker_tree drawable.
		assertEquals(R.drawable.stiker_tree, shadowOf(((ImageView) dialog.findViewById(R.id.imageViewSticker)).getDrawable()).getCreatedFromResId());
		assertEquals("Dentist", text(dialog, R.id.textViewName));
		assertEquals(Format.DateToBD(new Date(tomorrow)), text(dialog, R.id.textViewDate));
		dialog.findViewById(R.id.buttonClose).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void withShowDialogOffOnlyTheNotificationIsPosted() throws Exception {
		Event event = save("Quiet", tomorrow, -1, 1, "foggreen", "");
		fire();
		assertEquals("Quiet", shadowOf(notification(event)).getContentTitle());
		// With hide_dialog 1, no activity is started at all.
		assertNull(shadowOf((Application) app).getNextStartedActivity());
	}

	@Test
	public void eachNotificationStillOpensItsOwnEventAfterAnotherIsPosted() throws Exception {
		Event first = save("First", tomorrow, -1, 1, "foggreen", "");
		Event second = save("Second", tomorrow + 60000, -1, 1, "foggreen", "");
		fire();
		for (Event event : new Event[] { first, second }) {
			// Each content intent is sent only after both notifications are posted, so each must
			// still carry its own event_id.
			notification(event).contentIntent.send();
			assertEquals(event._id, shadowOf((Application) app).getNextStartedActivity().getIntExtra("event_id", -1));
		}
	}

	/** Sends the broadcasts of the scheduled alarms, as AlarmManager does when they are due. */
	void fire() throws Exception {
		// Each alarm's PendingIntent is sent directly, and idle then lets the receivers run on the
		// main looper.
		for (ScheduledAlarm alarm : alarms()) alarm.operation.send();
		idle();
	}

	/**
	 * Notifications are looked up by the event's _id, which the app uses as the notification id.
	 */
	Notification notification(Event event) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(event._id);
	}
}
