/*
 * Lists the songs of one library group (all songs, or one artist, album, genre, folder or playlist
 * named by the intent's row title), sorted by a stored sort choice. It also hosts the numbered
 * dialogs that the song listeners open. A row tap stores the song's fields here and shows dialog
 * 46, and the chosen option leads to other dialogs by id, which read filePath, songName and the
 * other tag fields set by that tap. loadSongs builds a new cursor and adapter on each resume and
 * after a sort change, closing the previous cursor unless it is App.playQueue. The sort choice
 * lives in a private preferences file whose name buildPrefsName builds from a byte table.
 */
package app.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;

import java.io.File;

public class SongListActivity extends Activity {
  /**
   * Byte table that buildPrefsName steps through to build the preferences file name.
   */
  private static final byte[] decrypt =
      {5, -10, 4, 16, -17, 11, 9, 2};

  /**
   * Read from the intent in loadSongs. It picks the query and the title prefix, and it decides
   * which option list dialog 46 shows.
   */
  private int categoryCode;
  private ListView songList;
  /**
   * Created with the activity on its thread's looper, so the TagWriteRunnable posted by
   * EditTagSaveListener runs on that thread.
   */
  final Handler handler = new Handler();
  String listTitle;
  /**
   * Group name from the intent, bound as the query parameter for codes 41 to 45 and shown in the
   * title.
   */
  String rowTitle;
  /**
   * Path of the last tapped song, set by SongItemClickListener. Dialogs 51 and 52, shareSong and
   * EditTagSaveListener use it, and the edit listener matches database rows by it.
   */
  String filePath;
  String songName;
  String artistName;
  String albumName;
  String genre;
  /**
   * Index into the genres array that EditTagSaveListener saves as the song's genre.
   */
  int genreIndex;
  SimpleCursorAdapter adapter;
  private AppUtils songTagHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.song);
    this.songTagHelper = new AppUtils(this);
    this.songList = (ListView) findViewById(R.id.lv_song);
    this.songList.setOnItemClickListener(new SongItemClickListener(this));
    Toast.makeText(this, "Tips: Tap the song to show options", Toast.LENGTH_SHORT).show();
    findViewById(R.id.btn_sort).setOnClickListener(new SortButtonListener(this));
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onResume() {
    super.onResume();
    // Reloading on every resume rebuilds the list from the current database rows.
    loadSongs();
  }

  // SortOptionListener runs this again, so a new sort order keeps the list's group.
  final void loadSongs() {
    Cursor cursor = null;
    Cursor oldCursor = this.adapter == null ? null : this.adapter.getCursor();
    // The preferences file name comes from buildPrefsName(0, 0). Dialog 54 uses the same call, so
    // both read and write one "sort_by" value, in a file private to the app.
    SharedPreferences settings = getSharedPreferences(buildPrefsName(0, 0), MODE_PRIVATE);
    // sort_by is 1 for artist, 2 for album, 3 for modifytime, and anything else for song name. 0
    // is used when nothing is stored yet.
    int sortOrder = settings.getInt("sort_by", 0);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // A missing code falls back to 40, the all-songs list.
      this.categoryCode = bundle.getInt("bundle_category_code", 40);
      this.rowTitle = bundle.getString("bundle_row_title");
      if (this.categoryCode == 40) {
        // For all songs, ordering is left to querySongs, which receives the raw sort value.
        cursor = App.database.songs.querySongs(sortOrder);
        this.listTitle = "All Songs";
      }
      if (this.categoryCode == 41) {
        if (sortOrder == 1) {
          // Every branch selects the same columns so one adapter layout fits all. rowTitle is a
          // bound parameter, so names containing quotes need no escaping.
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ?  ORDER BY artistname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 2) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ?  ORDER BY albumname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 3) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ?  ORDER BY modifytime DESC",
                  new String[] {this.rowTitle});
        } else {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE artistname = ?  ORDER BY songname",
                  new String[] {this.rowTitle});
        }
        this.listTitle = "Artists -> " + this.rowTitle;
      }
      if (this.categoryCode == 42) {
        if (sortOrder == 1) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ?  ORDER BY artistname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 2) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ?  ORDER BY albumname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 3) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ?  ORDER BY modifytime DESC",
                  new String[] {this.rowTitle});
        } else {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE albumname = ?  ORDER BY songname",
                  new String[] {this.rowTitle});
        }
        this.listTitle = "Albums -> " + this.rowTitle;
      }
      if (this.categoryCode == 43) {
        if (sortOrder == 1) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ?  ORDER BY artistname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 2) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ?  ORDER BY albumname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 3) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ?  ORDER BY modifytime DESC",
                  new String[] {this.rowTitle});
        } else {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE genre = ?  ORDER BY songname",
                  new String[] {this.rowTitle});
        }
        this.listTitle = "Genres -> " + this.rowTitle;
      }
      if (this.categoryCode == 44) {
        if (sortOrder == 1) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ?  ORDER BY artistname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 2) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ?  ORDER BY albumname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 3) {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ?  ORDER BY modifytime DESC",
                  new String[] {this.rowTitle});
        } else {
          cursor =
              App.database.songs.db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs WHERE folder = ?  ORDER BY songname",
                  new String[] {this.rowTitle});
        }
        this.listTitle = "Folders -> " + this.rowTitle;
      }
      if (this.categoryCode == 45) {
        if (sortOrder == 1) {
          // Playlist songs come from joining songs with songs_playlists on filepath, so a song
          // appears once for each playlist row pointing at it.
          cursor =
              App.database.songs.db.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length  FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ?  ORDER BY s.artistname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 2) {
          cursor =
              App.database.songs.db.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length  FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ?  ORDER BY s.albumname",
                  new String[] {this.rowTitle});
        } else if (sortOrder == 3) {
          cursor =
              App.database.songs.db.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length  FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ?  ORDER BY s.modifytime",
                  new String[] {this.rowTitle});
        } else {
          cursor =
              App.database.songs.db.rawQuery("SELECT s._id, s.filepath, s.songname, s.artistname, s.albumname, s.genre, s.length  FROM songs s, songs_playlists sp WHERE s.filepath = sp.filepath AND sp.playlistname = ?  ORDER BY s.songname",
                  new String[] {this.rowTitle});
        }
        this.listTitle = "Playlists -> " + this.rowTitle;
      }
      // The from-columns must be among the selected names, and the selected _id is what
      // SimpleCursorAdapter needs to accept the cursor.
      this.adapter =
          new SimpleCursorAdapter(this, R.layout.song_row, cursor, new String[] {
              "songname", "artistname", "albumname", "length"},
              new int[] {R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name, R.id.tv_length});
      this.songList.setAdapter(this.adapter);
      // The previous cursor is closed, unless the player still plays from it.
      if (oldCursor != null && oldCursor != App.playQueue) {
        oldCursor.close();
      }
      setTitle("Music - Library: " + this.listTitle);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    View addDialogView;
    switch (id) {
      case 46:
        boolean isPlaylist = false;
        // Playlist lists get their own option array, and SongOptionsListener is told which array
        // is shown.
        if (this.categoryCode == 45) {
          isPlaylist = true;
        }
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_song_option_title)
            .setItems(
                isPlaylist ? R.array.playlist_song_option_array
                    : R.array.other_song_option_array,
                new SongOptionsListener(this, isPlaylist))
            .create();
      case 47:
        // The same cursor backs the choice list and is handed to AddToPlaylistListener. The -1
        // leaves no item checked at first.
        Cursor cursor =
            App.database.playlists.db.rawQuery("SELECT _id, playlistname, COUNT(*)  AS count FROM songs_playlists GROUP BY playlistname ORDER BY playlistname",
                null);
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_add_to_playlist_title)
            .setSingleChoiceItems(cursor, -1, "playlistname", new AddToPlaylistListener(this, cursor))
            .setNegativeButton(R.string.dialog_add_to_playlist_btn_new_playlist,
                new NewPlaylistButtonListener(this))
            .create();
      case 48:
        LayoutInflater factory = LayoutInflater.from(this);
        addDialogView = factory.inflate(R.layout.new_playlist, null);
        Button saveButton = (Button) addDialogView.findViewById(R.id.btn_new_playlist_save);
        // NewPlaylistSaveListener gets the whole view so it can read the name field itself.
        saveButton.setOnClickListener(new NewPlaylistSaveListener(this, addDialogView));
        Button cancelButton = (Button) addDialogView.findViewById(R.id.btn_new_playlist_cancel);
        cancelButton.setOnClickListener(new NewPlaylistCancelListener(this));
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_new_playlist_title).setView(addDialogView)
            .create();
      case 49:
        LayoutInflater factory2 = LayoutInflater.from(this);
        addDialogView = factory2.inflate(R.layout.edit_tag, null);
        EditText songNameEt = (EditText) addDialogView.findViewById(R.id.et_song_name);
        EditText artistNameEt = (EditText) addDialogView.findViewById(R.id.et_artist_name);
        EditText albumNameEt = (EditText) addDialogView.findViewById(R.id.et_album_name);
        Spinner genreSpinner = (Spinner) addDialogView.findViewById(R.id.sp_genre);
        // The fields start from the tapped song's tags, which SongItemClickListener stored.
        songNameEt.setText(this.songName);
        artistNameEt.setText(this.artistName);
        albumNameEt.setText(this.albumName);
        ArrayAdapter<CharSequence> adapter =
            ArrayAdapter.createFromResource(this, R.array.genres_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner.setAdapter(adapter);
        genreSpinner.setOnItemSelectedListener(new GenreSpinnerListener(this));
        final String[] gArr = getResources().getStringArray(R.array.genres_array);
        // Preselects the song's current genre. If genre is null or not in the array, the spinner
        // keeps its first item.
        for (int i = 0; i < gArr.length; i++) {
          if (this.genre != null && this.genre.equals(gArr[i])) {
            genreSpinner.setSelection(i, true);
            break;
          }
        }
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_edit_tag_title).setView(addDialogView)
            .setPositiveButton(R.string.dialog_btn_save,
                new EditTagSaveListener(this, songNameEt, artistNameEt, albumNameEt, gArr))
            .setNegativeButton(getString(R.string.dialog_btn_cancel), new EditTagCancelListener(this))
            .create();
      case 51:
        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dialog_confirm_delete_title)
            .setMessage("Are you sure you want to delete the MP3 file " + this.filePath + " from sdcard permanently?")
            .setPositiveButton(R.string.dialog_confirm_delete_btn_delete,
                new DeleteConfirmListener(this))
            .setNegativeButton(R.string.dialog_btn_cancel, new DeleteCancelListener(this)).create();
      case 52:
        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.dialog_song_detail_title)
            .setMessage(AppUtils.describeTrack(this.filePath, this.songName, this.artistName,
                this.albumName, this.genre))
            .setPositiveButton(getString(R.string.dialog_btn_ok), new DetailOkListener(this)).create();
      case 54:
        // Uses the same file name as loadSongs, so the checked item is the current sort.
        // SortOptionListener receives these settings to store the new choice.
        SharedPreferences settings = getSharedPreferences(buildPrefsName(0, 0), MODE_PRIVATE);
        int sortOrder = settings.getInt("sort_by", 0);
        return new AlertDialog.Builder(this).setSingleChoiceItems(R.array.sort_by_array, sortOrder,
            new SortOptionListener(this, settings)).create();
    }
    return super.onCreateDialog(id);
  }

  /**
   * Offers the last tapped song's file to any app that handles ACTION_SEND for audio, passing it
   * as a file Uri built from filePath.
   */
  final void shareSong() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, "");
    intent.putExtra(Intent.EXTRA_SUBJECT, "Song: " + this.songName);
    intent.putExtra(Intent.EXTRA_TEXT, "The attachment is the song's MP3 file.\n\nIt was downloaded by GPod Music.");
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.filePath)));
    intent.setType("audio/*");
    startActivity(Intent.createChooser(intent, "Choose client"));
  }

  // Decodes the name of the shared preferences file
  private static String buildPrefsName(int j, int h) {
    byte[] digest = decrypt;
    int pos = 0;
    // The first byte is h + 112. Each later byte is the next table byte plus the previous value
    // minus 3, so the result depends only on j, h and the table.
    int i = h + 112;
    // Nine bytes: the start value plus one for each table entry read, so eight entries are read
    // starting at index j.
    byte[] name = new byte[9];
    if (digest == null) {
      j++;
      i = 9 + 0 - 3;
    }
    do {
      name[pos] = (byte) i;
      pos++;
      if (pos >= 9) {
        // This String(byte[], int) constructor puts each byte in the low 8 bits of a char, with 0
        // as the high byte.
        return new String(name, 0);
      }
      byte b = digest[j];
      j++;
      // The sum is computed in int and narrowed to a byte when stored at the top of the loop, so
      // it wraps to 8 bits.
      i = b + i - 3;
    } while (true);
  }
}
