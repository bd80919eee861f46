/*
 * Shows one stored event in a small window without a title bar. It loads the event whose id
 * arrives in the "event_id" extra, paints the colour band with the event colour and picks a
 * sticker image from the event's sticker name. It then fills in the name and the formatted date.
 * The close button only finishes the activity, and start and stop are reported to EventCollector.
 */
package vn.tordavio.reminder.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.osmino.lib.exchange.nezabudka.EventCollector;

import java.util.Date;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.utils.EventsOpenHelper;
import vn.tordavio.reminder.utils.Format;

public class DialogActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EventCollector.createGAEventActivityStart(this);
	}
	
	Event event;
	LinearLayout colorLayout;
	TextView textViewName;
	TextView textViewDate;
	ImageButton buttonClose;
	ImageView imageViewSticker;
	ImageView imageViewColor;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because window features cannot be added once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        
        // Requires the launching intent to carry an int "event_id" extra; getInt returns 0 when
        // the key is absent.
        event = Event.getEventById(getApplicationContext(), EventsOpenHelper.getInstance(getApplicationContext()).getDb(), getIntent().getExtras().getInt("event_id"));
        
        colorLayout = (LinearLayout)findViewById(R.id.colorLayout);
        colorLayout.setBackgroundColor(event.color.color);
        
        imageViewSticker = (ImageView) findViewById(R.id.imageViewSticker);
        // At most one of these names matches. An empty name hides the image, and any other value
        // leaves whatever image the layout sets.
        if (event.sticker.equals("tree"))
        	imageViewSticker.setImageResource(R.drawable.stiker_tree);
        if (event.sticker.equals("face"))
        	imageViewSticker.setImageResource(R.drawable.stiker_face);
        if (event.sticker.equals("monkey"))
        	imageViewSticker.setImageResource(R.drawable.stiker_monkey);
        if (event.sticker.equals("cake"))
        	imageViewSticker.setImageResource(R.drawable.stiker_cake);
        if (event.sticker.equals(""))
        	imageViewSticker.setVisibility(View.GONE);
        
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewName.setText(event.name);
        
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDate.setText(Format.DateToBD(new Date(event.event_date)));
          
        buttonClose = (ImageButton) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
    }
    
    @Override
    protected void onStop() {
    	EventCollector.createGAEventActivityStop(this);
    	 
    	super.onStop();
    }
}
