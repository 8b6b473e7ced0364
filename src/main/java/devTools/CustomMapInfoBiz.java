package devTools;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talnonor.R;

/**
 * Info window of the business marker on the Google map: the business's icon beside its name
 * (the marker's title) and address (the marker's snippet), inside the map's default frame.
 */
public class CustomMapInfoBiz implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final Bitmap bizIcon;

    /** bizIcon may be null; the window then shows the texts only. */
    public CustomMapInfoBiz(LayoutInflater inflater, Bitmap bizIcon) {
        this.inflater = inflater;
        this.bizIcon = bizIcon;
    }

    /** Null keeps the default window frame; the contents come from getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return fillInfoView(inflater, bizIcon, marker.getTitle(), marker.getSnippet());
    }

    /** Inflates map_info_biz with the icon, name and address; an empty text is hidden. */
    static View fillInfoView(LayoutInflater inflater, Bitmap icon, String name, String address) {
        // A null parent means the root's layout parameters are not applied, and the window is
        // sized by its contents.
        View v = inflater.inflate(R.layout.map_info_biz, null);
        ImageView iconView = (ImageView) v.findViewById(R.id.map_info_icon);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        } else {
            // GONE rather than INVISIBLE, so the texts take up the icon's space.
            iconView.setVisibility(View.GONE);
        }
        setTextOrHide((TextView) v.findViewById(R.id.map_info_name), name);
        setTextOrHide((TextView) v.findViewById(R.id.map_info_address), address);
        return v;
    }

    private static void setTextOrHide(TextView view, String text) {
        // Whitespace-only text counts as empty. A marker without a title or snippet hides that
        // line.
        if (text == null || text.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
