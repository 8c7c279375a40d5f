/*
 * Orders file rows with folders before files, each group by name ignoring case, by prefixing "D"
 * or "F" before comparing. On every comparison it checks on disk whether the name is a folder in
 * the loader's current directory.
 */
package app.loader;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

final class FileNameComparator implements Comparator {
    private FileListLoader loader;
    FileNameComparator(FileListLoader loader) {
        this.loader = loader;
    }
    @SuppressWarnings("unchecked")
    @Override
    public final int compare(Object a, Object b) {
        HashMap m1 = (HashMap) a;
        HashMap m2 = (HashMap) b;
        String str1 = m1.get("key_file_name").toString();
        String str2 = m2.get("key_file_name").toString();
        if (new File(loader.browser.currentDirectory, str1).isDirectory()) {
            str1 = "D" + str1;
        } else {
            str1 = "F" + str1;
        }
        if (new File(loader.browser.currentDirectory, str2).isDirectory()) {
            str2 = "D" + str2;
        } else {
            str2 = "F" + str2;
        }
        return str1.toLowerCase().compareTo(str2.toLowerCase());
    }
}
