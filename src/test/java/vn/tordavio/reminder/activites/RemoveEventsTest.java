/*
 * Covers taking events off the list. Swiping a row, or tapping its delete button, hides it and
 * shows an undo bar, and tapping the bar brings every hidden row back. Finishing the list activity
 * deletes the hidden events along with their notify rows and alarms.
 */
package vn.tordavio.reminder.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.tordavio.reminder.Fixture;
import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.base_classes.Notify;

@RunWith(RobolectricTestRunner.class)
public class RemoveEventsTest extends Fixture {
	final long tomorrow = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);

	@Test
	public void swipedRowsHideUntilTheUndoBarIsTapped() throws Exception {
		save("One", tomorrow, -1, 0, "neonred", "");
		save("Two", tomorrow + 60000, -1, 0, "neonred", "");
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listView);
		View undo = list.findViewById(R.id.dismissable_container);
		String removed = app.getString(R.string.remove_event);

		// 0.3 of the width is under the half-width threshold, so the row stays. Because the move
		// became a swipe, no tap opens the editor either.
		touch(rows, 0, rows.getWidth() * 0.3f);
		assertEquals(2, rows.getAdapter().getCount());
		assertNull(shadowOf(list).getNextStartedActivity());

		touch(rows, 0, rows.getWidth() * 0.7f);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Two", ((Event) rows.getAdapter().getItem(0)).name);
		assertEquals(View.VISIBLE, undo.getVisibility());
		assertEquals(removed, text(list, R.id.textViewRemove));

		// A second dismissal adds to the first; the bar's text then carries the count in brackets.
		touch(rows, 0, rows.getWidth() * 0.7f);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(removed + " (2)", text(list, R.id.textViewRemove));

		// Undo restores both rows and hides the bar. The database still holds both events, since
		// hiding a row deletes nothing.
		undo.performClick();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.GONE, undo.getVisibility());
		assertEquals(2, Event.getAllEvents(db(), app).size());
	}

	@Test
	public void deletedEventsGoForGoodWithTheirAlarmsWhenTheListIsLeft() throws Exception {
		Event gym = save("Gym", tomorrow, TimeUnit.HOURS.toMillis(4), 0, "neonred", "");
		Event kept = save("Kept", tomorrow + 60000, -1, 0, "neonred", "");
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listView);

		rows.getChildAt(0).findViewById(R.id.imageButtonDelete).performClick();
		idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.dismissable_container).getVisibility());
		// Gym's period accounts for six alarms and Kept for one. The pending delete has cancelled
		// none of them yet.
		assertEquals(7, alarms().size());

		// Finishing the list commits the removal. The event row is gone at once, while the alarms
		// and notify rows go on a background thread, hence the wait.
		list.finish();
		assertNull(Event.getEventById(app, db(), gym._id));
		waitFor(() -> alarms().size() == 1);
		assertTrue(Notify.getNotifyAllByEventId(db(), gym._id).isEmpty());
		assertEquals(1, Notify.getNotifyAllByEventId(db(), kept._id).size());
	}
}
