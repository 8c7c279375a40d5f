/*
 * Each tap saves the button's checked state under "show_animes" in the given preferences and then
 * hands the activity to SexyToggleListener.reload.
 */
package app.loader;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import com.l9i.wpdl.ThumbActivity;

/**
 * Stores the toggle's new state as "show_animes", which Server A's addresses use, and reloads the
 * lists.
 */
public final class AnimeToggleListener implements View.OnClickListener
{
    private ThumbActivity activity;
    private SharedPreferences preferences;
    private boolean current;

    public AnimeToggleListener(ThumbActivity activity, SharedPreferences preferences, boolean current)
    {
        this.activity = activity;
        this.preferences = preferences;
        this.current = current;
    }

    @Override
    public final void onClick(View view)
    {
        // Reads the state the tap has already switched to.
        current = ((ToggleButton) view).isChecked();
        // commit writes synchronously, so the value is stored before the reload starts.
        preferences.edit().putBoolean("show_animes", current).commit();
        SexyToggleListener.reload(activity);
    }
}
