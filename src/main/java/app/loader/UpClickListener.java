/*
 * Moves the browser to the parent of its current directory, or closes the screen when that parent
 * is the root "/".
 */
package app.loader;

import android.view.View;

import java.io.File;

final class UpClickListener implements View.OnClickListener {
    private BrowseActivity browser;

    UpClickListener(BrowseActivity browser) {
        this.browser = browser;
    }
    @Override
    public final void onClick(View v) {
        File aParent = browser.currentDirectory.getParentFile();
        if (aParent.getAbsolutePath().equals("/")) {
            browser.finish();
        } else {
            browser.navigateTo(aParent);
        }
    }
}
