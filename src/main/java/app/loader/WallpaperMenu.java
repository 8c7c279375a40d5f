package app.loader;

/**
 * The viewer's menu holder. The viewer only creates it; it offers no entries of its own.
 */
final class WallpaperMenu
{
    private WallpaperActivity activity;

    /**
     * Only keeps the viewer. Creating it has no other effect.
     */
    WallpaperMenu(final WallpaperActivity activity)
    {
        this.activity = activity;
    }
}
