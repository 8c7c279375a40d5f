/*
 * Click handler that builds a new StatsTask on each click, stores it weakly in activity.statsTask
 * and executes it.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

import java.lang.ref.WeakReference;

/**
 * Starts a StatsTask, held only through a weak reference.
 */
public final class ShowStatsListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ShowStatsListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // StatsTask is an inner class of ThumbActivity, so it is created through activity.new.
        activity.statsTask = new WeakReference<>(activity.new StatsTask());
        activity.statsTask.get().execute(new Void[0]);
    }
}
