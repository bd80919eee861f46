/*
 * Defines the fixed set of repeat choices offered for an event; each is a localized label with a
 * step in milliseconds that Event.period() uses to space reminders.
 */
package vn.tordavio.reminder.base_classes;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import vn.tordavio.reminder.R;

public class Period {

    public String name;
    public long period;

    public Period(String name, long period) {
        this.name = name;
        this.period = period;
    }

    public static ArrayList<Period> getAllPeriods(Context context) {
        ArrayList<Period> periods = new ArrayList<Period>();
        // -1 marks a single reminder at the event time rather than a step.
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_once), -1));
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_1hour), TimeUnit.HOURS.toMillis(1)));
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_4hour), TimeUnit.HOURS.toMillis(4)));
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_day), TimeUnit.DAYS.toMillis(1)));
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_week), TimeUnit.DAYS.toMillis(7)));
        // A month is counted as 30 days, which is 2,592,000,000 ms.
        periods.add(new Period(context.getString(R.string.chose_event_repeat_notify_month), TimeUnit.DAYS.toMillis(30)));
        return periods;
    }
}
