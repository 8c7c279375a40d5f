/*
 * The four AsyncTask callbacks share progressDialog. onPreExecute creates and shows it on the UI
 * thread, and doInBackground sets its maximum and publishes a path and a 1-based count for each
 * file. onProgressUpdate displays them, and onPostExecute dismisses the dialog, shows a toast, and
 * opens PlayerActivity when openPlayerAfter is set. Only the folder's direct entries that
 * NameFilter accepts are visited, and subfolders are not searched.
 */
package app.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.l9i.App;

import java.io.File;
import java.util.ArrayList;

/**
 * Imports audio files from one folder into the library (App.database.songs) in the background, with a non-cancelable
 * progress dialog shown while it runs.
 */
public final class SongImportTask extends AsyncTask {
	private Activity activity;
	private String folderPath;
	private ProgressDialog progressDialog;
	private boolean openPlayerAfter;
	private AppUtils tagReader;
	private static final byte[] encodedText = {27,(byte)-8,(byte)-5,17,(byte)-15,(byte)-70,86,(byte)-23,7,10,(byte)-85,86,(byte)-16,0,2,(byte)-8,(byte)-70,72,3,2,(byte)-2,2,1,(byte)-12,4,(byte)-8,(byte)-72,82,(byte)-5,(byte)-2,(byte)-8,11,(byte)-84,69,11,(byte)-4,(byte)-3,(byte)-78};
	
	@Override
	protected final Object doInBackground(Object... params) {
		File folder = new File(folderPath);
		ArrayList songFiles = filterFiles(folder, new NameFilter(this));
		int songCount = songFiles.size();		
		progressDialog.setMax(songCount);
		for (int i = 0; i < songCount; i++) {
			// Files shorter than 1024 * 100 = 102400 bytes are skipped below, so a 102399-byte
			// file is left out and a 102400-byte file is imported.
			File songFile = (File) songFiles.get(i);
			// The path is kept as the file system spells it, so the library finds the file again.
			String filePath = songFile.getAbsolutePath();
			
			// Progress is published before the skip checks, so skipped files still move the bar.
			// Because the count is 1-based, the last file brings it to the maximum.
			publishProgress(new String[] { filePath, String.valueOf(i + 1) });
			
			/* Skip files under 100 KB and files that are already in the library */
			
			if (songFile.length() < 1024 * 100L || App.database.songs.contains(filePath))
				continue;
			
			// When readMetadata returns null, the file is left out of the library without any
			// message.
			String[] tags = tagReader.readMetadata(songFile);
			if (tags != null)
				App.database.songs.addSong(filePath, tags[0], tags[1], tags[2], tags[3], tags[4], tags[5], songFile.lastModified());
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// Any exception from dismissing the dialog, showing the toast or starting the player is
		// swallowed here.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			Toast.makeText(activity, "Import complete!", Toast.LENGTH_SHORT).show();
			
			if (openPlayerAfter) {
				Intent intent = new Intent();
				intent.setClass(activity, PlayerActivity.class);
				activity.startActivity(intent);
			}
		} catch (Exception e) { }
	}
	
	@Override
	protected final void onProgressUpdate(Object... params) {
		String[] p = (String[]) params;
		progressDialog.setMessage("Importing song:" + '\n' + '\n' + p[0]);
		// p[1] is the 1-based count sent by doInBackground, parsed back to an int.
		progressDialog.setProgress(Integer.parseInt(p[1]));
	}
	
	public SongImportTask(Activity activity, String folderPath, boolean openPlayerAfter) {
		this.activity = activity;
		this.folderPath = folderPath;
		this.openPlayerAfter = openPlayerAfter;
		// The AppUtils instance uses the activity as its context and reads the tags of every file
		// during the import.
		this.tagReader = new AppUtils(activity);
	}
	
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Import");
		// The message is a 39-character prefix built by decodeText, followed by the folder path.
		progressDialog.setMessage(decodeText(0, 0) + folderPath);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Returns the folder's direct entries whose names the filter accepts, in listFiles order. For
	 * a missing or unreadable folder, listFiles returns null, the list stays empty, and the import
	 * then adds nothing.
	 */
	private static ArrayList filterFiles(File folder, NameFilter filter){
		ArrayList list = new ArrayList();
		File[] files = folder.listFiles();
		File file = null;
		if (files != null){
			for (int i = 0, length = files.length; i < length; i++){
				file = files[i];
				if (filter.accept(folder, file.getName())){
					list.add(file);
				}
			}
		}
		return list;
	}
	
	/**
	 * Builds 39 bytes, starting with initval + 80. Each following byte is the previous one plus
	 * encodedText[seed] + 1, with seed advancing one index per byte, so seed + 37 must stay within
	 * the table.
	 */
	private final static String decodeText(int seed, int initval)
	{
	    int cint = initval + 80; int index=0; byte[] text = new byte[39];
	    if (encodedText == null) { seed++; cint = 39 + 0 + 1; }
	    while (true) {
	        text[index] = (byte)cint;
	        if (++index >= 39) return new String(text,0 );
	        cint = cint + encodedText[seed] + 1; seed++;
	    }
	}
}
