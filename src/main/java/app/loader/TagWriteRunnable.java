package app.loader;

/**
 * Writes the edited tags for one song; run() holds no state between calls, so each edit builds a
 * fresh instance.
 */
final class TagWriteRunnable implements Runnable {
    @Override
    public final void run() {
        
        // The genre is picked out of genres by the owner activity's genreIndex at run time, not
        // when this runnable was built.
        AppUtils.writeTags(path, title, artist, album, genres[owner.activity.genreIndex]);
    }

    /**
     * Every genreIndex the activity can reach must index into genres, or run() throws
     * ArrayIndexOutOfBoundsException.
     */
    TagWriteRunnable(EditTagSaveListener owner, String path, String title, String artist, String album, String[] genres) {
        this.owner = owner;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genres = genres;
    }

    private EditTagSaveListener owner;

    private final String path;

    private final String title;

    private final String artist;

    private final String album;

    private final String[] genres;
}
