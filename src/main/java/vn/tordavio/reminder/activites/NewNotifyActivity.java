/*
 * Edits one event. It creates the event when the "event_id" extra is -1 and loads it otherwise,
 * then copies its sticker, colour, name, date, dialog flag and period into the views. Each edit
 * changes the shared event field or a view and then calls showButtonSave(false). That call re-runs
 * validation without toasts and switches the save icon and the summary box. Date and period arrive
 * through local broadcasts. Saving validates again with toasts, writes the event, broadcasts
 * INTENT_UPDATE_EVENTS and finishes.
 */
package vn.tordavio.reminder.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.osmino.lib.exchange.nezabudka.EventCollector;

import java.util.ArrayList;
import java.util.Date;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Color;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.base_classes.Period;
import vn.tordavio.reminder.base_classes.StickerHolder;
import vn.tordavio.reminder.dialogs.SetDateDialog;
import vn.tordavio.reminder.dialogs.SetPeriodDialog;
import vn.tordavio.reminder.utils.EventsOpenHelper;
import vn.tordavio.reminder.utils.Format;
import vn.tordavio.reminder.utils.Intents;

public class NewNotifyActivity extends ActionBarActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EventCollector.createGAEventActivityStart(this);
	}

	/**
	 * Pairs each sticker name with its image view; at most one view is selected at a time, and its
	 * name is kept in event.sticker.
	 */
	ArrayList<StickerHolder> stickers = new ArrayList<StickerHolder>();
	Event event;
	
	LinearLayout colorLayout;
	ImageView checkBoxShowDialog;
	Button setDateButton;
	EditText editTextName;	
	ImageView buttonOk;
	Button buttonChosePeriod;
	
	LinearLayout layoutInfo;
	TextView textViewInfoName;
	TextView textViewInfoPeriod;
	TextView textViewInfoTo;
	TextView textViewInfoDate;
	BroadcastReceiver setDateReceiver, setPeriodReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.back);
		
		setKeyboardListener();
		
		int event_id = getIntent().getExtras().getInt("event_id");
		
		// ListActivity sends -1 from its add action and a real _id when a row is tapped.
		if (event_id!=-1)
			event = Event.getEventById(getApplicationContext(), EventsOpenHelper.getInstance(getApplicationContext()).getDb(), event_id);
		else
			event = new Event(getApplicationContext());
		
		stickers.add(new StickerHolder("tree", (ImageView)findViewById(R.id.ImageViewTree)));
		stickers.add(new StickerHolder("face", (ImageView)findViewById(R.id.imageViewFace)));
		stickers.add(new StickerHolder("monkey", (ImageView)findViewById(R.id.ImageViewMonkey)));
		stickers.add(new StickerHolder("cake", (ImageView)findViewById(R.id.ImageViewCake)));
		
		layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);
		textViewInfoName = (TextView) findViewById(R.id.textViewInfoName);
		textViewInfoPeriod = (TextView) findViewById(R.id.textViewInfoPeriod);
		textViewInfoTo = (TextView) findViewById(R.id.textViewInfoTo);
		textViewInfoDate = (TextView) findViewById(R.id.textViewInfoDate);
		
		for (StickerHolder sticker : stickers){
			// Marks the event's current sticker; the click listener finds the clicked holder by
			// comparing views.
			if (event.sticker.equals(sticker.name))
				sticker.view.setSelected(true);
			sticker.view.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					for (StickerHolder sticker : stickers){
						if (sticker.view.equals(v))
							setStickers(sticker);
					}
					
				}
			});
		}
		
		colorLayout = (LinearLayout)findViewById(R.id.colorLayout);
		
		// Runs after colorLayout is found, because changeColor paints it.
		changeColor();
		
		editTextName = (EditText) findViewById(R.id.editTextName);
		// The text is set before the watcher is attached. In the reverse order this call would run
		// showButtonSave while buttonOk is still unassigned.
		editTextName.setText(event.name);
		editTextName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showButtonSave(false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
			
		setDateButton = (Button) findViewById(R.id.buttonSetDate);
		// A date of 0 counts as unset, so the button keeps its layout text.
		if (event.event_date!=0) setDateButton.setText(Format.DateToBD(new Date(event.event_date)));
		setDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen date is not returned here; this screen only picks up a date through
				// the INTENT_SET_DATE receiver below.
				SetDateDialog setDateDialog = new SetDateDialog(NewNotifyActivity.this, event.event_date);
		        setDateDialog.show();
			}
		});
		
		checkBoxShowDialog = (ImageView) findViewById(R.id.imageViewCheckShowDialog);
		checkBoxShowDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected means the dialog should be shown. On save, a selected box stores
				// hide_dialog 0 and a cleared one stores 1.
				if (checkBoxShowDialog.isSelected()) checkBoxShowDialog.setSelected(false);
				else checkBoxShowDialog.setSelected(true);
				
				showButtonSave(false);
			}
		});
		if (event.hide_dialog==0) checkBoxShowDialog.setSelected(true);
		else checkBoxShowDialog.setSelected(false);
		
		buttonChosePeriod = (Button) findViewById(R.id.buttonSetPeriod);
		// A period of 0 counts as unset. Otherwise the button shows the name of the Period whose
		// value equals event.period, and keeps its layout text if none matches.
		if (event.period!=0){
			ArrayList<Period> periods = Period.getAllPeriods(getApplicationContext());
			for (Period period : periods){
				if (period.period==event.period)
					buttonChosePeriod.setText(period.name);
			}
		}
		buttonChosePeriod.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SetPeriodDialog setPeriodDialog = new SetPeriodDialog(NewNotifyActivity.this);
				setPeriodDialog.show();
			}		
		});
		
		buttonOk = (ImageView) findViewById(R.id.buttonSave);
		buttonOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The flag and name are copied into event before validation, so a rejected save
				// still leaves them changed on the in-memory event.
				if(checkBoxShowDialog.isSelected()) event.hide_dialog = 0;
				else event.hide_dialog = 1;
				
				event.name = editTextName.getText().toString();
				
				// This check shows toasts and also rejects dates in the past, which the silent
				// check run after each edit does not do.
				if (showButtonSave(true)) {
					event.save(getApplicationContext(), EventsOpenHelper.getInstance(getApplicationContext()).getDb());
					Intent intent = new Intent(Intents.INTENT_UPDATE_EVENTS);
					// ListActivity's update receiver reloads its list when this broadcast arrives.
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					finish();
				}
			}
		});
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(setDateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "date" extra yields 0, which validation treats as unset.
				event.event_date = intent.getLongExtra("date", 0);
				setDateButton.setText(Format.DateToBD(new Date(event.event_date)));
				showButtonSave(false);
			}
			
		}, new IntentFilter(Intents.INTENT_SET_DATE));
			
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(setPeriodReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				event.period = intent.getLongExtra("period",0);
				ArrayList<Period> periods = Period.getAllPeriods(context);
				for (Period period : periods){
					if (period.period==event.period)
						buttonChosePeriod.setText(period.name);
				}
				showButtonSave(false);
			}
			
		}, new IntentFilter(Intents.INTENT_SET_PERIOD));
		
		// Sets the initial save icon and summary; it needs buttonOk and layoutInfo, which are
		// found above.
		showButtonSave(false);
		
	}
	
	/**
	 * Hides the save button while the visible window frame is more than 100 pixels shorter than
	 * the root view. For example, root 1920 and visible 1100 give 820 and hide it, while 1920 and
	 * 1850 give 70 and show it.
	 */
	private void setKeyboardListener(){
		

		  final View activityRootView = findViewById(R.id.RelativeLayout1);
		  ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
		  viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		     @Override
		     public void onGlobalLayout() {
		        Rect r = new Rect();
		        //r will be populated with the coordinates of your view that area still visible.
		        activityRootView.getWindowVisibleDisplayFrame(r);

		        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff > 100) {// if more than 100 pixels, its probably a keyboard...
		            //ok now we know the keyboard is up...
		        	buttonOk.setVisibility(View.GONE);
		        	
		        }
		        else{
		        	//ok now we know the keyboard is down...
		           buttonOk.setVisibility(View.VISIBLE);
		        	
		        }
		     }
		});
		
	}
	
	/**
	 * Checks date, name and period, appending one quoted label to the error text for each missing
	 * field; e.g. no date and no name give the field-error text plus those two labels. That text
	 * is shown only when toast is true. Only then is a complete event dated before now rejected,
	 * with a separate toast.
	 */
	boolean fieldFilled(boolean toast){
		boolean validate = true;
		String error = getApplicationContext().getString(R.string.field_error) + " ";
		
		if (event.event_date==0){
			error = error + "'" + getApplicationContext().getString(R.string.chose_event_date) + "' ";
			validate = false;
		}
		
		if (editTextName.getText().toString().equals("")){
			error = error + "'" + getApplicationContext().getString(R.string.chose_event_name) + "' ";
			validate = false;
		}
		
		if (event.period==0){
			error = error + "'" + getApplicationContext().getString(R.string.chose_event_repeat_notify) + "' ";
			validate = false;
		}
		
		if (!validate && toast){
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}
		
		if (validate && toast && event.event_date<System.currentTimeMillis()){
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.time_error), Toast.LENGTH_SHORT).show();
			validate = false;
		}
		
		return validate;
	}
	
	/**
	 * Returns the validation result and mirrors it in the summary box and in a coloured or grey
	 * save icon.
	 */
	boolean showButtonSave(boolean toast){
		boolean fieldFilled = fieldFilled(toast);
		setInfo(fieldFilled);
		if (fieldFilled) 
			buttonOk.setImageDrawable(getResources().getDrawable(R.drawable.button_save));
		else buttonOk.setImageDrawable(getResources().getDrawable(R.drawable.button_save_gray));
		return fieldFilled;
	}
	
	/**
	 * Runs on start and after each colour change, painting both the action bar and colorLayout
	 * from event.color.
	 */
	void changeColor(){
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(event.color.color));
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		colorLayout.setBackgroundColor(event.color.color);
	}
		
	void setInfo(boolean fieldFilled){
		if (fieldFilled){
			layoutInfo.setVisibility(View.VISIBLE);
			
			textViewInfoName.setText(getResources().getString(R.string.info_notify));
			
			textViewInfoTo.setVisibility(View.VISIBLE);
			// When event.period() returns fewer than two entries, the lookup searches for a Period
			// with value -1 instead of the event's own period. If nothing matches, the period text
			// keeps its previous value.
			long eventperiod = event.period;

			ArrayList<Long> periodsLong = event.period();
			if (periodsLong.size()<2) eventperiod = -1;
			
			ArrayList<Period> periods = Period.getAllPeriods(getApplicationContext());
			for (Period period : periods){
				if (period.period==eventperiod)
					textViewInfoPeriod.setText(period.name);
			}
			textViewInfoDate.setText(Format.DateToBD(new Date(event.event_date)));
		}else{
			layoutInfo.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Clicking an unselected sticker clears every other one and stores its name. Clicking the
	 * selected one clears it and stores an empty name, which DialogActivity treats as no sticker.
	 */
	void setStickers(StickerHolder sticker){
		if (!sticker.view.isSelected()){
			for (StickerHolder holder : stickers){
				holder.view.setSelected(false);
			}
			sticker.view.setSelected(true);
			event.sticker = sticker.name;	
		}else{
			sticker.view.setSelected(false);
			event.sticker = "";	
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Nothing is saved here, and the method still goes on to the superclass.
			NewNotifyActivity.this.finish();
		}
		if (id == R.id.change_color) {
			// Moves to the next colour; the choice reaches the database only when the event is
			// saved.
			event.color = Color.getNextColor(event.color, getApplicationContext());
			changeColor();
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		EventCollector.createGAEventActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the two receivers added in onCreate, so later date or period broadcasts no
		// longer touch this destroyed activity's views.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(setDateReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(setPeriodReceiver);
		super.onDestroy();
	}

}
