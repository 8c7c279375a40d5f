package app.loader;

import android.location.Location;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixLocation;

/**
 * Receives a location fix and passes latitude and longitude on as strings.
 */
public final class LocationUpdateHandler extends MobclixLocation.LocationResult
{
    private Mobclix mobclix;

    LocationUpdateHandler(Mobclix mobclix) { this.mobclix = mobclix; }

    @Override
    public final void 鷭(Location location)
    {
        try
        {
            Mobclix.鷭(mobclix, Double.toString(location.getLatitude()));
            Mobclix.櫯(mobclix, Double.toString(location.getLongitude()));
        }
        catch (Exception e) {}
    }
}
