// Stand-in for the analytics library's event collector, which is not served: it only logs
// what it would report.
package com.osmino.lib.exchange.nezabudka;

import android.app.Activity;
import android.util.Log;

public class EventCollector {
	private static final String TAG = "EventCollector";

	public static void createGAEventActivityStart(Activity activity) {
		Log.d(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public static void createGAEventActivityStop(Activity activity) {
		Log.d(TAG, "activity stop " + activity.getClass().getSimpleName());
	}

	public static void createEventActivityOpen(ACTIVITIES activity) {
		Log.d(TAG, "activity open " + activity);
	}
}
