package app.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the crop screen: keeps the listeners of its running background jobs and tells them when
 * the screen is destroyed, stopped or started again.
 */
public abstract class MonitoredActivity extends Activity
{
    /**
     * Background jobs add their listeners here; each callback below walks a copy, since a listener
     * may leave while being notified.
     */
    public final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A copy is walked because a listener's exit() removes it from the list.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners))
        {
            listener.exit();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Copied as in onDestroy, so a listener may leave the list from inside hideProgress or
        // showProgress.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners))
        {
            listener.hideProgress();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners))
        {
            listener.showProgress();
        }
    }

    /**
     * Every hook does nothing by default, so a job overrides only the ones it needs.
     */
    public static abstract class LifecycleListener
    {
        public void exit()
        {
        }

        public void hideProgress()
        {
        }

        public void showProgress()
        {
        }
    }
}
