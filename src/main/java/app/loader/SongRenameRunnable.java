package app.loader;

/**
 * Writes the edited tags for one song; run() holds no state between calls, so each edit builds a
 * fresh instance.
 */
final class SongRenameRunnable implements Runnable {
    @Override
    public final void run() {
        SongListActivity activity = owner.activity;
        
        // The file comes from paths indexed by the owner activity's genreIndex at run time, not
        // when this runnable was built.
        AppUtils.writeTags(title, artist, album, playlistName, paths[owner.activity.genreIndex]);
    }

    SongRenameRunnable(EditTagSaveListener owner, String title, String artist, String album, String playlistName, String[] paths) {
        this.owner = owner;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.playlistName = playlistName;
        this.paths = paths;
    }

    private EditTagSaveListener owner;

    private final String title;

    private final String artist;

    private final String album;

    private final String playlistName;

    private final String[] paths;
}
