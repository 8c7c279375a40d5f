/*
 * Shows one wallpaper taken from App.cacheManager's current tab at its current index, and loads
 * its preview bitmap in a background task while a progress dialog is up. Each button's listener
 * stores an action code and calls performPendingAction. That method either works on a file already
 * in the backgrounds directory or starts a download task, and the task runs the same action when
 * it finishes. Horizontal flings move the shared current index and restart this activity for the
 * neighbouring item. On tabs that page, a fling near the end of the list also requests the next
 * page. Tab, index and item lists are shared with the rest of the app: onCreate reads them, and
 * swipes and downloads write them back.
 */
package app.loader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;
import com.l9i.wpdl.MyAsyncTask;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;
import com.l9i.wpdl.crop.CropActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class WallpaperActivity extends Activity
{

    /**
     * Step table read by decodeString: each byte, plus one, is added to a running value to give
     * the next output byte.
     */
    private static final byte[] encodedText = {27, -8, -5, 17, -15, -70, 82, 3, -15, 6, -12, -70, 75, -8, 0, 13, -85, 78, 2, -83, 81, -10, -3, 0, 11, -85, 83, -6, -80, 65, 15, -4, 7, -5, -15, -70, 79, 1, -14, 16, -8, 5, -3, -84, 78, 2, -83, 77, -10, 18, -5, -85, 86, -23, 10, -1, 3, -16, 14, -12, 12, -82, 1, -14, 0, 12, -21, 2, -1, 5, -5};

    private WallpaperMenu menu;

    /**
     * Set by LoadBitmapTask only when loading succeeds; onDestroy recycles it and nulls it so its
     * pixel memory goes with the activity.
     */
    Bitmap     bitmap;
    /**
     * Picked in onCreate from the current tab's list at the current index; if the tab matches none
     * of the seven checked tabs it stays null, and reading its URL then throws into onCreate's
     * catch.
     */
    ListItem   wallpaper;
    /**
     * Each listener sets this just before calling performPendingAction. DownloadWallpaperTask
     * reads it again when the download ends, so a click made during a download changes what that
     * download does.
     */
    int        action = 0; // 0 = set_as_wallpaper; 1 = set_as_contact; 2 = save; 3 = share; 4 = favorite
    /**
     * Each task's onPostExecute clears and nulls its own handle; being weak, the handle does not
     * keep the task alive.
     */
    WeakReference<DownloadWallpaperTask> downloadTaskRef;
    WeakReference<LoadBitmapTask>        loadBitmapTaskRef;
    WeakReference<LoadMoreTask>          loadMoreTaskRef;
    /**
     * Receives every touch from onTouchEvent and reports flings to SwipeListener.
     */
    GestureDetector      gestureDetector;
    WallpaperImageView   imageView;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.wp_flipper);

        imageView = (WallpaperImageView) findViewById(R.id.iv_wallpaper);

        // Each action button gets its own listener, built with this activity so it can set action
        // and call performPendingAction.
        Button button = (Button) findViewById(R.id.btn_set_as_wallpaper);
        button.setOnClickListener(new SetWallpaperClickListener(this));

        button = (Button) findViewById(R.id.btn_set_as_contact);
        button.setOnClickListener(new SetContactClickListener(this));

        button = (Button) findViewById(R.id.btn_save);
        button.setOnClickListener(new SaveClickListener(this));

        button = (Button) findViewById(R.id.btn_share);
        button.setOnClickListener(new ShareClickListener(this));

        button = (Button) findViewById(R.id.btn_favorite);
        button.setOnClickListener(new FavoriteClickListener(this));

        // SwipeListener overrides only onFling, so flings are the only gestures that move between
        // wallpapers.
        gestureDetector = new GestureDetector(new SwipeListener());
        menu = new WallpaperMenu(this);

        // Any failure in choosing the item or starting the load ends in the catch, which shows an
        // error and closes the activity before the preferences are touched. Such failures include
        // an index outside the list, a null item, or a URL whose last '.' is missing or comes
        // before its last '/'.
        try
        {
            // Choose the list of the current tab. The same seven-way dispatch on the tab appears
            // again in downloadInBackground, LoadMoreTask and SwipeListener.
            if (App.cacheManager.currentTab == Tabs.LATEST)
            {
                wallpaper = App.cacheManager.latestTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.POPULAR)
            {
                wallpaper = App.cacheManager.popularTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.RANDOM)
            {
                wallpaper = App.cacheManager.randomTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.CATEGORY)
            {
                wallpaper = App.cacheManager.categoryTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.SEARCH)
            {
                wallpaper = App.cacheManager.searchTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.FAVORITE)
            {
                wallpaper = App.cacheManager.favoriteTab.items.get(App.cacheManager.currentIndex);
            }
            else if (App.cacheManager.currentTab == Tabs.HISTORY)
            {
                wallpaper = App.cacheManager.historyTab.items.get(App.cacheManager.currentIndex);
            }

            String imageUrl = wallpaper.getImageUrl();
            // The cache path is the thumbs directory plus the URL's last segment without its
            // extension, e.g. ".../img/abc.jpg" gives thumbsDirectory + "abc"; a preview that is not the
            // thumbnail itself gets its own file, so that the cached thumbnail does not stand in for it.
            String imagePath = App.thumbsDirectory + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf(".")) + (imageUrl.equals(wallpaper.thumbUrl) ? "" : "-preview");

            // The two task arguments are the image URL and the cache path; doInBackground reads
            // them as elements 0 and 1.
            loadBitmapTaskRef = new WeakReference(new LoadBitmapTask());
            loadBitmapTaskRef.get().execute(new String[]{imageUrl, imagePath});
        }
        catch (Exception ex)
        {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // decodeString builds both the preferences file name and the first-run message from the
        // byte table. The flag is then stored as false, so the message appears only on the first
        // creation that reaches this point.
        SharedPreferences sharedPreferences = this.getSharedPreferences(decodeString(-53,16, 62), MODE_PRIVATE);
        boolean firstTime = sharedPreferences.getBoolean("is_first_time", true);
        if (firstTime)
        {
            Toast.makeText(this, decodeString(0,-16,0), Toast.LENGTH_LONG).show();
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("is_first_time", false);
            // commit() writes synchronously, so the flag is saved before onCreate returns.
            editor.commit();
        }

        this.setTitle("Wallpaper - Set As ");
    }

    /**
     * Builds 63 + i bytes: the first is j + 96, and each later byte is the previous byte plus
     * encodedText[k + n] plus 1, cast to byte so it wraps. For example, j = 0 gives a first byte
     * of 96. It reads table entries k through k + 61 + i, so that last index must lie inside the
     * table.
     */
    private static String decodeString(int i, int j, int k)
    {
        byte abyte0[] = encodedText;
        int l = 63 + i;
        byte abyte1[] = new byte[l];
        int i1 = 0;
        int j1 = k;

        int k1 = j + 96;
        if(abyte0 == null)
            k1 = l + j1++ + 1;
        do
        {
            abyte1[i1] = (byte)k1;
            // Incrementing before the test ends the loop right after the l-th byte is written, so
            // exactly l - 1 table bytes are read.
            if(++i1 >= l)
                break;
            byte byte0 = abyte0[j1];
            j1++;
            k1 = k1 + byte0 + 1;
        } while(true);
        // The constructor that takes a high byte maps each byte b to the char (b & 0xff) when the
        // high byte is 0.
        return new String(abyte1, 0);
    }

    /**
     * The activity restarts instead of swapping the image: the new instance reads the
     * already-advanced shared index in onCreate, and finish() drops this one.
     * overridePendingTransition comes right after startActivity, as the platform requires, so the
     * right-to-left slide is used.
     */
    final void showNextWallpaper()
    {
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_left, R.anim.slide_right_left);
        finish();
    }

    /**
     * Same restart as showNextWallpaper, with the slide going the other way; the caller has
     * already decremented the index.
     */
    final void showPreviousWallpaper()
    {
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_right, R.anim.slide_left_right);
        finish();
    }

    /**
     * Called when a forward fling went past the end of the list. It steps the shared index back by
     * one so it again points at the item on screen; for example, 20 goes back to 19 with 20 items.
     */
    final void showLastWallpaperMessage()
    {
        Toast.makeText(this, R.string.toast_last_wallpaper, Toast.LENGTH_SHORT).show();
        App.cacheManager.currentIndex--;
    }

    /**
     * Called when a backward fling left the list. An index that fell below zero is put back at 0,
     * for example 0 going to -1 and back to 0; an index past the end is left as is.
     */
    final void showFirstWallpaperMessage()
    {
        if (App.cacheManager.currentIndex < 0)
        {
            App.cacheManager.currentIndex = 0;
        }

        Toast.makeText(this, R.string.toast_first_wallpaper, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller has already set the tab's loading flag and incremented its page; LoadMoreTask
     * clears the flag when it finishes.
     */
    final void loadMoreWallpapers()
    {
        loadMoreTaskRef = new WeakReference(new LoadMoreTask());
        loadMoreTaskRef.get().execute(new String[0]);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The result is whatever the detector reports for the event; onFling itself always returns
        // false.
        if (gestureDetector.onTouchEvent(event))
        {
            return true;
        }
        return false;
    }

    /**
     * Ids 87 and 88 belong to the bitmap load and the download. Both dialogs are indeterminate and
     * cannot be cancelled, so they stay until the task dismisses them. Managed dialogs are built
     * once per id and reused on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 87: // loading the wallpaper
            {
                ProgressDialog loadingWallpaper = new ProgressDialog(this);
                loadingWallpaper.setMessage(getString(R.string.dialog_loading_msg));
                loadingWallpaper.setIndeterminate(true);
                loadingWallpaper.setCancelable(false);
                return loadingWallpaper;
            }
            case 88: // downloading the wallpaper
            {
                ProgressDialog downloadingWallpaper = new ProgressDialog(this);
                downloadingWallpaper.setMessage(getString(R.string.toast_wallpaper_downloading));
                downloadingWallpaper.setIndeterminate(true);
                downloadingWallpaper.setCancelable(false);
                return downloadingWallpaper;
            }
        }
        // Any other id goes to the base class.
        return super.onCreateDialog(id);
    }

    /**
     * Runs the action chosen by the clicked button.
     */
    final void performPendingAction()
    {
        // No action runs unless storage is reported ready, not even favorite; the method just
        // returns.
        if (!AppUtils.isSdCardReady(getApplicationContext()))
        {
            return;
        }

        // Favorite needs no file: it stores the serialized item in the favorites_list preferences
        // under its id, then returns before any download.
        if (action == 4)
        {
            if (wallpaper != null)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("favorites_list", MODE_PRIVATE);
                String wallpaperId = wallpaper.getId();
                // An id already present is not overwritten; the user sees the already-favorite
                // message instead.
                if (!sharedPreferences.contains(wallpaperId))
                {
                    Editor editor = sharedPreferences.edit();
                    editor.putString(wallpaperId, wallpaper.serialize());
                    editor.commit();
                    Toast.makeText(WallpaperActivity.this, R.string.toast_wallpaper_favorite_success, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(WallpaperActivity.this, R.string.toast_wallpaper_already_favorite, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        // If the item has a page URL, a file named id + extension in the backgrounds directory
        // counts as already downloaded and is used directly. A null page URL or a missing file
        // leads to a download.
        if (wallpaper.pageUrl != null)
        {
            File downloadedFile = new File(App.backgroundsDirectory, wallpaper.getId() + wallpaper.getExtension());
            if (downloadedFile.exists())
            {
                if (action == 0)
                {
                    cropForWallpaper(downloadedFile.getAbsolutePath());
                }
                else if (action == 1)
                {
                    cropForContact(downloadedFile.getAbsolutePath());
                }
                else if (action == 2) // save action
                {
                    // The file already exists, so saving only reports that.
                    Toast.makeText(this, R.string.toast_wallpaper_already_saved, Toast.LENGTH_SHORT).show();
                }
                else if (action == 3)
                {
                    shareWallpaper(downloadedFile);
                }
                return;
            }
        }

        // DownloadWallpaperTask resolves the URL, stores the file, and then runs the current
        // action code in its onPostExecute.
        downloadTaskRef = new WeakReference(new DownloadWallpaperTask());
        downloadTaskRef.get().execute(new String[0]);
    }

    /**
     * Passes the file path to CropActivity with the contact flag false; cropForContact differs
     * only in setting that flag to true.
     */
    final void cropForWallpaper(String filePath)
    {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("bundle_file_path", filePath);
        intent.putExtra("BUNDLE_IS_SET_AS_CONTACT", false);
        startActivity(intent);
    }

    final void cropForContact(String filePath)
    {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("bundle_file_path", filePath);
        intent.putExtra("BUNDLE_IS_SET_AS_CONTACT", true);
        startActivity(intent);
    }

    /**
     * Share the wallpaper with other applications.
     */
    final void shareWallpaper(File file)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, "I want to share a cool wallpaper.");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Cool wallpaper from Backgrounds Box");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // createChooser makes the system show the app picker every time, with the given title.
        startActivity(Intent.createChooser(intent, "Share via:"));
    }

    @Override
    protected void onDestroy()
    {
        // Releases the preview bitmap and removes the download dialog so neither outlives the
        // activity.
        super.onDestroy();
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
        removeDialog(88);
    }

    /**
     * Loads the preview bitmap in the background while dialog 87 is shown, then fades it into the
     * image view.
     */
    final class LoadBitmapTask extends MyAsyncTask
    {

        /**
         * Set to the enclosing activity in the constructor; every later step reaches the
         * activity's fields through it.
         */
        private WallpaperActivity activity;

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            activity.showDialog(87);
        }

        @Override
        public final Object doInBackground(final Object... params)
        {
            // Element 0 is the image URL and element 1 the cache path built in onCreate.
            final String[] argsArray = (String[]) params;
            Bitmap bitmap = ThumbActivity.ImageLoader.downloadBitmap(argsArray[0], argsArray[1]);
            return bitmap;
        }

        @Override
        public final void onPostExecute(final Object result)
        {
            final Bitmap bitmap = (Bitmap) result;

            super.onPostExecute(bitmap);

            // With a null result the view keeps its old content, but the dialog is still dismissed
            // below.
            if (bitmap != null)
            {
                activity.bitmap = bitmap;
                Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                activity.imageView.startAnimation(fadeInAnimation);
                activity.imageView.setImageBitmap(activity.bitmap);
            }

            try
            {
                // dismissDialog throws if no dialog with this id was shown for this activity; that
                // exception is ignored so cleanup goes on.
                activity.dismissDialog(87);
            }
            catch (Exception ex)
            {
            }

            // Clearing the handle marks the bitmap load as finished.
            if (activity.loadBitmapTaskRef != null)
            {
                activity.loadBitmapTaskRef.clear();
                activity.loadBitmapTaskRef = null;
            }
        }

        LoadBitmapTask()
        {
            super();
            this.activity = WallpaperActivity.this;
        }
    }

    /**
     * Resolves the item's file URL and downloads it into the backgrounds directory while dialog 88
     * is shown. It then records the item in history and performs the pending action on the file.
     */
    final class DownloadWallpaperTask extends MyAsyncTask
    {

        WallpaperActivity activity;
        /**
         * Set in downloadInBackground once the target path is known. It stays null when the URL
         * does not resolve, and the failure branch checks for that.
         */
        File downloadedFile;

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            activity.showDialog(88);
        }

        @Override
        public final Object doInBackground(final Object... params)
        {
            return downloadInBackground();
        }

        @Override
        public final void onPostExecute(final Object result)
        {
            // downloadInBackground returns false on every failure it catches, including
            // exceptions.
            final Boolean downloadSuccess = (Boolean) result;

            super.onPostExecute(downloadSuccess);
            try
            {
                activity.dismissDialog(88);
            }
            catch (Exception ex)
            {
            }

            if (downloadSuccess)
            {
                // History lives in histories_list and is keyed by id, as favorites are; each id is
                // added only once.
                if (activity.wallpaper != null)
                {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("histories_list", MODE_PRIVATE);
                    String wallpaperId = activity.wallpaper.getId();
                    if (!sharedPreferences.contains(wallpaperId))
                    {
                        Editor editor = sharedPreferences.edit();
                        editor.putString(wallpaperId, activity.wallpaper.serialize());
                        editor.commit();
                    }
                }
                // Posted to this thread's queue, so the media scan runs after onPostExecute
                // returns.
                new Handler().post(new MediaScanRunnable(this));
                // Uses the action code as it is now, not as it was when the download began.
                if (activity.action == 0) // set as wallpaper
                {
                    activity.cropForWallpaper(downloadedFile.getAbsolutePath());
                }
                else if (activity.action == 1) // set as contact
                {
                    activity.cropForContact(downloadedFile.getAbsolutePath());
                }
                else if (activity.action == 2) // save action
                {
                    Toast.makeText(activity, "Successfully saved the wallpaper on your SD card:" + App.backgroundsDirectory, Toast.LENGTH_LONG).show();
                }
                else if (activity.action == 3)
                {
                    activity.shareWallpaper(downloadedFile);
                }
            }
            else
            {
                // A leftover file would later pass performPendingAction's exists() check as
                // already downloaded, so it is deleted after a failure.
                if (downloadedFile != null && downloadedFile.exists())
                {
                    downloadedFile.delete();
                }
                Toast.makeText(activity, "Failed to download the wallpaper, try it again later!", Toast.LENGTH_SHORT).show();
            }

            if (activity.downloadTaskRef != null)
            {
                activity.downloadTaskRef.clear();
                activity.downloadTaskRef = null;
            }
        }

        /**
         * Runs on the worker thread. resolveUrl turns the page URL into the file URL; on success
         * the item's pageUrl is replaced and the item is written back into the current tab's list
         * at the current index. A null URL or any exception gives false.
         */
        private Boolean downloadInBackground()
        {
            try
            {
                String rawUrl = App.cacheManager.resolveUrl(activity.wallpaper.getPageUrl());
                if (rawUrl != null)
                {
                    activity.wallpaper.pageUrl = rawUrl;
                    if (App.cacheManager.currentTab == Tabs.LATEST)
                    {
                        App.cacheManager.latestTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.POPULAR)
                    {
                        activity.wallpaper = App.cacheManager.popularTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.RANDOM)
                    {
                        activity.wallpaper = App.cacheManager.randomTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.CATEGORY)
                    {
                        activity.wallpaper = App.cacheManager.categoryTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.SEARCH)
                    {
                        activity.wallpaper = App.cacheManager.searchTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.FAVORITE)
                    {
                        activity.wallpaper = App.cacheManager.favoriteTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }
                    else if (App.cacheManager.currentTab == Tabs.HISTORY)
                    {
                        activity.wallpaper = App.cacheManager.historyTab.items.set(App.cacheManager.currentIndex, activity.wallpaper);
                    }

                    // The name is the same id + extension that performPendingAction checks, so
                    // both agree on what counts as downloaded.
                    downloadedFile = new File(App.backgroundsDirectory, activity.wallpaper.getId() + activity.wallpaper.getExtension());
                    // A file that already exists counts as success, and nothing is downloaded
                    // again.
                    if (downloadedFile.exists())
                    {
                        return true;
                    }
                    // Whether the download succeeded comes from downloadTo; false makes
                    // onPostExecute delete whatever was written.
                    return App.cacheManager.downloadTo(rawUrl, downloadedFile.getAbsolutePath());
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return false;
        }

        DownloadWallpaperTask()
        {
            super();
            this.activity = WallpaperActivity.this;
        }
    }


    /**
     * Fetches more thumbnails for the current tab in the background; the swipe that started it has
     * already incremented the tab's page.
     */
    final class LoadMoreTask extends MyAsyncTask
    {

        private WallpaperActivity activity;

        @Override
        public final Object doInBackground(final Object... params)
        {
            // The result is not read in onPostExecute; the task is used only for its effect on the
            // cache manager.
            return App.cacheManager.loadThumbnails();
        }

        @Override
        public final void onPostExecute(final Object result)
        {
            // Clears the loading flag the swipe set, so a later swipe can request the next page.
            // Favorites and history never set that flag, so they have no branch here.
            if (App.cacheManager.currentTab == Tabs.LATEST)
            {
                App.cacheManager.latestTab.loading = false;
            }
            else if (App.cacheManager.currentTab == Tabs.POPULAR)
            {
                App.cacheManager.popularTab.loading = false;
            }
            else if (App.cacheManager.currentTab == Tabs.RANDOM)
            {
                App.cacheManager.randomTab.loading = false;
            }
            else if (App.cacheManager.currentTab == Tabs.CATEGORY)
            {
                App.cacheManager.categoryTab.loading = false;
            }
            else if (App.cacheManager.currentTab == Tabs.SEARCH)
            {
                App.cacheManager.searchTab.loading = false;
            }

            if (activity.loadMoreTaskRef != null)
            {
                activity.loadMoreTaskRef.clear();
                activity.loadMoreTaskRef = null;
            }
        }

        LoadMoreTask()
        {
            super();
            this.activity = WallpaperActivity.this;
        }
    }

    /**
     * Turns horizontal flings into forward or backward moves along the current tab's list.
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener
    {

        private WallpaperActivity activity;

        /**
         * Distances are in pixels and the velocity in pixels per second, as GestureDetector
         * reports them.
         */
        private final int minSwipeDistance = 120;
        private final int maxVerticalOffset = 250;
        private final int minVelocity = 200;

        SwipeListener()
        {
            activity = WallpaperActivity.this;
        }

        @Override
        public final boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
        {
            try
            {
                // A fling that drifts more than 250 px vertically is not treated as a horizontal
                // swipe and is ignored.
                if (Math.abs(startEvent.getY() - endEvent.getY()) > maxVerticalOffset)
                {
                    return false;
                }

                // A right-to-left move of more than 120 px with horizontal speed above 200 px/s
                // goes forward. For example, a start x of 400 and an end x of 250 give 150 px,
                // which counts if the fling is fast enough.
                if (startEvent.getX() - endEvent.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity)
                {
                    // The shared index moves first; each branch undoes this through
                    // showLastWallpaperMessage when it ran past the end.
                    App.cacheManager.currentIndex++;

                    if (App.cacheManager.currentTab == Tabs.LATEST)
                    {
                        int itemsSize = App.cacheManager.latestTab.items.size();
                        // With 20 items, an index of 20 means the user was on the last item: the
                        // index goes back to 19 and nothing opens.
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        // Prefetch step. Within the last six items (index at or above size - 6, so
                        // 14 or more out of 20), with no load running and the tab not exhausted,
                        // the tab is marked loading, its page is incremented and LoadMoreTask
                        // starts. The flag blocks a second request until that task ends.
                        if (!App.cacheManager.latestTab.loading && !App.cacheManager.latestTab.exhausted)
                        {
                            if (App.cacheManager.currentIndex >= (itemsSize - 6))
                            {
                                App.cacheManager.latestTab.loading = true;
                                App.cacheManager.latestTab.page++;
                                loadMoreWallpapers();
                            }
                        }

                        // Reached only with the index below size; the >= 0 test guards an index
                        // that was negative before the increment.
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.POPULAR)
                    {
                        // Same forward steps as for the latest tab, applied to the popular list.
                        int itemsSize = App.cacheManager.popularTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (!App.cacheManager.popularTab.loading && !App.cacheManager.popularTab.exhausted)
                        {
                            if (App.cacheManager.currentIndex >= (itemsSize - 6))
                            {
                                App.cacheManager.popularTab.loading = true;
                                App.cacheManager.popularTab.page++;
                                loadMoreWallpapers();
                            }
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.RANDOM)
                    {
                        // Same forward steps as for the latest tab, applied to the random list.
                        int itemsSize = App.cacheManager.randomTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (!App.cacheManager.randomTab.loading && !App.cacheManager.randomTab.exhausted)
                        {
                            if (App.cacheManager.currentIndex >= (itemsSize - 6))
                            {
                                App.cacheManager.randomTab.loading = true;
                                App.cacheManager.randomTab.page++;
                                loadMoreWallpapers();
                            }
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.CATEGORY)
                    {
                        // Same forward steps as for the latest tab, applied to the category list.
                        int itemsSize = App.cacheManager.categoryTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (!App.cacheManager.categoryTab.loading && !App.cacheManager.categoryTab.exhausted)
                        {
                            if (App.cacheManager.currentIndex >= (itemsSize - 6))
                            {
                                App.cacheManager.categoryTab.loading = true;
                                App.cacheManager.categoryTab.page++;
                                loadMoreWallpapers();
                            }
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.SEARCH)
                    {
                        // Same forward steps as for the latest tab, applied to the search list.
                        int itemsSize = App.cacheManager.searchTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (!App.cacheManager.searchTab.loading && !App.cacheManager.searchTab.exhausted)
                        {
                            if (App.cacheManager.currentIndex >= (itemsSize - 6))
                            {
                                App.cacheManager.searchTab.loading = true;
                                App.cacheManager.searchTab.page++;
                                loadMoreWallpapers();
                            }
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.FAVORITE)
                    {
                        // Favorites never fetch more pages, so only the bounds are checked before
                        // opening the next item.
                        int itemsSize = App.cacheManager.favoriteTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                    else if (App.cacheManager.currentTab == Tabs.HISTORY)
                    {
                        // History, like favorites, only checks bounds before opening the next
                        // item.
                        int itemsSize = App.cacheManager.historyTab.items.size();
                        if (App.cacheManager.currentIndex >= itemsSize)
                        {
                            showLastWallpaperMessage();
                            return false;
                        }

                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < itemsSize)
                        {
                            showNextWallpaper();
                        }
                    }

                }
                else if (endEvent.getX() - startEvent.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity)
                {
                    // Left-to-right fling. The index drops first; if it leaves the list,
                    // showFirstWallpaperMessage puts a negative index back at 0 and nothing opens.
                    // For example, 0 goes to -1 and back to 0.
                    App.cacheManager.currentIndex--;

                    if (App.cacheManager.currentTab == Tabs.LATEST)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.latestTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.POPULAR)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.popularTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.RANDOM)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.randomTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.CATEGORY)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.categoryTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.SEARCH)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.searchTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.FAVORITE)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.favoriteTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                    else if (App.cacheManager.currentTab == Tabs.HISTORY)
                    {
                        if (App.cacheManager.currentIndex >= 0 && App.cacheManager.currentIndex < App.cacheManager.historyTab.items.size())
                        {
                            showPreviousWallpaper();
                        }
                        else
                        {
                            showFirstWallpaperMessage();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Errors such as an index outside a list are printed, and the fling is reported as
                // not handled.
                ex.printStackTrace();
            }
            // Every path ends with false, so a fling is never reported as consumed.
            return false;
        }
    }
}
