/*
 * Lists one directory of external storage and lets the user move through it. onCreate binds the
 * shared fileItems list to the row layout through a SimpleAdapter and sets the click listeners.
 * onResume and navigateTo set currentDirectory and post a FileListLoader, which refills fileItems
 * and notifies the adapter. The static helpers format the date and size columns for that loader.
 */
package app.loader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.l9i.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BrowseActivity extends Activity {
    private ListView fileList;
    ArrayList fileItems = new ArrayList();
    SimpleAdapter adapter;
    /**
     * Starts at the external storage root; the helper classes read and change this field directly.
     */
    File currentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.browse_sdcard);
        setTitle("Music - Import");
        fileList = (ListView) findViewById(R.id.lv_file);
        fileList.setItemsCanFocus(false);
        fileList.setFastScrollEnabled(true);
        // The four keys map in order to the four views of file_row and must match the keys
        // FileListLoader puts in each row map.
        adapter = new SimpleAdapter(this, fileItems, R.layout.file_row,
                                    new String[] {"key_file_icon", "key_file_name", "key_file_size", "key_file_last_modified"},
        new int[] {R.id.file_icon, R.id.file_name, R.id.file_size, R.id.file_last_modified});
        adapter.setViewBinder(new DrawableViewBinder(this));
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new FileItemClickListener(this));
        findViewById(R.id.btn_import).setOnClickListener(new ImportClickListener(this));
        findViewById(R.id.btn_back).setOnClickListener(new UpClickListener(this));
        Toast.makeText(this, R.string.toast_import_prompt, Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (currentDirectory.isDirectory()) {
            this.navigateTo(currentDirectory);
        }
    }

    final void navigateTo(File dir) {
        if (dir.isDirectory()) {
            this.currentDirectory = dir;
            // Only a directory is accepted; the listing is rebuilt later on this thread by the
            // posted loader, not inside this call.
            new Handler().post(new FileListLoader(this));
        }
    }

    static String formatDate(long time) {
        return new SimpleDateFormat("MM/dd/yy HH:mm").format(new Date(time));
    }

    static Double roundToTwoDecimals(double d) {
        final double two = Math.pow(10, 2);
        // Rounds half up, e.g. 1.4567 gives floor(145.67 + 0.5) / 100 = 1.46.
        return Math.floor(d * two + 0.5) / two;
    }
}
