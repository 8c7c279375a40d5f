/*
 * Location callback that passes the reported latitude and longitude, as decimal strings, to the
 * Mobclix instance it was built with.
 */
package app.loader;

import android.location.Location;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixLocation;

public final class LocationUpdateHandler extends MobclixLocation.LocationResult
{
    private Mobclix mobclix;

    LocationUpdateHandler(Mobclix mobclix) { this.mobclix = mobclix; }

    @Override
    public final void onLocation(Location location)
    {
        // Any exception, such as one from a null location, is caught and ignored, so a bad fix
        // never reaches the caller.
        try
        {
            Mobclix.setLatitude(mobclix, Double.toString(location.getLatitude()));
            Mobclix.setLongitude(mobclix, Double.toString(location.getLongitude()));
        }
        catch (Exception e) {}
    }
}
