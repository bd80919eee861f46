/*
 * Main screen listing stored events, with swipe-to-remove and undo. Removal has two phases. Swiped
 * or broadcast-removed events are queued in removeEvents, and updateAdapter hides them by
 * filtering the full database list. deleteSelected deletes them from the database only when the
 * user opens an event, adds one or leaves the screen; tapping the undo bar clears the queue
 * instead, so they reappear. Two local receivers, registered in onCreate and unregistered in
 * onDestroy, reload the list or queue a removal by id.
 */
package vn.tordavio.reminder.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.osmino.lib.exchange.nezabudka.ACTIVITIES;
import com.osmino.lib.exchange.nezabudka.EventCollector;
import com.osmino.lib.exchange.tapjoy.TapjoyUtils;

import java.util.ArrayList;
import java.util.Iterator;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.adapters.EventsAdapter;
import vn.tordavio.reminder.base_classes.Color;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.listeners.SwipeDismissListViewTouchListener;
import vn.tordavio.reminder.utils.EventsOpenHelper;
import vn.tordavio.reminder.utils.Intents;

public class ListActivity extends ActionBarActivity {

	ListView listView;
	EventsAdapter eventsAdapter;
	LinearLayout dismissableContainer;
	LinearLayout layoutInfo;
	TextView textUndo;
	BroadcastReceiver updateReceiver, removeReceiver;
	/**
	 * Events hidden from the list but not yet deleted from the database; they are matched by _id,
	 * not by object identity.
	 */
	ArrayList<Event> removeEvents = new ArrayList<Event>(); 

	@Override
	protected void onStart() {
		super.onStart();
		EventCollector.createGAEventActivityStart(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_list);
		
		TapjoyUtils.connectTapjoy(this);
		EventCollector.createEventActivityOpen(ACTIVITIES.ACT_PORTAL);
		
		getActionBar().setTitle(R.string.app_name_in_app);
		
		layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
		
		eventsAdapter = new EventsAdapter(getApplicationContext(), R.layout.item_event, new ArrayList<Event>());
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(eventsAdapter);
		// Needs layoutInfo found above, since updateAdapter toggles its visibility.
		updateAdapter();
	
		dismissableContainer = (LinearLayout) findViewById(R.id.dismissable_container);
		dismissableContainer.setVisibility(View.GONE);
		dismissableContainer.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Undo: the queued events were never deleted, so clearing the queue and reloading
				// brings them all back.
				removeEvents.clear();
				updateAdapter();
				dismissableContainer.setVisibility(View.GONE);
			}
			
		});
		
		textUndo = (TextView) findViewById(R.id.textViewRemove);
		textUndo.setText(getResources().getString(R.string.remove_event));

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				listView,
		        new SwipeDismissListViewTouchListener.OnDismissCallback() {
		            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                // Positions are read while the adapter is unchanged, so each index still
		                // points at its swiped row; the single reload comes after the loop.
		                for (int position : reverseSortedPositions) {
		                	removeEvents.add(eventsAdapter.getItem(position));
		                	
		                	// The count suffix appears from the second queued event, e.g. three
		                	// queued events give the label followed by " (3)".
		                	if (removeEvents.size()>1)
		                		textUndo.setText(getResources().getString(R.string.remove_event) + " (" + removeEvents.size() + ")");
		                	else
		                		textUndo.setText(getResources().getString(R.string.remove_event));
		                	dismissableContainer.setVisibility(View.VISIBLE);
		                }
		                updateAdapter();
		            }
		        });
		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.makeScrollListener());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Commits pending removals first; deleteSelected does not reload the adapter, so
				// position still maps to the clicked row.
				deleteSelected();
				
				Intent editorIntent = new Intent(ListActivity.this, NewNotifyActivity.class);
				editorIntent.putExtra("event_id", eventsAdapter.getItem(position)._id);
				ListActivity.this.startActivity(editorIntent);
			}
		});
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					updateAdapter();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}, new IntentFilter(Intents.INTENT_UPDATE_EVENTS));
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(removeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try{					
					// Queues every row with this id and shows the undo bar only when one is found;
					// if the id is not listed, only the reload happens.
					int event_id = intent.getExtras().getInt("event_id");
					for (int i=0; i<eventsAdapter.getCount(); i++){
						if (event_id==eventsAdapter.getItem(i)._id){
							removeEvents.add(eventsAdapter.getItem(i));
							dismissableContainer.setVisibility(View.VISIBLE);
						}			
					}
					updateAdapter();
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new IntentFilter(Intents.INTENT_REMOVE_EVENT));
	
	}
	
	/**
	 * Reloads every event from the database and keeps those whose _id is not queued, so this is
	 * also how queued events vanish from view. The header takes the first kept event's colour, or
	 * fog green when none is kept. The info layout is hidden only when at least two events are
	 * shown, e.g. one event keeps it visible.
	 */
	void updateAdapter(){
		ArrayList<Event> allEvents = Event.getAllEvents(EventsOpenHelper.getInstance(getApplicationContext()).getDb(), getApplicationContext());
		ArrayList<Event> events = new ArrayList<Event>();
		
		// events pending removal are hidden until deleteSelected() runs
		for (Event event : allEvents){
			boolean remove = false;
			for (Event removeEvent:removeEvents){
				if (event._id==removeEvent._id)
					remove = true;
			}
			
			if (!remove)
				events.add(event);
		}
		eventsAdapter.clear();
		eventsAdapter.addAll(events);
		eventsAdapter.notifyDataSetChanged();
		
		if (events.size()>0){
			setColorHead(events.get(0).color);
		}else{
			setColorHead(new Color(getResources().getColor(R.color.fog_green), "foggreen"));
		}
		
		if (events.size()>1){
			layoutInfo.setVisibility(View.GONE);
		}else{
			layoutInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the action bar background and hides the home icon; the title is switched off and back
	 * on, leaving it shown.
	 */
	void setColorHead(Color color){
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color.color));
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
	}
	
	private void otherAppsAction() {
		// The package name goes into the referrer parameter of the store link.
		String packname = getPackageName();
		
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
		        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio&referrer=utm_source%3D"+packname+"_other"))); 
		
	}

	private void shareAppAction() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_share));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.link_to_app));
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)));
	}
	
	protected void onResume(){
		super.onResume();
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_activity, menu);
		return true;
	}
	
	/**
	 * Deletes each queued event from the database and drops it through the iterator, which avoids
	 * a concurrent-modification error from removing inside a for-each loop. The list is not
	 * reloaded, since these events are already filtered out.
	 */
	void deleteSelected(){
		dismissableContainer.setVisibility(View.GONE);
		for (Iterator<Event> iter = removeEvents.iterator(); iter.hasNext();){
			Event event = iter.next();
			event.remove(getApplicationContext(), EventsOpenHelper.getInstance(getApplicationContext()).getDb());
			iter.remove();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add) {
			dismissableContainer.setVisibility(View.GONE);
			deleteSelected();

			Intent editorIntent = new Intent(ListActivity.this, NewNotifyActivity.class);
			// An id of -1 makes NewNotifyActivity create a new event instead of loading one.
			editorIntent.putExtra("event_id", -1);
			ListActivity.this.startActivity(editorIntent);
			
			return true;
		}
		else if (id == R.id.action_share) {	
			shareAppAction();
		}
		else if (id == R.id.action_other_apps) {
			otherAppsAction();
		}
		// Share and other-apps fall through here, so their return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void finish() {
		// Leaving the screen makes pending removals permanent before the activity closes.
		dismissableContainer.setVisibility(View.GONE);
		deleteSelected();
		super.finish();
	}

	@Override
	protected void onStop() {
		EventCollector.createGAEventActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate; removing them stops broadcasts from reaching
		// a destroyed activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(removeReceiver);
		super.onDestroy();
	}

}
