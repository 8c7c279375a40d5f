package app.loader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Hands the thumbnails' touches to the shared swipe detector. Only a handled fling is consumed, so
 * clicks and long clicks still reach the thumbnail.
 */
public final class SwipeTouchListener implements View.OnTouchListener
{
    private ThumbActivity activity;
    /**
     * One detector serves every thumbnail, so it sees their touch streams in turn.
     */
    private GestureDetector detector;

    public SwipeTouchListener(ThumbActivity activity, GestureDetector detector)
    {
        this.activity = activity;
        this.detector = detector;
    }

    /**
     * Every event, downs included, goes through the detector, so a fling can be recognised. True
     * comes back only when it handled one.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) { return detector.onTouchEvent(event); }
}
