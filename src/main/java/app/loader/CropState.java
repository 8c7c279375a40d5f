package app.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the crop screen: keeps the handlers of its running background jobs and tells them when
 * the screen is destroyed, stopped or started again.
 */
public abstract class CropState extends Activity
{
    public final List<ExitHandler> exitHandlers = new ArrayList<ExitHandler>();
    /** The same list; a finished job removes itself through this name. */
    public final List<ExitHandler> activeTasks = exitHandlers;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A copy is walked because a handler's exit() removes it from the list.
        for (ExitHandler handler : new ArrayList<ExitHandler>(exitHandlers))
        {
            handler.exit();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (ExitHandler handler : new ArrayList<ExitHandler>(exitHandlers))
        {
            handler.hideProgress();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (ExitHandler handler : new ArrayList<ExitHandler>(exitHandlers))
        {
            handler.showProgress();
        }
    }

    public static abstract class ExitHandler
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
