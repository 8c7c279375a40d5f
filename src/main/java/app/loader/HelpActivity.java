package app.loader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.l9i.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The library's menu: all songs, the five groupings, and the Import button. A row's position
 * picks the list that MainMenuItemClickListener opens.
 */
public class HelpActivity extends Activity {
    ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_menu);
        setTitle(R.string.library_title);
        String[] titles = { "All Songs", "Artists", "Albums", "Genres", "Folders", "Playlists" };
        for (String title : titles) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key_row_title", title);
            menuItems.add(map);
        }
        ListView listView = (ListView) findViewById(R.id.lv_library);
        listView.setAdapter(new SimpleAdapter(this, menuItems, R.layout.library_row,
                new String[] { "key_row_title" }, new int[] { R.id.row_title }));
        listView.setOnItemClickListener(new MainMenuItemClickListener(this));
        findViewById(R.id.btn_library_import).setOnClickListener(new MainMenuImportListener(this));
    }
}
