package app.loader;

import android.graphics.Color;

/**
 * Paging state of the search tab: page starts at 0, loading and exhausted start false.
 */
public final class SearchTab extends Tab {
    public int page = 0;
    public boolean loading = false;
    protected boolean exhausted = false;
    /** The search tab's keywords, picked colour and whether it searches by colour. */
    public String query;
    /**
     * White until showColor stores a pick; query stays null until the first keyword search.
     */
    public int color = Color.WHITE;
    public boolean colorMode = false;
}
