/*
 * Saves the chosen sort option under sort_by and reloads the song list; the stored value equals
 * the tapped index, 0 to 3.
 */
package app.loader;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.l9i.App;

final class SortOptionListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SharedPreferences.Editor pref = preferences.edit();
        if (which == 0) {
            pref.putInt("sort_by", 0);
            // commit writes the preference synchronously, so the value is saved before loadSongs
            // runs.
            pref.commit();
            activity.loadSongs();
        }
        if (which == 1) {
            pref.putInt("sort_by", 1);
            pref.commit();
            activity.loadSongs();
        }
        if (which == 2) {
            pref.putInt("sort_by", 2);
            pref.commit();
            activity.loadSongs();
        }
        if (which == 3) {
            pref.putInt("sort_by", 3);
            pref.commit();
            activity.loadSongs();
        }
        // This runs for any index, including one outside 0 to 3 that changes no preference and
        // does not reload.
        activity.adapter.notifyDataSetChanged();
    }

    SortOptionListener(SongListActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    private final SharedPreferences preferences;

    private SongListActivity activity;
}
