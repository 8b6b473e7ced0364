package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a business marker on the market's near-me map: the business's name, category and
 * address, from its near-me record (markersAndObjects maps the marker's id to the record's index).
 */
public class CustomMapInfo implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> records;
    /**
     * Held by reference, so later changes to the records or the map show in windows opened
     * afterwards.
     */
    private final HashMap<String, String> markersAndObjects;

    public CustomMapInfo(LayoutInflater inflater, ArrayList<HashMap<String, String>> records,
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
        return fillInfoView(inflater, records, markersAndObjects.get(marker.getId()));
    }

    /** The record's name and its category above its address; a marker without a record shows nothing. */
    static View fillInfoView(LayoutInflater inflater, ArrayList<HashMap<String, String>> records, String index) {
        // A marker with no entry returns null, and the map then falls back to its default
        // contents.
        if (index == null) return null;
        // The index must be a decimal string within the list. Otherwise parseInt or get throws.
        HashMap<String, String> record = records.get(Integer.parseInt(index));
        // The second line always contains a newline, so it is never hidden even when the category
        // and address are absent.
        return CustomMapInfoBiz.fillInfoView(inflater, null, record.get("biz_short_name"),
                record.get("cat_name") + "\n" + record.get("biz_address"));
    }
}
