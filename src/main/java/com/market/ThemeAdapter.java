/*
 * Shows a grid of theme preview images, one per row of string maps, using each row's tmpl_image
 * value directly as the image URL. getView inflates a new tile or recycles one holding a single
 * ImageView, tags it with the URL and asks the image loader to draw an 80 by 142 image into it.
 * getItem and getItemId return the position, not row data.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Every row needs a tmpl_image key; when it is missing, null goes to setTag and to the loader.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	/**
	 * Each instance holds its own inflater, set by its constructor from its own activity.
	 */
	private LayoutInflater inflater = null;
	public myImageLoader imageLoader;
	public boolean isScrolling;
	View vi;
	public boolean activitySwitchFlag = false;
	
	public ThemeAdapter(Activity pActivity, ArrayList<HashMap<String, String>> pBizList) {
		activity = pActivity;
		bizList = pBizList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(this.activity);
	}

	@Override
	public int getCount() {
		return bizList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vi = convertView;
		ViewHolder holder;
		// A new tile is inflated and its image view looked up once; recycled tiles take the holder
		// back from their tag.
		if (convertView == null){
			vi = inflater.inflate(R.layout.theme_layout, null);
			holder = new ViewHolder();
			holder.tmpl_image = (ImageView) vi.findViewById(R.id.theme_image);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder) vi.getTag();
		}
		
		holder.tmpl_image.setTag(bizList.get(position).get("tmpl_image"));
		try {
			imageLoader.DisplayLiveImage(bizList.get(position).get("tmpl_image"), activity, holder.tmpl_image, 80, 142);
		} catch (Exception e) {
			// getMessage can be null, and Log.e with a null message throws, so the message is
			// passed through String.valueOf.
			Log.e("ThemeAdapter - Error", String.valueOf(e.getMessage()));
		}

		return vi;
	}
	
	/**
	 * Holds the tile's only image view, so recycled tiles skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView tmpl_image;
	}

}
