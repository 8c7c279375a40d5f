/*
 * Parses a fixed content-provider URI in a static initializer when the class is first loaded; the
 * parsed value is not stored.
 */
package app.loader;

import android.net.Uri;

public class AttributionProviderHolder {

static {
  Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
}


}
