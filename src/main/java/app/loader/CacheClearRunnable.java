/*
 * Runnable that empties both image caches of a thumbnail loader: its own LRU cache and the static
 * soft cache.
 */
package app.loader;

import com.l9i.wpdl.ThumbActivity;

public final class CacheClearRunnable implements Runnable
{
    private ThumbActivity.ImageLoader owner;

    public CacheClearRunnable(ThumbActivity.ImageLoader loader) { this.owner = loader; }

    @Override
    public final void run()
    {
        owner.lruCache.clear();
        // softCache is static, so this clears it for every loader.
        ThumbActivity.ImageLoader.softCache.clear();
    }
}
