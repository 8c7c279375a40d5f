/*
 * Scrapes wallpaper listing pages and detail pages for one app-wide source. buildUrl assembles a
 * listing URL from the current tab, that tab's page counter and the user's stored filter
 * preferences. loadThumbnails fetches that URL through the shared App.networkClient and appends
 * one WallpaperItem per matching thumbnail to the current tab's list. resolveUrl fetches a single
 * detail page and decodes the image address embedded in it. Both fetchers read App.cacheManager
 * rather than this instance, so currentTab must be set there before calling them. Favourites and
 * history are rebuilt from SharedPreferences, and embedded strings are built at run time by
 * buildAlphabet from keyBytes.
 */
package app.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.l9i.App;
import com.l9i.wpdl.Tabs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;

public final class WallpaperFetcher extends WallpaperSource {

    /**
     * Running deltas read by buildAlphabet: each call reads a contiguous run starting at its first
     * argument, so changing one entry alters every string whose run covers it.
     */
    private static final byte[] keyBytes = {13, 1, -3, -53, -10, 1, 73, -21, 12, 1, -9, 0, 19, -13, -54, 54, 1, 3, -12, 2, 14, -19, 4, 1, 7, -3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 8, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, -73, 2, 2, 2, 2, 2, 2, 2, 2, 2, -13, 5, 15};

    /**
     * A page size of 32 is used both ways: buildUrl multiplies it with page counters to form
     * result offsets, and loadThumbnails compares it with the number of thumbnails found.
     */
    public WallpaperFetcher(Context ctx) {
        this.context = ctx;
        this.baseUrl = buildAlphabet(0, 16, -47);
        this.pageSize = 32;
        // Indexed by App.cacheManager.categoryIndex in buildUrl, where indices 3 and 4 (Animal and
        // Anime) get fixed numeric filters, so inserting or reordering entries shifts which names
        // receive them.
        this.categories = new String[]{"3D", "Abstract", "Android", "Animal", "Anime", "Art", "Baby", "Beach", "Bird", "Car", "Cat", "City", "Colorful", "Design", "Dog", "Eye", "Flower", "Food", "Funny", "Football", "Game", "Girl", "Logo", "Love", "Man", "Military", "Model", "Motorcycle", "Movie", "Nature", "Ocean", "Pattern", "Plane", "Quotes", "Road", "Sky", "Sunset", "Space", "Tree", "Waterfall", "Women"};
    }

    /**
     * Returns true once the page is read and its thumbnails added, and false on any Exception;
     * other Throwables are rethrown. The reader and method are released on every path.
     */
    @Override
    public boolean loadThumbnails() {
        GetMethod method = null;
        BufferedReader reader = null;
        try {
            Parser parser = new Parser();
            String buildUrl = App.cacheManager.buildUrl();
            method = new GetMethod(buildUrl);
            // Only writes a trace message under the HttpClient logger; the request itself is sent
            // by the next call.
            LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
            App.networkClient.executeMethod(method);
            // readLine strips line terminators, so the parser receives the page as one joined
            // line, a space standing for each line break so that a tag broken across lines
            // still parses.
            reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"), 32768);
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = reader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine).append(' ');
            }
            parser.setInputHTML(stringBuffer.toString());
            // Keeps img tags whose whole src fits the pattern, so .../thumb-123.jpg matches but a
            // src with a query string after the extension does not, because matches requires the
            // entire string to fit.
            NodeList extractNodes = parser.extractAllNodesThatMatch(new NodeFilter() {
                private static final long serialVersionUID = 3889412742512086030L;

                @Override
                public boolean accept(Node htmlNode) {
                    if (htmlNode instanceof ImageTag) {
                        TagNode node = (ImageTag) htmlNode;
                        String str = null;
                        Attribute attribute = node.getAttributeEx("src");
                        if (attribute != null) {
                            str = attribute.getValue();
                        }
                        if (str != null && str.matches(".*thumb-[0-9]+.jpg")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // A short page still adds its items. It only also marks the tab exhausted.
            int size = extractNodes.size();
            // fewer results than a full page: flag the current tab
            if (size < App.cacheManager.pageSize) {
                // With pageSize 32, a page of 20 thumbnails sets the flag, while exactly 32 leaves
                // it false even when nothing follows, so exhaustion shows only on a later short or
                // empty fetch. Tabs other than these five are left unflagged.
                if (App.cacheManager.currentTab == Tabs.LATEST) {
                    App.cacheManager.latestTab.exhausted = true;
                } else if (App.cacheManager.currentTab == Tabs.POPULAR) {
                    App.cacheManager.popularTab.exhausted = true;
                } else if (App.cacheManager.currentTab == Tabs.RANDOM) {
                    App.cacheManager.randomTab.exhausted = true;
                } else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
                    App.cacheManager.categoryTab.exhausted = true;
                } else if (App.cacheManager.currentTab == Tabs.SEARCH) {
                    App.cacheManager.searchTab.exhausted = true;
                }
            }
            // The filter accepted only ImageTag nodes, so this cast holds; currentTab is read
            // again for each item, picking the same list as the exhausted check above.
            for (int i = 0; i < size; i++) {
                String imageUrl = ((ImageTag) extractNodes.elementAt(i)).getImageURL();
                if (App.cacheManager.currentTab == Tabs.LATEST) {
                    App.cacheManager.latestTab.items.add(new WallpaperItem(imageUrl));
                } else if (App.cacheManager.currentTab == Tabs.POPULAR) {
                    App.cacheManager.popularTab.items.add(new WallpaperItem(imageUrl));
                } else if (App.cacheManager.currentTab == Tabs.RANDOM) {
                    App.cacheManager.randomTab.items.add(new WallpaperItem(imageUrl));
                } else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
                    App.cacheManager.categoryTab.items.add(new WallpaperItem(imageUrl));
                } else if (App.cacheManager.currentTab == Tabs.SEARCH) {
                    App.cacheManager.searchTab.items.add(new WallpaperItem(imageUrl));
                }
            }
        } catch (Exception e) {
            // Cleanup must happen in each exit branch because there is no finally block here.
            AppUtils.closeQuietly(reader, method);
            return false;
        } catch (Throwable th) {
            // Errors that are not Exceptions still release the connection before propagating.
            AppUtils.closeQuietly(reader, method);
            throw th;
        }
        AppUtils.closeQuietly(reader, method);
        return true;
    }

    /**
     * Returns the decoded image address, or null when the page lacks exactly one matching div or
     * any Exception occurs; the finally block closes the reader and connection on every path.
     */
    @Override
    public String resolveUrl(String pageUrl) {
        GetMethod method = null;
        BufferedReader reader = null;
        try {
            Parser parser = new Parser();
            method = new GetMethod(pageUrl);
            LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
            App.networkClient.executeMethod(method);
            reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"), 32768);
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = reader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine).append(' ');
            }
            parser.setInputHTML(stringBuffer.toString());
            NodeList extractNodes = parser.extractAllNodesThatMatch(new NodeFilter() {
                private static final long serialVersionUID = 6398368951407174886L;

                @Override
                public boolean accept(Node htmlNode) {
                    // The id is lower-cased before the suffix test, so an id such as mainBigWall
                    // also matches.
                    if (htmlNode instanceof Div) {
                        TagNode node = (Div) htmlNode;
                        String str = null;
                        Attribute attribute = node.getAttributeEx("id");
                        if (attribute != null) {
                            str = attribute.getValue();
                        }
                        if (str != null && str.toLowerCase().endsWith("bigwall")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Zero matches and several matches are both treated as failure rather than choosing
            // one.
            if (extractNodes.size() != 1) {
                return null;
            }
            String text = ((Div) extractNodes.elementAt(0)).getChildrenHTML();
            // Takes the text between the first B(' and the first ')+ in the div's inner HTML, so
            // children containing B('abcd')+ yield abcd. If ')+ is absent, substring gets an end
            // of -1 and throws, and the catch turns that into null.
            return decodeBase64(text.substring(text.indexOf("B('") + 3, text.indexOf("')+")));
        } catch (Exception e) {
            return null;
        } finally {
            AppUtils.closeQuietly(reader, method);
        }
    }

    /**
     * Handles four input characters per pass: each one's position in the alphabet from
     * buildAlphabet is a 6-bit value, the four are packed into 24 bits and split into up to three
     * character codes, and the pieces are joined in order. Null or empty input returns null. Each
     * code is a single value from 0 to 255 turned into one char, so multi-byte UTF-8 sequences
     * come out as separate characters.
     */
    private static String decodeBase64(String str) {
        String alphabet = buildAlphabet(26, -23, 0);
        int i = 0;
        int count = 0;
        if (str != null && str.length() != 0) {
            String[] strArr = new String[str.length()];
            do {
                int indexOf = alphabet.indexOf(str.charAt(i++));
                int i2 = i + 1;
                int indexOf2 = alphabet.indexOf(str.charAt(i));
                int i3 = i2 + 1;
                int indexOf3 = alphabet.indexOf(str.charAt(i2));
                i = i3 + 1;
                int indexOf4 = alphabet.indexOf(str.charAt(i3));
                // Worked example: positions 1, 2, 3, 4 pack to 262144 + 8192 + 192 + 4 = 270532,
                // which splits into 270532 >> 16 = 4, (270532 >> 8) & 255 = 1056 & 255 = 32, and
                // 270532 & 255 = 196.
                int i4 = (indexOf << 18) | (indexOf2 << 12) | (indexOf3 << 6) | indexOf4;
                int i5 = (i4 >> 16) & 255;
                int i6 = (i4 >> 8) & 255;
                int i7 = i4 & 255;
                // index 64 is the padding character
                if (indexOf3 == 64) {
                    // Padding in the third slot keeps only the first value; padding in the fourth
                    // keeps the first two.
                    int index = count++;
                    int[] iArr = {i5};
                    strArr[index] = new String(iArr, 0, iArr.length);
                } else if (indexOf4 == 64) {
                    int index = count++;
                    int[] iArr2 = {i5, i6};
                    strArr[index] = new String(iArr2, 0, iArr2.length);
                } else {
                    int index = count++;
                    int[] iArr3 = {i5, i6, i7};
                    strArr[index] = new String(iArr3, 0, iArr3.length);
                }
            } while (i < str.length());
            // strArr has one slot per input character, far more than the number of groups, so the
            // unused null slots are skipped when joining.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i10 = 0; i10 < strArr.length; i10++) {
                if (strArr[i10] != null) {
                    stringBuilder.append(strArr[i10]);
                }
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Appends a path to baseUrl chosen by currentTab. The offset is (page - 1) * pageSize, so page
     * 3 gives 64. Two numeric filters come from boolean preferences, and min_width and min_height
     * form a WxH segment, which is 0x0 when unset.
     */
    @Override
    public String buildUrl() {
        StringBuffer stringBuffer = new StringBuffer(this.baseUrl);
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(buildAlphabet(17, 24, -55), 0);
        int i2;
        if (sharedPreferences.getBoolean("show_sexy_girls", false)) {
            i2 = 110;
        } else {
            i2 = 100;
        }
        int i3;
        if (sharedPreferences.getBoolean("show_animes", false)) {
            i3 = 213;
        } else {
            i3 = 23;
        }
        int i4 = sharedPreferences.getInt("min_width", 0);
        int i5 = sharedPreferences.getInt("min_height", 0);
        // For example, LATEST on page 2 with no preferences set gives
        // /search/32/23/gteq/0x0/0/100.
        if (this.currentTab == Tabs.LATEST) {
            stringBuffer.append("/search/").append((this.latestTab.page - 1) * this.pageSize).append("/").append(i3).append("/gteq/").append(i4).append("x").append(i5).append("/0/").append(i2);
        } else if (this.currentTab == Tabs.POPULAR) {
            stringBuffer.append("/toplist/").append((this.popularTab.page - 1) * this.pageSize).append("/").append(i3).append("/gteq/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/32/3d");
        } else if (this.currentTab == Tabs.RANDOM) {
            // RANDOM carries no offset, so its page counter does not change the URL.
            stringBuffer.append("/random/").append(i3).append("/gteq/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/32");
        } else if (this.currentTab == Tabs.SEARCH) {
            int i6;
            // Colour mode sends the red, green and blue components of the picked colour; the
            // default Color.WHITE gives 255/255/255.
            if (App.cacheManager.searchTab.colorMode) {
                i6 = App.cacheManager.searchTab.color;
                stringBuffer.append("/search/color/").append(Color.red(i6)).append("/").append(Color.green(i6)).append("/").append(Color.blue(i6)).append("/").append((this.searchTab.page - 1) * this.pageSize).append("/").append(i3).append("/gteq/").append(i4).append("x").append(i5).append("/0/").append(i2);
            } else {
                try {
                    // Keywords are URL-encoded as UTF-8, so red car becomes red+car; in this form
                    // the offset comes last instead of right after the search segment.
                    stringBuffer.append("/search/").append(URLEncoder.encode(this.searchTab.query, "UTF-8")).append("/").append(i3).append("/").append("gteq").append("/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/").append("desc").append("/").append("relevance").append("/").append("wallpapers").append("/").append((this.searchTab.page - 1) * this.pageSize);
                } catch (Exception e) {
                }
            }
        } else if (this.currentTab == Tabs.CATEGORY) {
            try {
                // The category name serves as the query; index 3 forces 23 and index 4 forces 1 in
                // the segment that otherwise comes from the show_animes preference.
                if (App.cacheManager.categoryIndex == 3) {
                    stringBuffer.append("/search/").append(URLEncoder.encode(this.categories[App.cacheManager.categoryIndex], "UTF-8")).append("/").append(23).append("/").append("gteq").append("/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/").append("desc").append("/").append("relevance").append("/").append("wallpapers").append("/").append((this.categoryTab.page - 1) * this.pageSize);
                } else {
                    if (App.cacheManager.categoryIndex == 4) {
                        stringBuffer.append("/search/").append(URLEncoder.encode(this.categories[App.cacheManager.categoryIndex], "UTF-8")).append("/").append(1).append("/").append("gteq").append("/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/").append("desc").append("/").append("relevance").append("/").append("wallpapers").append("/").append((this.categoryTab.page - 1) * this.pageSize);
                    } else {
                        stringBuffer.append("/search/").append(URLEncoder.encode(this.categories[App.cacheManager.categoryIndex], "UTF-8")).append("/").append(i3).append("/").append("gteq").append("/").append(i4).append("x").append(i5).append("/0/").append(i2).append("/").append("desc").append("/").append("relevance").append("/").append("wallpapers").append("/").append((this.categoryTab.page - 1) * this.pageSize);
                    }
                }
            } catch (Exception e2) {
            }
        }
        // For a tab outside the five handled, only baseUrl is returned.
        return stringBuffer.toString();
    }

    @Override
    public void loadFavorites() {
        // Clearing first makes repeated calls replace the list rather than append duplicates; no
        // ordering is imposed beyond what getAll returns.
        App.cacheManager.favoriteTab.items.clear();
        Iterator it = this.context.getSharedPreferences("favorites_list", Context.MODE_PRIVATE).getAll().values().iterator();
        while (it.hasNext()) {
            // Every stored value must be a String for this cast. Fields are split on #&#, entries
            // whose first field is not sa are skipped, and sa#&#u1#&#u2 yields an item built from
            // u1 and u2.
            String[] split = ((String) it.next()).split("#&#");
            if (split[0].equals("sa")) {
                if (split.length == 3) {
                    App.cacheManager.favoriteTab.items.add(new WallpaperItem(split[1], split[2]));
                } else {
                    App.cacheManager.favoriteTab.items.add(new WallpaperItem(split[1]));
                }
            }
        }
    }

    @Override
    public void loadHistories() {
        App.cacheManager.historyTab.items.clear();
        // Same format and rules as loadFavorites, read from histories_list into historyTab.
        Iterator it = this.context.getSharedPreferences("histories_list", Context.MODE_PRIVATE).getAll().values().iterator();
        while (it.hasNext()) {
            String[] split = ((String) it.next()).split("#&#");
            if (split[0].equals("sa")) {
                if (split.length == 3) {
                    App.cacheManager.historyTab.items.add(new WallpaperItem(split[1], split[2]));
                } else {
                    App.cacheManager.historyTab.items.add(new WallpaperItem(split[1]));
                }
            }
        }
    }

    // Decodes an embedded string from keyBytes, starting at the given offset.
    private static String buildAlphabet(int i, int i2, int i3) {
        // The first character's code is the second argument plus 88, and the length is the third
        // argument plus 65. Each later code adds keys[i] - 1 to the previous one, reading keyBytes
        // from the first argument onward, so deltas 5 and 3 after a start code c give c, c+4, c+6.
        // The byte cast wraps codes modulo 256.
        int index = i2 + 88;
        int length = i3 + 65;
        int i4 = 0;
        byte[] keys = keyBytes;
        byte[] bytes = new byte[length];
        if (keys == null) {
            index = length + i++ - 1;
        }
        while (true) {
            bytes[i4] = (byte) index;
            if (++i4 >= length) {
                // This constructor's zero high byte maps each byte to one char, so negative bytes
                // become chars 128 to 255.
                return new String(bytes, 0);
            }
            byte b = keys[i];
            i++;
            index = index + b - 1;
        }
    }

}
