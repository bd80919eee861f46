/*
 * Checks the main list screen. It covers how saved events are ordered and drawn, how the info
 * panel and the action bar colour follow the events, and which intents the share and other-apps
 * menu items start. Events are saved straight through Fixture.save, then an "updateevents"
 * broadcast makes the open activity reload them.
 */
package vn.tordavio.reminder.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import vn.tordavio.reminder.Fixture;
import vn.tordavio.reminder.R;
import vn.tordavio.reminder.utils.Format;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends Fixture {

	@Test
	public void listShowsUpcomingEventsFirstAndEndedOnesLast() throws Exception {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		View info = activity.findViewById(R.id.layoutInfo);
		// With no events stored, the action bar is fog green and the info panel is shown.
		assertEquals(color(R.color.fog_green), actionBarColor(activity));
		assertEquals(View.VISIBLE, info.getVisibility());

		long now = System.currentTimeMillis(), day = TimeUnit.DAYS.toMillis(1);
		save("Later", now + 2 * day, -1, 0, "lightgreen", "");
		// An empty name is shown as "New event". An event_date of 0 is drawn as ended and sorts
		// after both upcoming events.
		save("", now + day, -1, 0, "neonred", "");
		save("Undated", 0, -1, 0, "foggreen", "");
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updateevents"));
		idle();

		ListView list = activity.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are built straight from the adapter with getView, so the check does not depend on
		// which rows the list has laid out.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("New event", text(first, R.id.textViewName));
		assertEquals(Format.DateToBD(new Date(now + day)), text(first, R.id.textViewDate));
		assertEquals(color(R.color.neon_red), ((ColorDrawable) first.findViewById(R.id.layout).getBackground()).getColor());
		assertEquals("Later", text(list.getAdapter().getView(1, null, list), R.id.textViewName));
		View ended = list.getAdapter().getView(2, null, list);
		assertEquals("Undated", text(ended, R.id.textViewName));
		// An ended event hides its date and uses the end colours for both its background and its
		// name.
		assertEquals(View.GONE, ended.findViewById(R.id.textViewDate).getVisibility());
		assertEquals(color(R.color.end_event_background), ((ColorDrawable) ended.findViewById(R.id.layout).getBackground()).getColor());
		assertEquals(color(R.color.end_event_text), ((TextView) ended.findViewById(R.id.textViewName)).getCurrentTextColor());
		// With events present, the action bar takes neon red, the colour of the first, soonest
		// event, and the info panel goes away.
		assertEquals(color(R.color.neon_red), actionBarColor(activity));
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void shareSendsTheAppLinkThroughAChooser() {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.link_to_app), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void otherAppsOpensTheDeveloperPage() {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_other_apps);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only the start of the address is checked; the developer id after it is left out.
		assertTrue(view.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	int color(int id) {
		return app.getResources().getColor(id);
	}

	/**
	 * Finds the platform action bar's container by its system id and reads its private mBackground
	 * field, which must be a ColorDrawable.
	 */
	static int actionBarColor(ListActivity activity) {
		View bar = activity.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
	}
}
