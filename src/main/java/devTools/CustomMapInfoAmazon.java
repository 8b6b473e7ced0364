/*
 * Builds info windows for business markers on an Amazon map. The marker's id is looked up in
 * markersAndObjects to find the index of its near-me record in records, and CustomMapInfo's shared
 * fillInfoView turns that record into the view.
 */
package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/** Amazon map twin of {@link CustomMapInfo}. */
public class CustomMapInfoAmazon implements AmazonMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> records;
    private final HashMap<String, String> markersAndObjects;

    public CustomMapInfoAmazon(LayoutInflater inflater, ArrayList<HashMap<String, String>> records,
                               HashMap<String, String> markersAndObjects, Activity activity) {
        this.inflater = inflater;
        this.records = records;
        this.markersAndObjects = markersAndObjects;
    }

    /** Null keeps the default window frame; the contents come from getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A marker missing from markersAndObjects gives a null index, and then no contents view is
        // built. Any other index must parse as an int within records' range.
        return CustomMapInfo.fillInfoView(inflater, records, markersAndObjects.get(marker.getId()));
    }
}
