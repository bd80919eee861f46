/*
 * Models a reminder event stored as one row in the events table, with name and event_date in their
 * own columns and period, hide_dialog, the color name and sticker packed into a JSON string in the
 * data column. save deletes the old row and inserts a fresh one, then writes one Notify per
 * reminder time from period() on a background thread. remove clears those Notify rows on another
 * thread and deletes the event row. getAllEvents returns upcoming events by date, followed by
 * ended ones.
 */
package vn.tordavio.reminder.base_classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.tordavio.reminder.R;

public class Event {
    public int _id;
    public String name;
    public long event_date;
    /**
     * Gap in milliseconds between reminders; -1 means a single reminder at event_date, and 0 makes
     * period() return null.
     */
    public long period;
    public int hide_dialog;
    public Color color;
    public String sticker;
    /**
     * Defaults for a new, unsaved event: no name, no date, a single reminder and the lightgreen
     * colour.
     */
    public Event(Context context){
        name = "";
        event_date = 0;
        period = -1;
        hide_dialog = 0;
        color = new Color(context.getResources().getColor(R.color.white_green),"lightgreen");
        sticker = "";
    }
    public Event(Cursor cursor,Context context){
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.event_date = cursor.getLong(cursor.getColumnIndex("event_date"));
        // If the JSON cannot be parsed, the fields not yet read keep Java defaults (0 or null), so
        // color can be null.
        try {
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
            this.period = json.getLong("period");
            this.hide_dialog = json.getInt("hide_dialog");
            this.color = Color.getColorByName(json.getString("color"),context);
            this.sticker = json.getString("sticker");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public int save(final Context context,final SQLiteDatabase db){
        try{
            // The old row is deleted and a new one inserted, so the event's _id changes on every
            // save.
            remove(context,db);
            ContentValues values = new ContentValues();
            values.put("name",name);
            values.put("event_date",event_date);
            JSONObject json = new JSONObject();
            json.put("period", period);
            json.put("hide_dialog", hide_dialog);
            json.put("color", color.name);
            json.put("sticker", sticker);
            values.put("data",json.toString());
            // db.insert returns -1 when the row cannot be inserted, and that value is what the
            // method returns.
            _id = (int) db.insert("events", null, values);
            // The thread starts after the insert has set _id, so each Notify points at the new
            // row.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Long> notify_dates = Event.this.period();
                    for(Long notify_date : notify_dates){
                        Notify notify = new Notify();
                        notify.event_id = _id;
                        notify.notify_date = notify_date;
                        notify.save(context,db);
                    }
                }
            }).start();
            return _id;
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public boolean remove(final Context context,final SQLiteDatabase db){
        try{
            // save() assigns a new _id right after this, so the thread keeps the removed one
            final int removed_id = _id;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Notify.removeAllByEvent(context,db,removed_id);
                }
            }).start();
            // This runs right away, while the Notify cleanup may still be in progress on its
            // thread.
            db.execSQL("DELETE FROM events WHERE _id = "+_id);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public static Event getEventById(Context context,SQLiteDatabase db,int _id){
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM events WHERE _id = ? LIMIT 0,1",
                    new String[] { String.valueOf(_id) });

            if (cursor.moveToFirst()) {
                Event event = new Event(cursor,context);
                cursor.close();
                return event;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    public static ArrayList<Event> getAllEvents(SQLiteDatabase db,Context context){
        ArrayList<Event> events = new ArrayList<Event>();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM events ORDER BY event_date ASC", new String[]{});
            while (cursor.moveToNext()) {
                Event event = new Event(cursor,context);
                events.add(event);
            }
            // Example: events dated yesterday, tomorrow and next week come out as tomorrow, next
            // week, yesterday; the ended group keeps its ascending order.
            long now_time = System.currentTimeMillis();
            ArrayList<Event> endedEvents = new ArrayList<Event>();
            for(int i=0;i<events.size();i++){
                if(events.get(i).event_date < now_time)endedEvents.add(events.get(i));
            }
            // move ended events to the end of the list
            for(Event endEvent:endedEvents){
                events.remove(endEvent);
            }
            events.addAll(endedEvents);
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }
    /**
     * Reminder times, latest first. With period -1 the only time is event_date; otherwise the
     * method steps back from event_date by period while the time is still after now. Example: an
     * event at now+3h with a period of 1h gives now+3h, now+2h, now+1h, and an event already past
     * gives an empty list.
     */
    public ArrayList<Long> period(){
        if(period == 0)return null;
        ArrayList<Long> dates = new ArrayList<Long>();
        if(period == -1){dates.add(event_date);}else{
            long temp_time = System.currentTimeMillis();
            long temp_event_date = event_date;
            while (temp_time < temp_event_date){
                dates.add(temp_event_date);
                temp_event_date = temp_event_date - period;
            }
        }
        return dates;
    }
}
