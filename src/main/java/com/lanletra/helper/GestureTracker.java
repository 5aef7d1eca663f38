/*
 * Feeds the owner's touch events to a GestureDetector that has this object as its listener. Each
 * fling that passes the thresholds becomes one direction number for the GestureListener. Nothing
 * is detected unless the owner passes events through onTouchEvent.
 */
package com.lanletra.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

// Reports a fling's direction: 1 down, 2 up, 3 left, 4 right; taps and short moves report nothing
public class GestureTracker extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Both thresholds are in raw pixels and pixels per second, so on a denser screen the same
	 * swipe must cover more physical distance.
	 */
	private static final int MIN_DISTANCE = 120;
	private static final int MIN_VELOCITY = 200;

	public interface GestureListener {
		void onTabNavigate(int direction);
	}

	private final GestureDetector detector;
	private final GestureListener listener;

	public GestureTracker(Context context, GestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		// The start event can arrive as null, and such a fling is ignored.
		if (start == null) {
			return false;
		}
		float dx = end.getX() - start.getX();
		float dy = end.getY() - start.getY();
		int direction = 0;
		// The larger axis decides; e.g. dx -150 and dy 40 with velocityX -500 is a left fling (3),
		// and a tie goes to the vertical branch.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
				direction = dx < 0 ? 3 : 4;
			}
		} else if (Math.abs(dy) > MIN_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
			direction = dy > 0 ? 1 : 2;
		}
		if (direction != 0) {
			listener.onTabNavigate(direction);
		}
		return direction != 0;
	}
}
