package app.loader;

import com.l9i.App;

/**
 * Shuts down the HTTP client, if one exists, before ending the process.
 */
final class DelayedKillTask implements Runnable
{
    private ExitDialogListener listener;

    DelayedKillTask(ExitDialogListener arg) { this.listener = arg; }

    @Override
    public final void run()
    {
        if (App.client != null) App.client.shutdown();
        AppUtils2.killApp();
    }
}
