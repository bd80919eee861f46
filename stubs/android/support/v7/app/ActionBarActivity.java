// Stand-in for the support library's ActionBarActivity: the served appcompat-v7 needs an
// AppCompat theme and leaves getActionBar() null, which both screens call. This plain subclass
// keeps the platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
