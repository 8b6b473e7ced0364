/*
 * Fills a grid of business tiles from a list of string maps, one map per row. Each tile shows an
 * icon, the short name, the category and five buttons. getView reuses recycled tiles through a
 * ViewHolder kept in the view's tag, then rebinds the text, the font and the accent colour from
 * marketData. It also wires each button to an intent built from the row's fields: the info button
 * opens Main with the row's fields in a bundle, and the directions, email, call and SMS buttons
 * appear only when their fields are filled.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Rows are keyed by field name. getView calls trim on biz_icon, biz_short_name and cat_name
	 * for every row, and the info button trims further keys such as description, biz_id and
	 * rating, so a row lacking any of them throws a NullPointerException when it is shown or
	 * clicked.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;
	public myImageLoader imageLoader;
	public boolean isScrolling;
	View vi;
	/**
	 * Supplies the accent colour string that Color.parseColor turns into every button's text and
	 * border colour, and the info button passes it whole to Main. It must be set before the first
	 * getView call, or binding fails with a NullPointerException.
	 */
	public MarketObject marketData;
	/**
	 * Starts false and is set true only after a call or SMS intent starts without throwing;
	 * nothing in this class resets it.
	 */
	public boolean activitySwitchFlag = false;
	/**
	 * Loaded once per adapter from the app's assets and applied to the name, the category and all
	 * five button labels.
	 */
	public Typeface talnonorFont;
	
	public GridAdapter(Activity pActivity, ArrayList<HashMap<String, String>> pBizList) {
		activity = pActivity;
		bizList = pBizList;
		// Each adapter keeps its own inflater, taken from its own activity.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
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
		// Ids are positions, so an id matches the same row only while the list order is unchanged.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// vi is a field, so the view being bound is shared between calls; getView runs on the UI
		// thread, so calls do not overlap.
		vi = convertView;

		ViewHolder holder;
		// The biz_icon key must be present in every row, or the trim throws. The icon URL is built
		// from the session's talnonorUrl plus "/icon/" plus the trimmed icon name.
		String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",activity),bizList.get(position).get("biz_icon").trim()), bizList.get(position).get("biz_icon").trim());
		// A new tile is inflated and its eight child views are looked up once. Recycled tiles
		// reuse the holder stored in their tag and skip the findViewById calls.
		if (convertView == null){
			vi = inflater.inflate(R.layout.biz_icon_layout, null);

			holder = new ViewHolder();
			holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
			holder.txtCatName = (TextView) vi.findViewById(R.id.griditemsubtext);
			holder.infoBut = (TextView) vi.findViewById(R.id.infoBut);
			holder.goBut = (TextView) vi.findViewById(R.id.goBut);
			holder.emailBut = (TextView) vi.findViewById(R.id.emailBut);
			holder.callBut = (TextView) vi.findViewById(R.id.callBut);
			holder.smsBut = (TextView) vi.findViewById(R.id.smsBut);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder) vi.getTag();
		}
		
		holder.imgGrid.setTag(fullURL);
		// Any exception from the image loader is printed and dropped, so a failed icon still
		// leaves the rest of the tile bound.
		try {
			imageLoader.DisplayLiveImage(fullURL, activity, holder.imgGrid, 60, 60);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// replaceAll takes a regex, so "\\\\'" matches a backslash followed by a quote. A stored
		// name such as Joe\'s becomes Joe's, and \" becomes ".
		holder.txtGrid.setText(bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.txtGrid.setTypeface(talnonorFont);
		holder.txtCatName.setText(bizList.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.txtCatName.setTypeface(talnonorFont);
		
		// Button labels come from string resources and go through the same unescaping as the row
		// text.
		holder.infoBut.setText(activity.getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")); 
		holder.infoBut.setTypeface(talnonorFont);
		holder.infoBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
		// The cast requires the button background from the layout to be a GradientDrawable; its
		// border is redrawn 2 pixels wide in the accent colour.
		GradientDrawable okButton_back = (GradientDrawable) holder.infoBut.getBackground();
		okButton_back.setStroke(2, Color.parseColor(marketData.getAccentColor()));
		
		holder.goBut.setText(activity.getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")); 
		holder.goBut.setTypeface(talnonorFont);
		holder.goBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
		GradientDrawable okButton_back1 = (GradientDrawable) holder.goBut.getBackground();
		okButton_back1.setStroke(2, Color.parseColor(marketData.getAccentColor()));

		holder.emailBut.setText(activity.getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")); 
		holder.emailBut.setTypeface(talnonorFont);
		holder.emailBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
		GradientDrawable okButton_back2 = (GradientDrawable) holder.emailBut.getBackground();
		okButton_back2.setStroke(2, Color.parseColor(marketData.getAccentColor()));
		
		holder.callBut.setText(activity.getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")); 
		holder.callBut.setTypeface(talnonorFont);
		holder.callBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
		GradientDrawable okButton_back3 = (GradientDrawable) holder.callBut.getBackground();
		okButton_back3.setStroke(2, Color.parseColor(marketData.getAccentColor()));
		
		holder.smsBut.setText(activity.getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")); 
		holder.smsBut.setTypeface(talnonorFont);
		holder.smsBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
		GradientDrawable okButton_back4 = (GradientDrawable) holder.smsBut.getBackground();
		okButton_back4.setStroke(2, Color.parseColor(marketData.getAccentColor())); 
		
		// Each button's tag holds the boxed position, and its listener reads the position back
		// from the tag rather than from the getView parameter.
		holder.infoBut.setTag(Integer.valueOf(position));
		holder.infoBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Intent x = new Intent(activity, Main.class);
				Bundle b = new Bundle();
				// Main is opened with layout "bizinfo" and the row's trimmed fields; only
				// biz_short_name is also unescaped, and the other fields pass as stored.
				b.putString("layout", "bizinfo");
				b.putString("icon", bizList.get(position).get("biz_icon").trim());
				b.putString("bizname", bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
				b.putString("catname", bizList.get(position).get("cat_name").trim());
				b.putString("description", bizList.get(position).get("description").trim());
				b.putString("biz_modules", bizList.get(position).get("biz_modules").trim());
				b.putString("biz_id", bizList.get(position).get("biz_id").trim());
				b.putString("biz_first_id", bizList.get(position).get("biz_first_id").trim());
				b.putString("biz_num_mod", bizList.get(position).get("biz_num_mod").trim());
				b.putString("ms_view_type", bizList.get(position).get("ms_view_type").trim());
				b.putString("biz_icon", bizList.get(position).get("biz_icon").trim());
				b.putString("rating", bizList.get(position).get("rating").trim());
				b.putString("biz_layout", bizList.get(position).get("biz_layout").trim());
				b.putSerializable("market_data", marketData);
				x.putExtras(b);
				x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				x.setAction(Intent.ACTION_MAIN);
				activity.startActivity(x);
			}
		});
		
		// The directions button needs both lati and long; if either is null or empty, the button
		// is hidden.
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("lati")) && !appHelpers.isNullOrEmpty(bizList.get(position).get("long"))){
			holder.goBut.setVisibility(View.VISIBLE);
			holder.goBut.setTag(Integer.valueOf(position));
			holder.goBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			        int position = (Integer) v.getTag();		
			        // The coordinates are trimmed and joined into a geo URI, so lati "32.1" and
			        // long "34.8" give geo:32.1,34.8.
			        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", bizList.get(position).get("lati").trim(), bizList.get(position).get("long").trim())));
					activity.startActivity(intent);
				}	         
			});
		} else {
			holder.goBut.setVisibility(View.GONE);
		}

		// Each contact button turns visible only when its field has a value and is hidden
		// otherwise, so a recycled view does not keep the visibility of the row it last showed.
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("email"))){
			holder.emailBut.setVisibility(View.VISIBLE);
			holder.emailBut.setTag(Integer.valueOf(position));
			holder.emailBut.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					try {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						// EXTRA_EMAIL takes an array of addresses; here it holds only the row's
						// one email, untrimmed.
						String[] aEmailList = {bizList.get(position).get("email")};
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						activity.startActivity(emailIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						// If no app handles the intent, startActivity throws
						// ActivityNotFoundException, and an error text is shown in the custom
						// toast layout of the activity that owns the clicked view.
						appHelpers.mess((Activity) v.getContext(), (ViewGroup) ( (Activity) v.getContext() ).findViewById( R.id.custom_toast_layout_id ), v.getResources().getString(R.string.menu_label_30), "error" );
					}
				}
			});
		} else {
			holder.emailBut.setVisibility(View.GONE);
		}
		
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("call"))){
			holder.callBut.setVisibility(View.VISIBLE);
			holder.callBut.setTag(Integer.valueOf(position));
			holder.callBut.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					try {
						final Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
						// The row's call field goes into a tel: URI untrimmed, exactly as stored.
						sendIntent.setData(Uri.parse(String.format("tel:%s", bizList.get(position).get("call"))));
						activity.startActivity(sendIntent);
						// Set only after startActivity returns, so a thrown
						// ActivityNotFoundException leaves the flag unchanged.
						activitySwitchFlag = true;
					} catch (android.content.ActivityNotFoundException ex) {
						appHelpers.mess((Activity) v.getContext(), (ViewGroup) ( (Activity) v.getContext() ).findViewById( R.id.custom_toast_layout_id ), v.getResources().getString(R.string.menu_label_39), "error" );
					}
				}
			});
		} else {
			holder.callBut.setVisibility(View.GONE);
		}

		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("sms"))){
			holder.smsBut.setVisibility(View.VISIBLE);
			holder.smsBut.setTag(Integer.valueOf(position));
			holder.smsBut.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					try {
						final Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
						// Built the same way as the call URI, but with the sms: scheme and the
						// row's sms field.
						sendIntent.setData(Uri.parse(String.format("sms:%s", bizList.get(position).get("sms"))));
						activity.startActivity(sendIntent);
						activitySwitchFlag = true;
					} catch (android.content.ActivityNotFoundException ex)  {
						appHelpers.mess((Activity) v.getContext(), (ViewGroup) ( (Activity) v.getContext() ).findViewById( R.id.custom_toast_layout_id ), v.getResources().getString(R.string.menu_label_29), "error" );
					}
				}
			});
		} else {
			holder.smsBut.setVisibility(View.GONE);
		}
		
		return vi;
	}
	
	/**
	 * Caches the tile's eight child views, so a recycled tile is rebound without searching its
	 * view hierarchy again.
	 */
	public static class ViewHolder {
		public ImageView imgGrid;
        public TextView txtGrid;
        public TextView txtCatName;
        public TextView infoBut;
        public TextView goBut;
        public TextView emailBut;
        public TextView callBut;
        public TextView smsBut;
	}

}
