/*
 * Rebuilds the BrowseActivity list for its currentDirectory as one map per entry with icon, name,
 * size text and date, then sorts it with FileNameComparator. It runs on the main thread from the
 * Handler post in navigateTo, so the adapter is notified directly after each change. The map keys
 * must match those bound in onCreate.
 */
package app.loader;

import com.l9i.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

final class FileListLoader implements Runnable {
    final BrowseActivity browser;
    FileListLoader(BrowseActivity browser ) {
        this.browser = browser;
    }
    @Override
    public final void run() {
        // Clearing first means that when listFiles returns null the list shows empty rather than
        // stale.
        browser.fileItems.clear();
        browser.adapter.notifyDataSetChanged();
        File[] fileList;
        String strFileName = "";
        String strFileSize = "";
        String strLastModified = "";
        File currentDirListing = browser.currentDirectory;
        fileList = currentDirListing.listFiles();
        // add files to the arraylist
        if (fileList != null) {
            for (File currentFile: fileList) {
                int icon;
                strFileName = currentFile.getName();
                if (currentFile.isDirectory()) {
                    icon = R.drawable.file_folder;
                    // Counts entries only when the folder is readable and can be listed. Otherwise
                    // the size shows as "unknown".
                    File[] items = currentFile.canRead() ? currentFile.listFiles() : null;
                    strFileSize = items != null ? items.length + " items" : "unknown";
                } else {
                    long size = currentFile.length();
                    // Binary units: 1536 bytes gives 1.5 and shows "1.5K", 3145728 shows "3.0M",
                    // and anything under 1024 shows bytes, as "512B".
                    if (size >= 1024 * 1024) {
                        strFileSize = BrowseActivity.roundToTwoDecimals(size / 1048576D) + "M";
                    } else if (size < 1024 * 1024 && size >= 1024) {
                        strFileSize = BrowseActivity.roundToTwoDecimals(size / 1024D) + "K";
                    } else {
                        strFileSize = size + "B";
                    }
                    String nm = strFileName.toLowerCase();
                    // Only names ending in .mp3 or .m4a, in any case, get the audio icon.
                    icon = (nm.endsWith(".mp3") || nm.endsWith(".m4a")) ? R.drawable.file_audio : R.drawable.file_text;
                }
                strLastModified = BrowseActivity.formatDate(currentFile.lastModified());
                HashMap map = new HashMap();
                map.put("key_file_icon", icon);
                map.put("key_file_name", strFileName);
                map.put("key_file_size", strFileSize);
                map.put("key_file_last_modified", strLastModified);
                browser.fileItems.add(map);
                browser.adapter.notifyDataSetChanged();
            }
        }
        Collections.sort(browser.fileItems, new FileNameComparator(this));
        browser.adapter.notifyDataSetChanged();
    }
}
