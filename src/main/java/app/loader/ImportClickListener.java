package app.loader;

import android.view.View;

/**
 * Imports the songs of the folder shown, then opens the player.
 */
final class ImportClickListener implements View.OnClickListener {
    private BrowseActivity browser;

    ImportClickListener(BrowseActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View v) {
        new SongImportTask(browser, browser.currentDirectory.getAbsolutePath(), true).execute();
    }
}
