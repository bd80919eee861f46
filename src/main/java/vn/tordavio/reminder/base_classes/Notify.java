/*
 * Represents one scheduled reminder time for an event, stored as a row in the notify table that
 * links event_id to notify_date. Each saved row also gets an alarm through Alarm. Removing an
 * event's notifies cancels every alarm before the rows are deleted, so alarms and rows are created
 * and dropped together.
 */
package vn.tordavio.reminder.base_classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.tordavio.reminder.utils.Alarm;

public class Notify {
    public int _id;
    public int event_id;
    public long notify_date;
    public Notify(){}
    /**
     * Builds a Notify from the cursor's current row, so the cursor must already be positioned on a
     * row.
     */
    public Notify(Cursor cursor){
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.event_id = cursor.getInt(cursor.getColumnIndex("event_id"));
        this.notify_date = cursor.getLong(cursor.getColumnIndex("notify_date"));
    }
    public int save(Context context,SQLiteDatabase db){
        try{
            ContentValues values = new ContentValues();
            values.put("event_id",event_id);
            values.put("notify_date",notify_date);
            // _id is assigned before SetAlarm, so the Notify handed to the alarm carries its row
            // id.
            _id = (int) db.insert("notify", null, values);
            new Alarm().SetAlarm(context, this);
            return _id;
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public static boolean removeAllByEvent(Context context,SQLiteDatabase db,int event_id){
        try{
            // The rows are read before the DELETE below, because cancelling needs each Notify's
            // data.
            ArrayList<Notify> notifies = getNotifyAllByEventId(db,event_id);
            for(Notify notify : notifies){
                new Alarm().CancelAlarm(context,notify);
            }
            db.execSQL("DELETE FROM notify WHERE event_id = "+event_id);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns an empty list when there are no rows or the query fails.
     */
    public static ArrayList<Notify> getNotifyAllByEventId(SQLiteDatabase db,int event_id){
        ArrayList<Notify> notifies = new ArrayList<Notify>();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM notify WHERE event_id = ?",
                    new String[] { String.valueOf(event_id) });
            while (cursor.moveToNext()) {
                Notify notify = new Notify(cursor);
                notifies.add(notify);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifies;
    }
    /**
     * Returns null when no row has this _id or the query fails.
     */
    public static Notify getNotifyById(SQLiteDatabase db,int _id){
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM notify WHERE _id = ? LIMIT 0,1",
                    new String[] { String.valueOf(_id) });

            if (cursor.moveToFirst()) {
                Notify notify = new Notify(cursor);
                cursor.close();
                return notify;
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
}
