package app.loader;

import com.l9i.App;

/**
 * Shuts down the HTTP connection manager, if one exists, before ending the process.
 */
final class DelayedKillTask implements Runnable
{
    private ExitDialogListener listener;

    DelayedKillTask(ExitDialogListener arg) { this.listener = arg; }

    @Override
    public final void run()
    {
        if (App.connectionManager != null) App.connectionManager.shutdown();
        AppUtils.killApp();
    }
}
