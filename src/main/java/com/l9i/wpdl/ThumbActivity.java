/*
 * Shows a six-slot thumbnail grid for one of several wallpaper tabs. The item lists, page offsets
 * and current tab for those tabs all live in the shared App.cacheManager. onCreate wires the views
 * and listeners and ends with loadCurrentTab. That method either starts a ListLoadTask,
 * FavoriteLoadTask or HistoryLoadTask when the tab's list is empty, or passes the saved offset
 * straight to bindThumbs. bindThumbs gives each visible item's thumbnail URL to ImageLoader, which
 * serves bitmaps from a bounded strong cache backed by a soft cache, or else from files under
 * App.thumbsDirectory or the network. One static ProgressDialog, first built in loadCurrentTab, is
 * shown and dismissed by all of these tasks. When a list load reports a network failure,
 * App.cacheManager moves to the next loader in a fixed four-step rotation and a retry is posted.
 */
package com.l9i.wpdl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.l9i.App;
import com.l9i.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.loader.AlternateWallpaperLoader;
import app.loader.AnimeToggleListener;
import app.loader.AppUtils;
import app.loader.CacheClearRunnable;
import app.loader.CategoryAdapter;
import app.loader.CategoryPickListener;
import app.loader.CategoryTabListener;
import app.loader.ChangeServerListener;
import app.loader.ColorModeListener;
import app.loader.ColorPickListener;
import app.loader.ColorPickerDialog;
import app.loader.FavoriteTabListener;
import app.loader.HistoryTabListener;
import org.htmlparser.Node;
import app.loader.ItemOptionsListener;
import app.loader.KeywordModeListener;
import app.loader.LatestTabListener;
import app.loader.ListItem;
import app.loader.PageNavigator;
import app.loader.PopularTabListener;
import app.loader.RandomTabListener;
import app.loader.SearchCancelListener;
import app.loader.SearchConfirmListener;
import app.loader.ServerPickListener;
import app.loader.SearchDialogListener;
import app.loader.AboutDialogListener;
import app.loader.ShowStatsListener;
import app.loader.SexyToggleListener;
import app.loader.SiteWallpaperLoader;
import app.loader.SwipeTouchListener;
import app.loader.TabScrollRunnable;
import app.loader.TaskStartListener;
import app.loader.ThumbClickListener1;
import app.loader.ThumbClickListener2;
import app.loader.ThumbClickListener3;
import app.loader.ThumbClickListener4;
import app.loader.ThumbClickListener5;
import app.loader.ThumbLongClickListener0;
import app.loader.ThumbLongClickListener1;
import app.loader.ThumbLongClickListener2;
import app.loader.ThumbLongClickListener3;
import app.loader.ThumbLongClickListener4;
import app.loader.ThumbLongClickListener5;
import app.loader.ThumbClickListener0;
import app.loader.ThumbTaskRunnable;
import app.loader.WallpaperActivity;
import app.loader.WallpaperFetcher;
import app.loader.WallpaperImageView;
import app.loader.WallpaperLoader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.Div;
import org.htmlparser.util.NodeList;

public class ThumbActivity extends Activity implements
        ColorPickerDialog.OnColorSelectedListener {
    /**
     * Shared by every task and by ImageLoader. Each loadCurrentTab call replaces it, so a task
     * uses whichever instance is current when it reads the field.
     */
    static ProgressDialog progressDialog;
    /**
     * Deltas for decodeString, which turns them into the name of the shared-preferences file; nine
     * deltas give ten characters.
     */
    private static final byte[] PREFS_DATA = {5, -10, 4, 16, -17, 6, 3, 9, -1};
    /**
     * Filled by StatsTask and read only when dialog 84 is built.
     */
    public String statsText;
    /**
     * Absolute list index chosen by showItemOptions for the item options dialog. It is separate
     * from App.cacheManager.currentIndex, which openWallpaper sets.
     */
    public int currentIndex;
    /**
     * Task references are weak, so this field alone does not keep a task alive; each task clears
     * its own reference when it finishes.
     */
    WeakReference<ListLoadTask> listTask;
    WeakReference<FavoriteLoadTask> favoriteTask;
    private WallpaperImageView thumbView5;
    private Button latestButton;
    private Button popularButton;
    private Button searchButton;
    private Button favoriteButton;
    private Button historyButton;
    private Button aboutButton;
    public EditText keywordsInput;
    public WeakReference<ClearCacheTask> clearTask;
    WeakReference<HistoryLoadTask> historyTask;
    private WallpaperImageView thumbView3;
    private Button categoryButton;
    private WallpaperImageView thumbView1;
    public WeakReference<StatsTask> statsTask;
    private WallpaperImageView thumbView4;
    public HorizontalScrollView tabScroll;
    private WallpaperImageView thumbView0;
    private WallpaperImageView thumbView2;
    private Button randomButton;
    public boolean loading = false;
    /**
     * One loader per activity. Its strong cache belongs to this instance, while its soft cache is
     * static and shared.
     */
    private ImageLoader imageLoader = new ImageLoader();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views and buttons are looked up before loadCurrentTab runs at the
        // end, because that call highlights the buttons and may bind thumbnails into the six slots
        // at once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_thumb);

        tabScroll = (HorizontalScrollView) findViewById(R.id.hsv_tab);
        // The runnable is posted rather than run, so it executes later from the UI thread's queue,
        // not inside onCreate.
        tabScroll.post(new TabScrollRunnable(this));

        // The file name comes from the activity's decodeString, the same call the About dialog
        // uses, so both read and write one preferences file.
        SharedPreferences sp = getSharedPreferences(
                decodeString(0, 0), Context.MODE_PRIVATE);
        int minWidth = sp.getInt("min_width", 0);
        int minHeight = sp.getInt("min_height", 0);

        // Both values at 0 means nothing has been stored yet, so the display is measured once and
        // saved, and later starts reuse the stored pair. For a 480 by 800 pixel display the stored
        // values are 960 and 800.
        if (minWidth == 0 && minHeight == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            minWidth = displayMetrics.widthPixels * 2;
            minHeight = displayMetrics.heightPixels;

            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("min_width", minWidth);
            ed.putInt("min_height", minHeight);
            // commit writes synchronously; its boolean result is not checked.
            ed.commit();
        }

        // Both cache directories are created on demand. A false result from mkdirs is ignored, so
        // a later write into them can still fail.
        File dir = new File(App.thumbsDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(App.backgroundsDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        thumbView0 = (WallpaperImageView) findViewById(R.id.iv0);
        thumbView1 = (WallpaperImageView) findViewById(R.id.iv1);
        thumbView2 = (WallpaperImageView) findViewById(R.id.iv2);
        thumbView3 = (WallpaperImageView) findViewById(R.id.iv3);
        thumbView4 = (WallpaperImageView) findViewById(R.id.iv4);
        thumbView5 = (WallpaperImageView) findViewById(R.id.iv5);

        latestButton = (Button) findViewById(R.id.btn_latest);
        popularButton = (Button) findViewById(R.id.btn_popular);
        randomButton = (Button) findViewById(R.id.btn_random);
        categoryButton = (Button) findViewById(R.id.btn_category);
        searchButton = (Button) findViewById(R.id.btn_search);
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        historyButton = (Button) findViewById(R.id.btn_history);
        aboutButton = (Button) findViewById(R.id.btn_about);

        latestButton.setOnClickListener(new LatestTabListener(this));
        popularButton.setOnClickListener(new PopularTabListener(this));
        randomButton.setOnClickListener(new RandomTabListener(this));
        categoryButton.setOnClickListener(new CategoryTabListener(this));
        searchButton.setOnClickListener(new SearchDialogListener(this));
        favoriteButton.setOnClickListener(new FavoriteTabListener(this));
        historyButton.setOnClickListener(new HistoryTabListener(this));
        aboutButton.setOnClickListener(new AboutDialogListener(this));

        // One PageNavigator and one touch listener serve all six slots, so a swipe that starts on
        // any thumbnail turns the page the same way.
        PageNavigator navigator = new PageNavigator(this);
        GestureDetector gd = new GestureDetector(new SwipeListener(navigator));
        SwipeTouchListener stl = new SwipeTouchListener(this, gd);

        thumbView0.setOnTouchListener(stl);
        // Each slot has its own click and long-click listener class, and the class number matches
        // the slot index.
        thumbView0.setOnClickListener(new ThumbClickListener0(this));
        thumbView0.setOnLongClickListener(new ThumbLongClickListener0(this));

        thumbView1.setOnTouchListener(stl);
        thumbView1.setOnClickListener(new ThumbClickListener1(this));
        thumbView1.setOnLongClickListener(new ThumbLongClickListener1(this));

        thumbView2.setOnTouchListener(stl);
        thumbView2.setOnClickListener(new ThumbClickListener2(this));
        thumbView2.setOnLongClickListener(new ThumbLongClickListener2(this));

        thumbView3.setOnTouchListener(stl);
        thumbView3.setOnClickListener(new ThumbClickListener3(this));
        thumbView3.setOnLongClickListener(new ThumbLongClickListener3(this));

        thumbView4.setOnTouchListener(stl);
        thumbView4.setOnClickListener(new ThumbClickListener4(this));
        thumbView4.setOnLongClickListener(new ThumbLongClickListener4(this));

        thumbView5.setOnTouchListener(stl);
        thumbView5.setOnClickListener(new ThumbClickListener5(this));
        thumbView5.setOnLongClickListener(new ThumbLongClickListener5(this));

        loadCurrentTab();
    }

    /**
     * Builds the dialogs for the ids passed to showDialog: 84 statistics, 81 search, 80
     * categories, 86 about, 83 server choice and 85 item options. Other ids go to the superclass.
     * The Activity keeps a built dialog and reuses it on later showDialog calls. Text fixed here,
     * such as statsText, is therefore read only when the dialog is first built or rebuilt after
     * removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 84:
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Statistics").setMessage(statsText).create();
        case 81: {
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.wp_dialog_search, null);

            RadioGroup searchBy = (RadioGroup) layout
                    .findViewById(R.id.rg_search_by);
            // The choice between keyword and colour search is shown only when the active loader is
            // a WallpaperFetcher. INVISIBLE keeps its space in the layout.
            if (App.cacheManager instanceof WallpaperFetcher) {
                searchBy.setVisibility(View.VISIBLE);
            } else {
                searchBy.setVisibility(View.INVISIBLE);
            }

            // Kept in a field so showColor can later write the picked colour into this same input.
            keywordsInput = (EditText) layout.findViewById(R.id.et_keywords);
            keywordsInput.setOnClickListener(new ColorPickListener(this));

            RadioButton keywordsMode = (RadioButton) layout
                    .findViewById(R.id.rb_keywords);
            keywordsMode.setOnClickListener(new KeywordModeListener(this));

            RadioButton colorMode = (RadioButton) layout
                    .findViewById(R.id.rb_color);
            colorMode.setOnClickListener(new ColorModeListener(this));

            layout.findViewById(R.id.btn_search).setOnClickListener(
                    new SearchConfirmListener(this));
            layout.findViewById(R.id.btn_cancel).setOnClickListener(
                    new SearchCancelListener(this));

            return new AlertDialog.Builder(this).setView(layout)
                    .setTitle("Search").create();
        }
        case 80:
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.wp_category_list, null);

            ListView lv = (ListView) layout.findViewById(R.id.lv_category);
            lv.setAdapter(new CategoryAdapter(this));
            lv.setOnItemClickListener(new CategoryPickListener(this));

            return new AlertDialog.Builder(this).setView(layout)
                    .setTitle("Categories").create();
        case 86:
            layout = LayoutInflater.from(this).inflate(R.layout.wp_about, null);
            // Reads the same preferences file as onCreate. Each toggle starts from its stored
            // flag, which defaults to false, and its listener receives the preferences and that
            // starting value.
            SharedPreferences sp = getSharedPreferences(
                    decodeString(0, 0), Context.MODE_PRIVATE);
            ToggleButton tb = (ToggleButton) layout
                    .findViewById(R.id.tb_show_sexy_girls);
            boolean showSexyGirls = sp.getBoolean("show_sexy_girls",
                    false);
            if (showSexyGirls) {
                tb.setChecked(true);
            } else {
                tb.setChecked(false);
            }

            ToggleButton tb2 = (ToggleButton) layout
                    .findViewById(R.id.tb_show_anime);
            boolean showAnimes = sp.getBoolean("show_animes", false);
            if (showAnimes) {
                tb2.setChecked(true);
            } else {
                tb2.setChecked(false);
            }

            tb.setOnClickListener(new SexyToggleListener(this, sp, showSexyGirls));
            tb2.setOnClickListener(new AnimeToggleListener(this, sp, showAnimes));

            View changeServerButton = layout
                    .findViewById(R.id.btn_change_server);
            changeServerButton.setOnClickListener(new ChangeServerListener(this));

            View showStatsButton = layout
                    .findViewById(R.id.btn_show_stat);
            showStatsButton.setOnClickListener(new ShowStatsListener(this));

            View clearCachesButton = layout
                    .findViewById(R.id.btn_clear_cache);
            clearCachesButton.setOnClickListener(new TaskStartListener(this));

            return new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_about_title)
                    .setIcon(android.R.drawable.ic_dialog_info).setView(layout)
                    .create();
        case 83:
            // Preselects the row for the active loader. The three tests are not exclusive, so when
            // more than one holds, the last one wins; a loader that matches none leaves row 0.
            // ListLoadTask's failure rotation visits SiteWallpaperLoader, AlternateWallpaperLoader
            // and WallpaperLoader in the same order as rows 1 to 3.
            final CharSequence[] items = { "Server A", "Server B", "Server C",
                    "Server D" };

            int defaultValue = 0;
            if (App.cacheManager instanceof SiteWallpaperLoader) {
                defaultValue = 1;
            }

            if (App.cacheManager instanceof AlternateWallpaperLoader) {
                defaultValue = 2;
            }

            if (App.cacheManager instanceof WallpaperLoader) {
                defaultValue = 3;
            }

            return new AlertDialog.Builder(this)
                    .setTitle("Pick a server")
                    .setSingleChoiceItems(items, defaultValue,
                            new ServerPickListener(this, defaultValue))
                    .create();
        case 85:
            // Offered for favorite and history items; showItemOptions sets currentIndex before
            // this dialog is shown.
            final CharSequence[] optionItems = { "Remove Item", "Clear All Items" };

            return new AlertDialog.Builder(this).setTitle("Options")
                    .setItems(optionItems, new ItemOptionsListener(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Handles a long press on slot item for the two tabs backed by local lists. It turns the slot
     * into an absolute index: offset 6 and slot 2 give index 8. The options dialog opens only when
     * that index exists. The method returns true for those two tabs even when the slot is empty,
     * and false for every other tab.
     */
    public final boolean showItemOptions(int item) {
        if (App.cacheManager.currentTab == Tabs.FAVORITE) {
            this.currentIndex = App.cacheManager.favoriteTab.offset + item;
            if (this.currentIndex < App.cacheManager.favoriteTab.items.size()) {
                this.showDialog(85);
            }
            return true;
        }

        if (App.cacheManager.currentTab == Tabs.HISTORY) {
            this.currentIndex = App.cacheManager.historyTab.offset + item;
            if (this.currentIndex < App.cacheManager.historyTab.items.size()) {
                this.showDialog(85);
            }
            return true;
        }
        return false;
    }

    /**
     * Callback from the colour picker. The text is the colour as uppercase hex without leading
     * zeros: 0xFFFF0000 becomes #FFFF0000, while 0x0000FF00 becomes #FF00. The value is also
     * stored on the search tab, where loadCurrentTab uses it for the title in colour mode.
     */
    @Override
    public final void showColor(int color) {
        this.keywordsInput.setBackgroundColor(color);
        this.keywordsInput.setText("#"
                + Integer.toHexString(color).toUpperCase());
        App.cacheManager.searchTab.color = color;
    }

    /**
     * Static, so it can be called without an activity. When a loader exists it empties the item
     * lists of all seven tabs, so the next loadCurrentTab for any tab reloads it. System.gc is
     * only a request to the collector.
     */
    public static void clearCaches() {
        if (App.cacheManager != null) {
            App.cacheManager.latestTab.items.clear();
            App.cacheManager.popularTab.items.clear();
            App.cacheManager.randomTab.items.clear();
            App.cacheManager.categoryTab.items.clear();
            App.cacheManager.searchTab.items.clear();
            App.cacheManager.favoriteTab.items.clear();
            App.cacheManager.historyTab.items.clear();
        }

        System.gc();
    }

    /**
     * Gives the button for App.cacheManager.currentTab the pressed background and every other
     * button the normal one, so at most one of the eight buttons looks selected.
     */
    private void updateTabHighlight() {
        if (App.cacheManager.currentTab == Tabs.LATEST) {
            latestButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            latestButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.POPULAR) {
            popularButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            popularButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.RANDOM) {
            randomButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            randomButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.CATEGORY) {
            categoryButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            categoryButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.SEARCH) {
            searchButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            searchButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.FAVORITE) {
            favoriteButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.HISTORY) {
            historyButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            historyButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }

        if (App.cacheManager.currentTab == Tabs.ABOUT) {
            aboutButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        } else {
            aboutButton.setBackgroundResource(R.drawable.btn_bg_normal);
        }
    }

    /**
     * Opens the full view for the slot at position on the current tab. The index, offset plus
     * position, is written to App.cacheManager.currentIndex, not to this activity's currentIndex,
     * before WallpaperActivity is started. A tap on a slot past the end of the list starts
     * nothing. Only the block for the current tab can match, so at most one activity starts per
     * call.
     */
    public final void openWallpaper(int position) {
        if (App.cacheManager.currentTab == Tabs.LATEST
                && App.cacheManager.latestTab.offset + position < App.cacheManager.latestTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.latestTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.POPULAR
                && App.cacheManager.popularTab.offset + position < App.cacheManager.popularTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.popularTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.RANDOM
                && App.cacheManager.randomTab.offset + position < App.cacheManager.randomTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.randomTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.CATEGORY
                && App.cacheManager.categoryTab.offset + position < App.cacheManager.categoryTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.categoryTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.SEARCH
                && App.cacheManager.searchTab.offset + position < App.cacheManager.searchTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.searchTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.FAVORITE
                && App.cacheManager.favoriteTab.offset + position < App.cacheManager.favoriteTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.favoriteTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }

        if (App.cacheManager.currentTab == Tabs.HISTORY
                && App.cacheManager.historyTab.offset + position < App.cacheManager.historyTab.items.size()) {
            App.cacheManager.currentIndex = App.cacheManager.historyTab.offset
                    + position;
            this.startActivity(new Intent(this, WallpaperActivity.class));
        }
    }

    /**
     * Shows the current tab in three steps: highlight its button, then either start a load when
     * the tab's list is empty or bind the saved page at once, then set the title. A new
     * ProgressDialog replaces the static one on every call, and the tasks started here show and
     * dismiss that new one.
     */
    public final void loadCurrentTab() {
        updateTabHighlight();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_loading_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        if (App.cacheManager.currentTab == Tabs.LATEST) {
            // An empty list means nothing is cached for this tab. Loading restarts at page 1, and
            // the loading flag stays set until ListLoadTask finishes. The other list tabs below
            // repeat this pattern.
            if (App.cacheManager.latestTab.items.size() == 0) {
                App.cacheManager.latestTab.loading = true;
                App.cacheManager.latestTab.page = 1;

                loadList();
            } else {
                bindThumbs(App.cacheManager.latestTab.offset,
                        App.cacheManager.latestTab.items);
            }

            this.setTitle("Latest Wallpapers");

        } else if (App.cacheManager.currentTab == Tabs.POPULAR) {
            if (App.cacheManager.popularTab.items.size() == 0) {
                App.cacheManager.popularTab.loading = true;
                App.cacheManager.popularTab.page = 1;

                loadList();
            } else {
                bindThumbs(App.cacheManager.popularTab.offset,
                        App.cacheManager.popularTab.items);
            }

            this.setTitle("Popular Wallpapers");
        } else if (App.cacheManager.currentTab == Tabs.RANDOM) {
            if (App.cacheManager.randomTab.items.size() == 0) {
                App.cacheManager.randomTab.loading = true;
                App.cacheManager.randomTab.page = 1;

                loadList();
            } else {
                bindThumbs(App.cacheManager.randomTab.offset,
                        App.cacheManager.randomTab.items);
            }

            this.setTitle("Random Wallpapers");
        } else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
            if (App.cacheManager.categoryTab.items.size() == 0) {
                App.cacheManager.categoryTab.loading = true;
                App.cacheManager.categoryTab.page = 1;

                loadList();
            } else {
                bindThumbs(App.cacheManager.categoryTab.offset,
                        App.cacheManager.categoryTab.items);
            }

            // categoryIndex must be a valid position in categories whenever this tab is current,
            // or the title lookup throws.
            this.setTitle("Wallpaper - Category: "
                    + App.cacheManager.categories[App.cacheManager.categoryIndex]);
        } else if (App.cacheManager.currentTab == Tabs.SEARCH) {
            if (App.cacheManager.searchTab.items.size() == 0) {
                App.cacheManager.searchTab.loading = true;
                App.cacheManager.searchTab.page = 1;

                loadList();
            } else {
                bindThumbs(App.cacheManager.searchTab.offset,
                        App.cacheManager.searchTab.items);
            }

            // In colour mode the title shows the stored colour in the same hex form as showColor,
            // instead of the text query.
            if (!App.cacheManager.searchTab.colorMode) {
                this.setTitle("Wallpaper - Search: "
                        + App.cacheManager.searchTab.query);
            } else {
                this.setTitle("Wallpaper - Search: #"
                        + Integer.toHexString(App.cacheManager.searchTab.color)
                                .toUpperCase());
            }
        } else if (App.cacheManager.currentTab == Tabs.FAVORITE) {
            // Favorites and history use their own tasks, which neither touch the tab's loading
            // flag nor reset its page.
            if (App.cacheManager.favoriteTab.items.size() == 0) {
                this.favoriteTask = new WeakReference<FavoriteLoadTask>(
                        new FavoriteLoadTask());
                this.favoriteTask.get().execute(new Void[0]);
            } else {
                bindThumbs(App.cacheManager.favoriteTab.offset,
                        App.cacheManager.favoriteTab.items);
            }

            this.setTitle("Wallpaper - My Favorite");
        } else if (App.cacheManager.currentTab == Tabs.HISTORY) {
            if (App.cacheManager.historyTab.items.size() == 0) {
                this.historyTask = new WeakReference<HistoryLoadTask>(
                        new HistoryLoadTask());
                this.historyTask.get().execute(new Void[0]);
            } else {
                bindThumbs(App.cacheManager.historyTab.offset,
                        App.cacheManager.historyTab.items);
            }

            this.setTitle("Wallpaper - History");
        }
    }

    /**
     * Each call creates a new ListLoadTask and holds it only through a weak reference, which the
     * task clears in its onPostExecute.
     */
    public final void loadList() {
        this.listTask = new WeakReference<ListLoadTask>(new ListLoadTask());
        this.listTask.get().execute(new String[0]);
    }

    /**
     * Fills up to six slots starting at offset. Slots past the end of the list are
     * cleared, so no old thumbnail stays in them.
     */
    final void bindThumbs(int offset, ArrayList<ListItem> items) {
        // size is read once, so every bound below refers to the list as it was on entry. Slots
        // from max(size - offset, 0) up to 5 are emptied first. With 10 items and offset 6, slots
        // 4 and 5 are cleared, then slots 0 to 3 get items 6 to 9. With offset at or past size,
        // every slot is cleared; with six or more items left, none is.
        final int size = items.size();
        // One Animation instance is started on every filled slot.
        final Animation loadAnime = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        WallpaperImageView[] views = { thumbView0, thumbView1, thumbView2, thumbView3, thumbView4, thumbView5 };
        for (int i = Math.max(size - offset, 0); i < views.length; i++) {
            views[i].setImageDrawable(null);
        }

        if (offset < size) {
            thumbView0.startAnimation(loadAnime);
            imageLoader.load(items.get(offset).thumbUrl, thumbView0);
        }

        if ((offset + 1) < size) {
            thumbView1.startAnimation(loadAnime);
            imageLoader.load(items.get(offset + 1).thumbUrl, thumbView1);
        }

        if ((offset + 2) < size) {
            thumbView2.startAnimation(loadAnime);
            imageLoader.load(items.get(offset + 2).thumbUrl, thumbView2);
        }

        if ((offset + 3) < size) {
            thumbView3.startAnimation(loadAnime);
            imageLoader.load(items.get(offset + 3).thumbUrl, thumbView3);
        }

        if ((offset + 4) < size) {
            thumbView4.startAnimation(loadAnime);
            imageLoader.load(items.get(offset + 4).thumbUrl, thumbView4);
        }

        if ((offset + 5) < size) {
            thumbView5.startAnimation(loadAnime);
            imageLoader.load(items.get(offset + 5).thumbUrl, thumbView5);
        }
    }

    // Rebuilds a string from a start value and the byte deltas in PREFS_DATA.
    private static String decodeString(int shift, int start) {
        // The result always has ten characters. The first code is shift + 112, and each next code
        // adds the next delta from data[start] onward and subtracts 3. With start 0 all nine
        // entries are read; a larger start runs past the array and throws
        // ArrayIndexOutOfBoundsException. The String(byte[], int) constructor with 0 as high byte
        // turns each byte into one char.
        int pos = 0;
        int value = shift + 112;
        byte[] data = PREFS_DATA;
        byte[] chars = new byte[10];
        if (data == null) {
            start++;
            value = 10 + 0 - 3;
        }
        while (true) {
            chars[pos] = (byte) value;
            if (++pos >= 10) {
                return new String(chars, 0);
            }
            byte delta = data[start];
            start++;
            value = value + delta - 3;
        }
    }

    /**
     * Turns flings on the thumbnails into page turns on the PageNavigator passed in; it uses the
     * activity only to show a toast.
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        private static final byte[] MESSAGE_DATA = {28, -7, -4, 18, -14, -69, 83, 4, -14, 7, -11, -69, 76, -7, 1, 14,
                -84, 79, 3, -82, 82, -9, -2, 1, 12, -84, 84, -5, -79, 66, 16, -3, 8, -4, -14, -69, 80, 2, -13, 17, -7,
                6, -2, -83, 79, 3, -82, 78, -9, 19, -4, -84, 80, -15, 6, -2, -68};
        /**
         * Distances are in pixels and the velocity limit in pixels per second, the units
         * GestureDetector reports.
         */
        private final int minDistance = 120;
        private final int maxVerticalDistance = 250;
        private final int minVelocity = 200;
        private final PageNavigator navigator;
        private ThumbActivity activity;

        SwipeListener(PageNavigator navigator) {
            activity = ThumbActivity.this;
            this.navigator = navigator;
        }

        /**
         * Vertical drift is checked first: a gesture that moves more than 250 pixels up or down
         * shows the toast and is never a page turn. Otherwise a leftward move of more than 120
         * pixels at over 200 px/s goes forward, and the mirror case goes back. From x 400 to x 250
         * at velocityX -900, the move is 150 pixels left, so it goes forward. Any exception is
         * swallowed and the fling is reported as not handled.
         */
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDistance) {
                    // Rebuild the message text from the byte deltas in MESSAGE_DATA
                    int index = 0;
                    int value = 80;
                    int pos = 0;
                    byte[] data = MESSAGE_DATA;
                    // Builds 58 characters: the first code is 80 and each later one adds the next
                    // delta with no offset, so the 57 entries of MESSAGE_DATA are read from index
                    // 0.
                    byte[] chars = new byte[58];
                    if (data == null) {
                        index++;
                        value = 58;
                    }
                    while (true) {
                        chars[pos] = (byte) value;
                        if (++pos >= 58) {
                            break;
                        }
                        byte delta = data[index];
                        index++;
                        value += delta;
                    }
                    Toast.makeText(activity,
                            new String(chars, 0),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (e1.getX() - e2.getX() > minDistance
                        && Math.abs(velocityX) > minVelocity) {
                    navigator.onSwipeForward();
                    return true;
                } else if (e2.getX() - e1.getX() > minDistance
                        && Math.abs(velocityX) > minVelocity) {
                    navigator.onSwipeBack();
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Both swipe callbacks are empty, so an instance ignores swipes. The activity field is set
     * only by the one-argument constructor and is not read here.
     */
    public class PageListener {
        private ThumbActivity activity;

        public PageListener() {
        }

        public PageListener(ThumbActivity activity) {
            this.activity = activity;
        }

        public void onSwipeForward() {
        }

        public void onSwipeBack() {
        }
    }

    /**
     * Loads one page for the current list tab and rebinds the slots when it was the first page. On
     * a reported network failure it moves App.cacheManager to the next loader and schedules a
     * retry.
     */
    public final class ListLoadTask extends MyAsyncTask {
        private ThumbActivity owner;

        /**
         * loadThumbnails runs off the UI thread. onPostExecute reads its result as a Boolean that
         * is false when the network load failed.
         */
        @Override
        public final Object doInBackground(Object... args) {
            return App.cacheManager.loadThumbnails();
        }

        /**
         * The loading flag cleared is the one for the tab that is current when the task finishes,
         * which need not be the tab that started it. Favorite and history have no branch because
         * they never set the flag.
         */
        @Override
        public final void onPostExecute(Object result) {
            Boolean networkOk = (Boolean) result;
            ListLoadTask task = this;

            if (App.cacheManager.currentTab == Tabs.LATEST) {
                App.cacheManager.latestTab.loading = false;
            } else if (App.cacheManager.currentTab == Tabs.POPULAR) {
                App.cacheManager.popularTab.loading = false;
            } else if (App.cacheManager.currentTab == Tabs.RANDOM) {
                App.cacheManager.randomTab.loading = false;
            } else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
                App.cacheManager.categoryTab.loading = false;
            } else if (App.cacheManager.currentTab == Tabs.SEARCH) {
                App.cacheManager.searchTab.loading = false;
            }

            // Only first-page loads, which showed the progress dialog, dismiss it and rebind the
            // slots here. Errors from dismiss are ignored.
            if (task.showProgress) {
                try {
                    ThumbActivity.progressDialog.dismiss();
                } catch (Exception e) {
                }

                if (App.cacheManager.currentTab == Tabs.LATEST) {
                    task.owner.bindThumbs(App.cacheManager.latestTab.offset,
                            App.cacheManager.latestTab.items);
                } else if (App.cacheManager.currentTab == Tabs.POPULAR) {
                    task.owner.bindThumbs(App.cacheManager.popularTab.offset,
                            App.cacheManager.popularTab.items);
                } else if (App.cacheManager.currentTab == Tabs.RANDOM) {
                    task.owner.bindThumbs(App.cacheManager.randomTab.offset,
                            App.cacheManager.randomTab.items);
                } else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
                    task.owner.bindThumbs(App.cacheManager.categoryTab.offset,
                            App.cacheManager.categoryTab.items);
                } else if (App.cacheManager.currentTab == Tabs.SEARCH) {
                    task.owner.bindThumbs(App.cacheManager.searchTab.offset,
                            App.cacheManager.searchTab.items);
                }
            }

            // On failure every cached list is dropped and pendingCount is reset. The loader then
            // rotates from WallpaperFetcher to SiteWallpaperLoader, to AlternateWallpaperLoader,
            // to WallpaperLoader and back, with a toast for the loader that failed. The else-if
            // chain applies only the first matching test, so each failure moves exactly one step.
            if (!networkOk) {
                clearCaches();
                App.pendingCount = 0;

                if (App.cacheManager instanceof WallpaperFetcher) {
                    App.cacheManager = new SiteWallpaperLoader(
                            task.owner.getApplicationContext());

                    Toast.makeText(task.owner, R.string.toast_server_error_a,
                            Toast.LENGTH_LONG).show();
                } else if (App.cacheManager instanceof SiteWallpaperLoader) {
                    App.cacheManager = new AlternateWallpaperLoader(
                            task.owner.getApplicationContext());

                    Toast.makeText(task.owner, R.string.toast_server_error_b,
                            Toast.LENGTH_LONG).show();
                } else if (App.cacheManager instanceof AlternateWallpaperLoader) {
                    App.cacheManager = new WallpaperLoader(
                            task.owner.getApplicationContext());

                    Toast.makeText(task.owner, R.string.toast_server_error_c,
                            Toast.LENGTH_LONG).show();
                } else if (App.cacheManager instanceof WallpaperLoader) {
                    App.cacheManager = new WallpaperFetcher(
                            task.owner.getApplicationContext());

                    Toast.makeText(task.owner, R.string.toast_server_error_d,
                            Toast.LENGTH_LONG).show();
                }

                // The Handler is created on the UI thread, so ThumbTaskRunnable, given this task,
                // runs there after 3000 ms.
                new Handler().postDelayed(new ThumbTaskRunnable(task), 3000);
            }

            // Clearing the reference lets a later load start a new task.
            if (task.owner.listTask != null) {
                task.owner.listTask.clear();
                task.owner.listTask = null;
            }
        }

        /**
         * Written in onPreExecute and read in onPostExecute, both on the UI thread, so no locking
         * is needed.
         */
        private boolean showProgress = false;

        /**
         * The dialog appears only when the current tab is on its first page, offset 0; later pages
         * load without it.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            ListLoadTask task = this;

            if (App.cacheManager.currentTab == Tabs.LATEST
                    && App.cacheManager.latestTab.offset == 0) {
                task.showProgress = true;
            } else if (App.cacheManager.currentTab == Tabs.POPULAR
                    && App.cacheManager.popularTab.offset == 0) {
                task.showProgress = true;
            } else if (App.cacheManager.currentTab == Tabs.RANDOM
                    && App.cacheManager.randomTab.offset == 0) {
                task.showProgress = true;
            } else if (App.cacheManager.currentTab == Tabs.CATEGORY
                    && App.cacheManager.categoryTab.offset == 0) {
                task.showProgress = true;
            } else if (App.cacheManager.currentTab == Tabs.SEARCH
                    && App.cacheManager.searchTab.offset == 0) {
                task.showProgress = true;
            }

            if (task.showProgress) {
                ThumbActivity.progressDialog.show();
            }
        }

        /**
         * Captures the enclosing activity as owner, which the callbacks use for binding, toasts
         * and the application context.
         */
        ListLoadTask() {
            super();
            this.owner = ThumbActivity.this;
        }

        /**
         * Static accessor that returns a task's owning activity.
         */
        public static ThumbActivity getActivity(ThumbActivity.ListLoadTask task) {
            return task.owner;
        }
    }

    /**
     * Loads favorites in the background with the progress dialog up for the whole load. It then
     * binds the favorite tab's saved page and clears the activity's weak reference to the task.
     */
    final class FavoriteLoadTask extends MyAsyncTask {
        private ThumbActivity owner;

        @Override
        public final Object doInBackground(Object... params) {
            // The call's work is all the task needs; onPostExecute reads favoriteTab directly, so
            // null is returned.
            App.cacheManager.loadFavorites();
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            owner.bindThumbs(App.cacheManager.favoriteTab.offset,
                    App.cacheManager.favoriteTab.items);

            if (owner.favoriteTask != null) {
                owner.favoriteTask.clear();
                owner.favoriteTask = null;
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        FavoriteLoadTask() {
            super();
            this.owner = ThumbActivity.this;
        }
    }

    /**
     * Same flow as FavoriteLoadTask, applied to the history tab and historyTask.
     */
    final class HistoryLoadTask extends MyAsyncTask {
        private ThumbActivity owner;

        @Override
        public final Object doInBackground(Object... params) {
            App.cacheManager.loadHistories();
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            owner.bindThumbs(App.cacheManager.historyTab.offset,
                    App.cacheManager.historyTab.items);

            if (owner.historyTask != null) {
                owner.historyTask.clear();
                owner.historyTask = null;
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        HistoryLoadTask() {
            super();
            this.owner = ThumbActivity.this;
        }
    }

    /**
     * Deletes the files in the thumbnail directory in the background while the shared progress
     * dialog shows a processing message.
     */
    public final class ClearCacheTask extends MyAsyncTask {
        private ThumbActivity activity;

        @Override
        public final Object doInBackground(Object... params) {
            return clearFiles();
        }

        /**
         * The loading message is put back before dismissing, because the load tasks reuse this
         * static dialog and would otherwise show the processing text.
         */
        @Override
        public final void onPostExecute(Object result) {
            try {
                progressDialog.setMessage(activity
                        .getString(R.string.dialog_loading_msg));
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (activity.clearTask != null) {
                activity.clearTask.clear();
                activity.clearTask = null;
            }
        }

        /**
         * Swaps in the processing message before showing, since the dialog normally carries the
         * loading text.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(activity
                    .getString(R.string.dialog_process_msg));
            progressDialog.show();
        }

        /**
         * Deletes each entry listed directly under App.thumbsDirectory and ignores a false result
         * from delete. If listFiles returns null, as it does for a missing directory, the
         * NullPointerException is caught and nothing is deleted. Subdirectories are not descended
         * into, and ImageLoader's in-memory bitmaps are left untouched.
         */
        private static Void clearFiles() {
            File dir = null;
            File[] files = null;

            try {
                dir = new File(App.thumbsDirectory);
                files = dir.listFiles();

                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            } catch (Exception e) {
            }

            return null;
        }

        public ClearCacheTask() {
            super();
            this.activity = ThumbActivity.this;
        }
    }

    /**
     * Downloads the page whose address this class's decodeString rebuilds from ENCODED_URL, then
     * extracts the first five stats-row blocks into the activity's statsText. It shows the
     * statistics dialog on success or a toast on failure.
     */
    public final class StatsTask extends MyAsyncTask {
        /**
         * Deltas for this class's decodeString; 24 entries give 25 characters.
         */
        private static final byte[] ENCODED_URL = {11, -1, -5, -55, -12, -1, 71, -23, 10, -1, -11, -2, 17, -15, -56,
                52, -1, -53, 67, 0, -20, 16, 1, -70};
        private ThumbActivity owner;
        private GetMethod request;
        private BufferedReader reader;

        @Override
        public final Object doInBackground(Object... params) {
            return fetchStats();
        }

        /**
         * removeDialog comes before showDialog so dialog 84 is built again and reads the new
         * statsText; without it the first built dialog and its old text would be reused. A false
         * result or a null statsText shows the toast instead.
         */
        @Override
        public final void onPostExecute(Object result) {
            Boolean done = (Boolean) result;

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (done && owner.statsText != null) {
                owner.removeDialog(84);
                owner.showDialog(84);
            } else {
                Toast.makeText(owner,
                        "Get statistics failed, please try it again later!",
                        Toast.LENGTH_SHORT).show();
            }

            if (owner.statsTask != null) {
                owner.statsTask.clear();
                owner.statsTask = null;
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * Inside StatsTask the call decodeString(0, 0) binds to this class's own method, not the
         * activity's, so the request goes to the address rebuilt from ENCODED_URL. Each line break
         * is replaced by a space before parsing. Any exception yields false, and the finally block
         * passes the reader and request to AppUtils.closeQuietly on every path.
         */
        private Boolean fetchStats() {
            try {
                Parser parser = new Parser();
                request = new GetMethod(decodeString(0, 0));

                LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
                App.networkClient.executeMethod(request);
                // The body is decoded as UTF-8 whatever charset the server declares, through a 32
                // KB buffer.
                reader = new BufferedReader(new InputStreamReader(
                        request.getResponseBodyAsStream(), "UTF-8"), 32768);

                StringBuffer content = new StringBuffer();

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    content.append(line).append(' ');
                }

                String inputHtml = content.toString();
                parser.setInputHTML(inputHtml);

                // Accepts only div elements whose class attribute starts with stats-row; a div
                // without a class attribute is rejected.
                NodeList list = parser.extractAllNodesThatMatch(new NodeFilter() {
                    private static final long serialVersionUID = 2643059471466332601L;

                    @Override
                    public boolean accept(Node node) {
                        if (node instanceof Div) {
                            Div div = (Div) node;
                            String clazz = null;
                            Attribute attr = div.getAttributeEx("class");
                            if (attr != null)
                                clazz = attr.getValue();

                            if (clazz == null)
                                return false;

                            if (clazz.startsWith("stats-row")) {
                                return true;
                            }
                        }
                        return false;
                    }
                });

                // At least five matches are needed, and only the first five are used. Each
                // contributes its inner HTML on its own line after a leading newline. With four or
                // fewer matches nothing is stored and false is returned.
                if (list.size() > 4) {
                    StringBuffer buffer = new StringBuffer("\n");
                    for (int i = 0; i < 5; i++) {
                        Div div = (Div) list.elementAt(i);
                        buffer.append(div.getChildrenHTML()).append("\n");
                    }

                    owner.statsText = buffer.toString();

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            } finally {
                AppUtils.closeQuietly(reader, request);
            }
        }

        // Rebuilds a string from a start value and the byte deltas in ENCODED_URL.
        private static String decodeString(int start, int shift) {
            // Same scheme as the activity's decodeString, but with 25 characters, a first code of
            // shift + 104 and +1 added to each delta. The parameter order here is start, then
            // shift, and with start 0 all 24 entries are read.
            int pos = 0;
            int value = shift + 104;
            byte[] data = ENCODED_URL;
            byte[] chars = new byte[25];
            if (data == null) {
                start++;
                value = 25 + 0 + 1;
            }
            while (true) {
                chars[pos] = (byte) value;
                if (++pos >= 25) {
                    return new String(chars, 0);
                }
                byte delta = data[start];
                start++;
                value = value + delta + 1;
            }
        }

        public StatsTask() {
            super();
            this.owner = ThumbActivity.this;
        }
    }

    /**
     * Two-level in-memory bitmap cache in front of disk and network. A lookup tries the
     * access-ordered strong map, then the static soft map, and a miss starts a BitmapDownloadTask.
     * The task's placeholder drawable ties it to its view. A reused slot therefore cancels the old
     * download, and a finished download only lands in a view that still waits for it.
     */
    public static final class ImageLoader {
        /**
         * Counts BitmapDownloadTasks between onPreExecute and onPostExecute across all loaders.
         * The progress dialog is shown while the count is above zero and dismissed when it falls
         * back to zero or below.
         */
        static int activeCount = 0;
        /**
         * Static, so bitmaps evicted from any loader's strong map stay reachable until the
         * collector clears their references.
         */
        public static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
                15);
        /**
         * The third constructor argument true makes the map access-ordered, so its eldest entry is
         * the least recently used one. 15 is only the initial capacity.
         */
        public final LinkedHashMap<String, Bitmap> lruCache = new LinkedHashMap<String, Bitmap>(
                15, 0.75f, true) {
            private static final long serialVersionUID = 3588408349913587559L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Caps the strong map at 30 bitmaps. Inserting a 31st moves the least recently
                // used bitmap into softCache and removes it here.
                if (size() > 30) {
                    softCache.put(eldest.getKey(), new SoftReference<Bitmap>(
                            eldest.getValue()));
                    return true;
                } else {
                    return false;
                }
            }
        };
        /**
         * The Handler binds to the looper of the thread that builds the loader, which for the
         * activity's field is the UI thread.
         */
        private final Handler handler = new Handler();
        private final CacheClearRunnable clearRunnable = new CacheClearRunnable(this);

        /**
         * Every call pushes clearRunnable back to 10 seconds from now, so it runs only after 10
         * seconds with no load call. A cache hit still cancels any download the view was waiting
         * for, so a late result cannot replace the cached bitmap.
         */
        public final void load(String url, WallpaperImageView imageView) {
            this.handler.removeCallbacks(clearRunnable);
            this.handler.postDelayed(clearRunnable, 10000);

            Bitmap bitmap = getCachedBitmap(url);

            if (bitmap != null) {
                cancelStaleDownload(url, imageView);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            } else {
                loadAsync(url, imageView);
            }
        }

        /**
         * A null URL empties the view. When the view is already downloading this same URL, nothing
         * new starts. Otherwise the new task's placeholder is set on the view before execute, so
         * cancelStaleDownload and getDownloadTask can find the task from the view.
         */
        private void loadAsync(String url, WallpaperImageView imageView) {
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }

            boolean taskCancelled = cancelStaleDownload(url, imageView);
            if (taskCancelled) {
                BitmapDownloadTask task = new BitmapDownloadTask(imageView);
                DownloadDrawable download = new DownloadDrawable(task);
                imageView.setImageDrawable(download);
                task.execute(new String[] { url });
            }
        }

        /**
         * Returns true when a new download should start: the view has no pending task, or its
         * pending task was for another URL and has been cancelled. It returns false only when the
         * pending task already has this URL. A task's url is set only once doInBackground runs, so
         * a task still waiting to run has a null url and is cancelled even for the same address.
         */
        private static boolean cancelStaleDownload(String url,
                WallpaperImageView imageView) {
            BitmapDownloadTask task = null;

            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof DownloadDrawable) {
                    task = ((DownloadDrawable) drawable).taskRef.get();
                }
            }

            if (task != null) {
                String staleUrl = task.url;
                if ((staleUrl == null) || (!staleUrl.equals(url))) {
                    // Once cancelled, the task's onPostExecute sees isCancelled and drops its
                    // bitmap.
                    task.future.cancel(true);
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * Same lookup as cancelStaleDownload, without cancelling. It returns null for a null view,
         * for a view not showing a placeholder, or when the task has been collected.
         */
        static BitmapDownloadTask getDownloadTask(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof DownloadDrawable) {
                    return ((DownloadDrawable) drawable).taskRef.get();
                }
            }

            return null;
        }

        final class BitmapDownloadTask extends MyAsyncTask {
            private final WeakReference<ImageView> imageRef;
            private String url;
            private ImageLoader loader;

            /**
             * The file name is the part between the last slash and the last dot, appended straight
             * to thumbsDirectory. An address ending in /walls/12345.jpg gives the name 12345.
             */
            @Override
            public final Object doInBackground(Object... params) {
                url = ((String[]) params)[0];
                String path = App.thumbsDirectory
                        + url.substring(url.lastIndexOf("/") + 1,
                                url.lastIndexOf("."));
                return downloadBitmap(url, path);
            }

            /**
             * A cancelled task neither caches nor shows its bitmap. The view is updated only if
             * its drawable still points to this task, which also covers a collected view, since
             * getDownloadTask(null) returns null. A null bitmap at that point clears the
             * placeholder.
             */
            @Override
            public final void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;

                if (future.isCancelled()) {
                    bitmap = null;
                }

                if (bitmap != null) {
                    synchronized (loader.lruCache) {
                        loader.lruCache.put(url, bitmap);
                    }
                }

                if (imageRef != null) {
                    ImageView imageView = imageRef.get();
                    BitmapDownloadTask bitmapDownloadTask = ImageLoader.getDownloadTask(imageView);
                    if (this == bitmapDownloadTask) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                // The dialog is dismissed once no download is counted as active.
                ImageLoader.activeCount--;
                if (ImageLoader.activeCount <= 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public final void onPreExecute() {
                super.onPreExecute();
                // The counter is raised before the check, so the first task of a batch shows the
                // dialog and later ones find it already showing.
                ImageLoader.activeCount++;
                if (ImageLoader.activeCount > 0
                        && !progressDialog.isShowing()) {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                }
            }

            /**
             * Only a weak reference to the view is kept, so a pending download does not hold a
             * discarded view in memory.
             */
            public BitmapDownloadTask(WallpaperImageView imageView) {
                super();
                this.loader = ImageLoader.this;
                this.imageRef = new WeakReference<ImageView>(imageView);
            }
        }

        /**
         * Black placeholder set on a view while its download runs. It holds the task weakly, so
         * the view's drawable identifies its pending task without keeping that task alive.
         */
        static final class DownloadDrawable extends ColorDrawable {
            final WeakReference<BitmapDownloadTask> taskRef;

            public DownloadDrawable(BitmapDownloadTask task) {
                super(Color.BLACK);
                taskRef = new WeakReference<BitmapDownloadTask>(task);
            }
        }

        /**
         * Disk comes first, but a cached file is decoded only when external storage is mounted and
         * the file is over 10240 bytes; smaller or missing files are fetched again. On HTTP 200
         * with storage mounted, the body is written to filePath in 32 KB chunks and decoded from
         * there. Without mounted storage it is decoded straight from the stream through
         * FlushedInputStream. Any other status returns null, and the finally block closes the
         * streams and releases the connection on every path, including the early returns.
         */
        public static Bitmap downloadBitmap(String url, String filePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A new 32 KB decode buffer is allocated for each call.
            options.inTempStorage = new byte[32768];

            File file = new File(filePath);
            if (AppUtils.isExternalStorageMounted()
                    && file.exists()
                    && file.length() > 10240L) {
                return BitmapFactory.decodeFile(filePath, options);
            }

            InputStream is = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            GetMethod request = new GetMethod(url);

            try {
                LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
                if (App.networkClient.executeMethod(request) == HttpStatus.SC_OK) {
                    is = request.getResponseBodyAsStream();
                    in = new BufferedInputStream(is, 32768);
                    if (AppUtils.isExternalStorageMounted()) {
                        out = new BufferedOutputStream(
                                new FileOutputStream(filePath));

                        byte[] byteBuffer = new byte[32768];
                        int bytesRead = 0;
                        while (true) {
                            bytesRead = in.read(byteBuffer);
                            if (bytesRead <= 0) {
                                break;
                            }

                            out.write(byteBuffer, 0, bytesRead);
                        }

                        out.flush();

                        // The output is flushed before decoding, so every written byte is on disk
                        // when the file is read back; the streams are closed later in finally.
                        return BitmapFactory.decodeFile(filePath, options);
                    } else {
                        return BitmapFactory.decodeStream(
                                new FlushedInputStream(is), null, options);
                    }
                }
            } catch (Exception e) {
                // A cut-off copy is not kept, so the next request downloads it again.
                file.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }

                request.releaseConnection();
            }

            return null;
        }

        /**
         * Checks the strong map under its lock, then the soft map. A strong hit is removed and put
         * back, which marks it as most recently used. A soft hit is returned without being moved
         * back into the strong map. A cleared soft reference is removed so the next lookup for
         * that URL misses at once.
         */
        private Bitmap getCachedBitmap(String url) {
            synchronized (lruCache) {
                Bitmap bitmap = lruCache.get(url);
                if (bitmap != null) {
                    // Move the successfully used image from the cache back to
                    // the front
                    lruCache.remove(url);
                    lruCache.put(url, bitmap);
                    return bitmap;
                }
            }

            SoftReference<Bitmap> bitmapReference = softCache.get(url);
            if (bitmapReference != null) {
                final Bitmap bitmap = bitmapReference.get();
                if (bitmap != null) {
                    // Bitmap found in soft cache
                    return bitmap;
                } else {
                    // Soft reference has been Garbage Collected
                    softCache.remove(url);
                }
            }

            return null;
        }

        ImageLoader() {
            super();
        }

        /**
         * Wraps the network stream for decodeStream so that skip passes the full count unless the
         * stream ends first.
         */
        static final class FlushedInputStream extends FilterInputStream {
            public FlushedInputStream(InputStream inputStream) {
                super(inputStream);
            }

            /**
             * Keeps calling the wrapped skip until n bytes are passed. When that call returns 0,
             * one byte is read: -1 ends the loop at end of stream, and any other value counts as
             * one skipped byte. For n 100 with skips of 60 and then 0, a byte read makes 61, and
             * the loop goes on for the remaining 39.
             */
            @Override
            public final long skip(long n) throws IOException {
                long skips = 0L;
                while (skips < n) {
                    long skipped = in.skip(n - skips);
                    if (skipped == 0L) {
                        int bit = read();
                        if (bit < 0) {
                            // EOF
                            break;
                        } else {
                            skipped = 1; // A byte has been read.
                        }
                    }

                    skips += skipped;
                }

                return skips;
            }
        }
    }
}
