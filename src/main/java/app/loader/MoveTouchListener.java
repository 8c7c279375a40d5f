/*
 * Touch listener that consumes move events so the view never sees drags, while every other action
 * passes on to the view's own handling.
 */
package app.loader;

import android.view.MotionEvent;
import android.view.View;

public final class MoveTouchListener implements View.OnTouchListener {
	private ClickTracker tracker;
	public MoveTouchListener(ClickTracker tracker) { super(); this.tracker = tracker; }
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Consume move events only
		return event.getAction()==MotionEvent.ACTION_MOVE;
	}
}
