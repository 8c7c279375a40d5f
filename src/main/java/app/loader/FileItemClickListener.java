package app.loader;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

/**
 * A tapped folder opens; navigateTo leaves files alone.
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener {
    private BrowseActivity browser;

    FileItemClickListener(BrowseActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap map = (HashMap) browser.fileItems.get(position);
        browser.navigateTo(new File(browser.currentDirectory, map.get("key_file_name").toString()));
    }
}
