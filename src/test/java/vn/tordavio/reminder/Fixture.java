/*
 * Base class for the Robolectric tests. It gives each test the application context, the database
 * that EventsOpenHelper.getInstance hands out, the alarms recorded by the shadowed AlarmManager,
 * and a way to run the main looper. save fills an Event, saves it, then polls until the alarm
 * count has grown by one per time in event.period(), so a test goes on only after the background
 * writes land. touch sends a down, up to ten moves and an up through the list's own dispatch, so a
 * touch listener on the list sees a whole gesture. resetStatics runs after every test, so the next
 * test gets new shared objects.
 */
package vn.tordavio.reminder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import vn.tordavio.reminder.base_classes.Color;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.utils.EventsOpenHelper;

/** Shared steps of the tests: the app's database, alarms, broadcasts and background saves. */
public abstract class Fixture {
	protected final Context app = RuntimeEnvironment.getApplication();

	/** The app keeps its database and broadcast manager in statics, which outlive a test. */
	@After
	public void resetStatics() {
		// Closes the shared helper and clears LocalBroadcastManager's private mInstance field, so
		// the next test's getInstance does not hand back the manager that holds this test's
		// receivers.
		EventsOpenHelper.getInstance(app).close();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	protected SQLiteDatabase db() {
		return EventsOpenHelper.getInstance(app).getDb();
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Runs the tasks that are due on the main looper, such as local broadcasts and posted UI work,
	 * without advancing the clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Event.save and Event.remove write notify rows and alarms on background threads. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for up to 5000 ms. After that deadline the assertion fails with "timed
		// out" instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected Event save(String name, long date, long period, int hideDialog, String color, String sticker) throws Exception {
		Event event = new Event(app);
		event.name = name;
		event.event_date = date;
		event.period = period;
		event.hide_dialog = hideDialog;
		event.color = Color.getColorByName(color, app);
		event.sticker = sticker;
		// Both counts are taken before the save because the alarms appear later on another thread.
		// An event whose period() gives 7 times must raise the count from before to before + 7.
		final int before = alarms().size();
		final int reminders = event.period().size();
		event.save(app, db());
		waitFor(() -> alarms().size() == before + reminders);
		return event;
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger on a row of the list, moved dx pixels sideways (0 is a tap), then lifted. */
	protected static void touch(ListView list, int position, float dx) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The finger lands a quarter of the row's width in, at its vertical middle. Even a move of
		// 0.7 of the width then ends at 0.95 of it, still inside the row.
		float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sends ten moves 10 ms apart, each reaching i/10 of dx. With dx 300 they land at x+30,
		// x+60 … x+300. A dx of 0 sends no moves, so the up follows the down and counts as a tap.
		for (int i = 1; dx != 0 && i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Advances the main looper one second, so work posted by the click or the dismissal runs
		// before the test looks at the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
