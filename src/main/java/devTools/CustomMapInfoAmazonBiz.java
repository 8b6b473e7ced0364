package devTools;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;

/**
 * Amazon map twin of {@link CustomMapInfoBiz}: the business's icon, name (the marker's title) and
 * address (the marker's snippet) inside the map's default frame.
 */
public class CustomMapInfoAmazonBiz implements AmazonMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final Bitmap bizIcon;

    /** bizIcon may be null; the window then shows the texts only. */
    public CustomMapInfoAmazonBiz(LayoutInflater inflater, Bitmap bizIcon) {
        this.inflater = inflater;
        // Held by reference; the same bitmap is shown in every window.
        this.bizIcon = bizIcon;
    }

    /** Null keeps the default window frame; the contents come from getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Uses the Google version's layout, so both maps show the same window.
        return CustomMapInfoBiz.fillInfoView(inflater, bizIcon, marker.getTitle(), marker.getSnippet());
    }
}
