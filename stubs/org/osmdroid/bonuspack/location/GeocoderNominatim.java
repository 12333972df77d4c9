/* Stand-in for the osmdroid bonus pack (not served by any registry here): only what the app uses. */
package org.osmdroid.bonuspack.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reverse geocoding by the Nominatim web service, which is not reachable from here: every lookup
 * honestly finds no address and returns an empty list.
 */
public class GeocoderNominatim {
    public GeocoderNominatim(Context context) {}

    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return new ArrayList<Address>();
    }
}
