/*
 * Posts one system notification for an event as soon as it is constructed. The title is the event
 * name, the text is its date formatted by Format.DateToBD, and tapping it opens NewNotifyActivity
 * with the event's id. It uses default sound, vibration and lights, and tapping also removes it.
 * All exceptions are caught and printed, so a failure never reaches a caller such as
 * Alarm.onReceive.
 */
package vn.tordavio.reminder.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.activites.NewNotifyActivity;
import vn.tordavio.reminder.base_classes.Event;

public class Notifications {
	Context context;

	@SuppressLint("NewApi")
	public Notifications(Context context, Event event) {
		this.context = context;
		try {
			Intent notificationIntent = new Intent(context, NewNotifyActivity.class);
			notificationIntent.putExtra("event_id", event._id);
			// Request code event._id with FLAG_CANCEL_CURRENT replaces only this event's earlier
			// content intent, so other events' notifications still open their own event.
			PendingIntent contentIntent = PendingIntent.getActivity(context, event._id, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// NoClassDefFoundError is caught separately here because it is an Error, which the
			// outer catch of Exception would not handle.
			try {
				Notification.Builder builder = new Notification.Builder(context).setContentTitle(event.name)
				        .setContentText(Format.DateToBD(new Date(event.event_date)))
				        .setTicker(context.getResources().getText(R.string.notify))
				        .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
				        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				                | Notification.DEFAULT_LIGHTS).setAutoCancel(true)
				        .setSmallIcon(R.drawable.ic_launcher);
				NotificationManager nm = (NotificationManager) context
				        .getSystemService(Context.NOTIFICATION_SERVICE);
				// The event _id doubles as the notification id, so a later alarm for the same
				// event replaces its shown notification instead of adding a second one.
				nm.notify(event._id, builder.getNotification());
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
