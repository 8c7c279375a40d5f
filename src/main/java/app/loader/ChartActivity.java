/*
 * Shows a fixed list of twelve chart names and opens a second chart screen for the tapped one.
 * onCreate binds a SimpleAdapter to the shared chartItems list first and then fills that list one
 * row map at a time. ChartItemClickListener later reads the same list by position, so the order in
 * which rows are added decides the position each chart name gets.
 */
package app.loader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.l9i.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outer_chart);
        setTitle("Music - " + "Chart");
        listView = (ListView)findViewById(R.id.lv_chart);
        // The adapter keeps a reference to chartItems, not a snapshot, so rows added later appear
        // once notifyDataSetChanged is called; each map's key_row_title value fills the row_title
        // view.
        chartAdapter = new SimpleAdapter(this, chartItems, R.layout.library_row, new String[] {
                "key_row_title"
        }, new int[] {
            R.id.row_title
        });
        // The click handler is attached before any rows exist; it only reads chartItems when a row
        // is tapped.
        listView.setAdapter(chartAdapter);
        listView.setOnItemClickListener(new ChartItemClickListener(this));
        // Insertion order fixes the positions: Hongkong RTHK Chart is 0 and South Korean Music
        // (Latest) is 11, and that position is what the click listener forwards.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_row_title", "Hongkong RTHK Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "Taiwan Hito Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "USA Billboard Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "UK Singles Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "iTunes Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "Channel[V] Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "Japan Public Trust Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "South Korean M-net Chart");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "Chinese Music (Latest)");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "English Music (Latest)");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "Japanese Music (Latest)");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
        
        map = new HashMap<String, Object>();
        map.put("key_row_title", "South Korean Music (Latest)");
        chartItems.add(map);
        chartAdapter.notifyDataSetChanged();
    }

    private ListView listView;

    /**
     * Package-visible so ChartItemClickListener can read titles by position; each map holds a
     * single key_row_title entry.
     */
    final ArrayList<HashMap<String, Object>> chartItems = new ArrayList<HashMap<String, Object>>();

    private SimpleAdapter chartAdapter;
}
