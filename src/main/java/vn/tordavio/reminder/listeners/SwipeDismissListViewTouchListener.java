package vn.tordavio.reminder.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped away sideways. A horizontal move further than half the
 * list's width dismisses the row; taps and vertical moves are left to the list, so clicks and
 * scrolling still work.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	ListView listView;
	OnDismissCallback callback;
	int slop;
	boolean paused;
	boolean swiping;
	float downX, downY;
	int downPosition = ListView.INVALID_POSITION;
	View downView;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * Swipes are ignored while the list is being scrolled.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downView = null;
			if (paused) return false;
			downX = event.getX();
			downY = event.getY();
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			if (downPosition != ListView.INVALID_POSITION)
				downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downView == null || paused) return false;
			float dx = event.getX() - downX;
			if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swiping = true;
				// the list gets a cancel, so the row is neither clicked nor pressed
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) downView.setTranslationX(dx);
			return swiping;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) return false;
			swiping = false;
			downView.setTranslationX(0);
			downView = null;
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(event.getX() - downX) > listView.getWidth() / 2)
				callback.onDismiss(listView, new int[] { downPosition });
			return true;
		}
		return false;
	}
}
