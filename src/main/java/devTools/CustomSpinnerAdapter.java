package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnonor.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter over a JSONArray of objects: each row shows the value under the name key, and
 * its view is tagged with the value under the id key so callers can read the chosen id from the
 * selected view. getItem returns the row's JSONObject.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    private final Activity activity;
    private final JSONArray items;
    private final String idKey;
    private final String nameKey;

    public CustomSpinnerAdapter(Activity pActivity, JSONArray pItems, String pIdKey, String pNameKey) {
        activity = pActivity;
        items = pItems == null ? new JSONArray() : pItems;
        idKey = pIdKey;
        nameKey = pNameKey;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.custom_spinner_item_text, parent, false);
        }
        JSONObject item = items.optJSONObject(position);
        String name = item == null ? "" : item.optString(nameKey, "");
        String id = item == null ? "" : item.optString(idKey, "");
        ((TextView) row.findViewById(R.id.text1)).setText(name);
        row.setTag(id);
        return row;
    }
}
