package app.loader;

/**
 * Paging state for one tab: page starts at 0, loading and exhausted start false.
 */
public final class PagedTab extends Tab {
    public int page = 0;
    public boolean loading = false;
    /**
     * Protected, so only this package and subclasses can mark the tab as exhausted.
     */
    protected boolean exhausted = false;

}
