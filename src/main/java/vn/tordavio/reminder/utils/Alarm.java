/*
 * Schedules, cancels and handles wake-up alarms for notify records. SetAlarm registers a broadcast
 * to this receiver at the record's notify_date, keyed by its _id. CancelAlarm rebuilds the same
 * PendingIntent and cancels it. When the alarm fires, onReceive holds a wake lock, tells local
 * listeners to refresh events, then loads the record and its event, posts a notification and may
 * open DialogActivity.
 */
package vn.tordavio.reminder.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import vn.tordavio.reminder.activites.DialogActivity;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.base_classes.Notify;

public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"Loneworker - FULL WAKE LOCK");
		wl.acquire();
		try {
			 // This refresh broadcast is sent in its own try, before the lookup, so it goes out
			 // even if the record or event cannot be loaded.
			 Intent intentBroadcast=new  Intent (Intents.INTENT_UPDATE_EVENTS);
			 LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The "id" extra is the notify _id that SetAlarm put in the intent.
			Notify notify = Notify.getNotifyById(EventsOpenHelper.getInstance(context).getDb(), intent
					.getExtras().getInt("id"));
			Event event = Event.getEventById(context, EventsOpenHelper.getInstance(context).getDb(), notify.event_id);
			new Notifications(context, event);
			// A hide_dialog value of 0 means the full-screen dialog is shown as well as the
			// notification.
			if (event.hide_dialog == 0) {
				Intent i = new Intent(context, DialogActivity.class);
				// A receiver context has no activity task, so NEW_TASK is needed to start an
				// activity from it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("event_id", event._id);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		wl.release();

	}

	public void SetAlarm(Context context, Notify notify) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		i.putExtra("id", notify._id);
		// PendingIntent matching ignores extras, so the request code notify._id is what keeps each
		// record's alarm separate.
		PendingIntent pi = PendingIntent.getBroadcast(context, notify._id, i, 0);
		am.set(AlarmManager.RTC_WAKEUP, notify.notify_date, pi);
	}

	public void CancelAlarm(Context context, Notify notify) {
		Intent intent = new Intent(context, Alarm.class);
		intent.putExtra("id", notify._id);
		// Only an intent and request code that match SetAlarm's find the same PendingIntent to
		// cancel.
		PendingIntent sender = PendingIntent.getBroadcast(context, notify._id, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
