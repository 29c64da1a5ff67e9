package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling into onSwipeLeft or onSwipeRight. Override the one
 * you need; both do nothing here.
 * A view that handles its own clicks or long clicks (an edit box, a title with a long-click menu)
 * still gets every touch; a plain label has its touches taken so that the fling can be seen.
 */
public class dx_OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public dx_OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return !(v.isClickable() || v.isLongClickable());
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if (Math.abs(diffX) > Math.abs(diffY)
					&& Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
			return false;
		}
	}
}
