/*
 * Turns a list of business rows, each a map of strings, into grid cells that show an icon and a
 * short name in the pack's font and icon text colour from PackInfo.PackProperty. Cells are reused
 * through a ViewHolder stored in each view's tag, and the row index travels in the clickable
 * layout's tag. A tap copies that row's fields into a bundle and starts the activity named by its
 * biz_layout value, for a result.
 */
package com.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class PackGridAdapter.
 */
public class PackGridAdapter extends BaseAdapter
{

	/** The activity. */
	private Activity activity;

	/**
	 * Keeps the caller's list itself, so later changes to it show on the next getView.
	 */
	public PackGridAdapter(Activity pActivity,ArrayList<HashMap<String, String>> pBizList) {
		activity = pActivity;
		bizList=pBizList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(activity.getApplicationContext());
	}

	/**
	 * This empty list is replaced in the constructor, since field initializers run before the
	 * constructor body.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	public myImageLoader imageLoader;
	/**
	 * Each instance holds its own inflater, set by its constructor from its own activity.
	 */
	private LayoutInflater inflater = null;
	View vi;
	public boolean isScrolling;

	@Override
	public int getCount()
	{
		return bizList.size();

	}

	/**
	 * Returns the position, not the row's map.
	 */
	public Object getItem(int pos)
	{
		return pos;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		vi = convertView;

		// The icon URL is built from the session value talnonorUrl, then /icon/, then the trimmed
		// icon name.
		String fullURL=appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",activity),bizList.get(position).get("biz_icon").trim()), bizList.get(position).get("biz_icon").trim());
		ViewHolder holder;

		// A cell is inflated only when no recycled view is given; a recycled one brings its holder
		// in its tag.
		if (convertView == null)
		{

			vi = inflater.inflate(R.layout.pack_icon_layout, null);
			holder = new ViewHolder();
			holder.layoutGrid = (LinearLayout) vi.findViewById(R.id.layoutGridbtn);
			holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);			
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}
		// Written on every bind, so a recycled cell's click handler reads the row it now shows.
		holder.layoutGrid.setTag(position);
		holder.imgGrid.setTag(fullURL);
		
		try
		{


			// A failure to load the icon is only logged, and the cell still gets its text, colour
			// and font.
			imageLoader.DisplayLocalImage(fullURL, holder.imgGrid,String.format("bizImages/%s", bizList.get(position).get("biz_id")),80,80);


		} catch (Exception e)
		{
			 		
			e.printStackTrace();
		}

		// The font file is read from assets under fonts/ on every bind.
		Typeface font = Typeface.createFromAsset(activity.getAssets(),String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));		
		
		// Backslash-escaped quotes are restored, for example Cafe\'s becomes Cafe's.
		String bizShotName=bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'","'").replaceAll("\\\\\"", "\"");	
		holder.txtGrid.setText(bizShotName);
		holder.txtGrid.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_icon_text_color()));
		holder.txtGrid.setTypeface(font);
		
		holder.layoutGrid.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				int index = (Integer) v.getTag();

				String biz_id = bizList.get(index).get("biz_id").trim();
				String biz_first_id=bizList.get(index).get("biz_first_id").trim();
				String biz_num_mod = bizList.get(index).get("biz_num_mod").trim();
				String biz_mod_mod_name ="";
				String ms_view_type = bizList.get(index).get("ms_view_type").trim();
				String biz_layout=bizList.get(index).get("biz_layout").trim();
				// Shared BizInfo state is reset and the fromShortcut session value is set to 0
				// before the next screen opens.
				BizInfo.BizProperty.set_biz_first_name("category.Category");
				BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
				appHelpers.setSession("fromShortcut","0",activity);
				Bundle bBiz = new Bundle();

				bBiz.putString("biz_id", biz_id);
				bBiz.putString("biz_num_mod", biz_num_mod);
				bBiz.putString("modID", biz_first_id);
				bBiz.putString("biz_mod_mod_name",biz_mod_mod_name);
				// The target opens at level 1 under parent 0, with fromMenu 0 and an empty
				// biz_mod_mod_name.
				bBiz.putString("ms_level_no","1");
				bBiz.putString("md_parent","0");
				bBiz.putString("ms_view_type",ms_view_type);
				bBiz.putString("fromMenu","0");

				try
				{

					// The target activity is found by name as com.jaltaTix.Layout plus biz_layout.
					// An unknown layout is only logged, and nothing opens.
					Intent i=new Intent(activity,Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
					i.putExtras(bBiz);
					((Activity) v.getContext()).startActivityForResult(i, 101);  
					// Set only after startActivityForResult returns; a class that cannot be found
					// skips it.
					activitySwitchFlag=true;									  	

				}
				catch (ClassNotFoundException e)
				{

					e.printStackTrace();
				}
			}

		});

		return vi;
	}
	public boolean activitySwitchFlag=false;
	/** The Class ViewHolder. */
	public static class ViewHolder
	{

		/** The img grid. */
		public ImageView imgGrid;

		/** The layout grid. */
		public LinearLayout layoutGrid;

		/** The txt grid. */
		public TextView txtGrid;

	}
}
