/*
 * Builds the list screen once under Robolectric with native graphics. It prints the action bar
 * title and every visible, non-empty text in view-tree order, then writes a PNG of the whole
 * window. It asserts nothing; its output is there to be looked at.
 */
package vn.tordavio.reminder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vn.tordavio.reminder.activites.ListActivity;

/**
 * Starts the app as the launcher does: mvn test -Dtest=Launch. Prints the texts shown and saves
 * a screenshot to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}

	static void print(View view) {
		// A view that is not visible skips its whole subtree, so texts inside a gone layout are
		// not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
