// Stand-in for the ad network's helper, which is not served: it connects to nothing and only
// logs the call.
package com.osmino.lib.exchange.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyUtils {
	public static void connectTapjoy(Context context) {
		Log.d("TapjoyUtils", "connect skipped: no ad network here");
	}
}
