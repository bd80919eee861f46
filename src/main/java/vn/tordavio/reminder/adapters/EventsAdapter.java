/*
 * Binds each Event to an item_event row in a list: the row shows the event's name, its formatted
 * date when one is set, and colours chosen by whether the date has passed. The delete button does
 * not touch data itself; it sends a local broadcast carrying the event's _id so that a receiver
 * registered elsewhere can remove it. Rows are recycled, so every branch in getView sets the same
 * properties, and no styling carries over from an item shown earlier.
 */
package vn.tordavio.reminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Event;
import vn.tordavio.reminder.utils.Format;
import vn.tordavio.reminder.utils.Intents;

public class EventsAdapter extends ArrayAdapter<Event> {
    /**
     * Refers to the list passed to the constructor, which is also the list ArrayAdapter serves
     * getItem from.
     */
    ArrayList<Event> events = new ArrayList<Event>();
    Context context;
    public EventsAdapter(Context context, int resource, ArrayList<Event > objects) {
        super(context, resource, objects);
        events = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        if(convertView == null){
            newView = LayoutInflater.from(getContext()).inflate(R.layout.item_event, parent, false);
        }
        ImageButton delButton = (ImageButton) newView.findViewById(R.id.imageButtonDelete);
        // The listener is replaced on every bind, so a recycled row's button reports the position
        // the row shows now.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intents.INTENT_REMOVE_EVENT);
                intent.putExtra("event_id", getItem(position)._id);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        LinearLayout layout = (LinearLayout) newView.findViewById(R.id.layout);
        TextView eventName = (TextView) newView.findViewById(R.id.textViewName);
        TextView eventDate = (TextView) newView.findViewById(R.id.textViewDate);
        if(!getItem(position).name.equals("")) eventName.setText(getItem(position).name);
        else eventName.setText(context.getResources().getText(R.string.new_event));

        // An event_date of 0 is also before now, so undated events get the ended styling.
        if(getItem(position).event_date < System.currentTimeMillis()) {
            layout.setBackgroundColor(getContext().getResources().getColor(R.color.end_event_background));
            eventName.setTextColor(getContext().getResources().getColor(R.color.end_event_text));
            eventDate.setTextColor(getContext().getResources().getColor(R.color.end_event_text));
        }else {
            eventName.setTextColor(getContext().getResources().getColor(R.color.white));
            eventDate.setTextColor(getContext().getResources().getColor(R.color.white));
            layout.setBackgroundColor(getItem(position).color.color);
        }
        // 0 means no date was set, and GONE makes the date view take no space in the row.
        if(getItem(position).event_date != 0){
            eventDate.setText(Format.DateToBD(new Date(getItem(position).event_date)));
            eventDate.setVisibility(View.VISIBLE);
        }else eventDate.setVisibility(View.GONE);

        return newView;
    }
}
