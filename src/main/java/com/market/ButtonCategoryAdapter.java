/*
 * Shows each category map as an uppercase button label and, on tap, stores the category id as a
 * session value and opens Main in the "subcategory" layout. getView reuses recycled rows through
 * ViewHolder. Each row's position is stored on its button tag, so the click listener finds the
 * clicked entry from the view itself. marketData is public and read only at click time, so the
 * caller must set it before a tap for it to be passed to the next screen.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ParserError", "ParserError"})
public class ButtonCategoryAdapter extends BaseAdapter {
	// Each entry is read by the keys "cat_name" for the label and "cat_id" for navigation, and
	// both values are trimmed before use.
	ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	private static LayoutInflater inflater = null;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;

	View vi;
	private Activity activity;
	public Typeface talnonorFont;
	public MarketObject marketData;
	
	public ButtonCategoryAdapter(Activity pActivity,ArrayList<HashMap<String, String>> pCategoryList){
		activity = pActivity;
		categoryList = pCategoryList;
		// The font is loaded from the app assets once per adapter and then applied to every bound
		// row.
		this.talnonorFont=		Typeface.createFromAsset(this.activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		inflater =		 (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	}
	
	public int getCount() {
		return this.categoryList.size();
	}

	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}
 
	
	public View getView(final int position, View convertView , ViewGroup parent) {
		vi = convertView;
		final ViewHolder holder;
		// A null convertView means a new row, so the layout is inflated and its views are looked
		// up once; later binds read them back from the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.button_layout, null);
			holder = new ViewHolder();
            holder.frmLayout = (FrameLayout) vi.findViewById(R.id.frameButton);
            holder.txt = (TextView) vi.findViewById(R.id.txtButton);
            vi.setTag(holder);
		}else{
			holder = (ViewHolder)vi.getTag();
		}
		// For example, " shoes " is shown as "SHOES", while the click passes the trimmed name in
		// its original case as "TEXT".
		holder.txt.setText(this.categoryList.get(position).get("cat_name").trim().toUpperCase());
		holder.txt.setTypeface(this.talnonorFont);
		holder.frmLayout.setTag(position);
		holder.frmLayout.setOnClickListener(new View.OnClickListener()
		  {
		   @Override
		   public void onClick(View v)
		   {
				  // Reading the index from the tag keeps it correct after a recycled row is
				  // rebound to another position.
				  int index = (Integer) v.getTag();
				  String catid = categoryList.get(index).get("cat_id").trim();
				  appHelpers.setSession("CAT_ID", catid, activity);
			
				  Bundle b=new Bundle();
				  // The bundle carries the id both as "Cat_id" and in the CAT_ID session value,
				  // plus the display name and the target layout name.
				  Intent i=new Intent(activity,Main.class);
				  b.putString("Cat_id",catid);
				  b.putString("TEXT", categoryList.get(index).get("cat_name").trim());
				  b.putString("layout", "subcategory");
				  b.putSerializable("market_data",marketData);
				  i.putExtras(b);
				 
				  ((Activity) v.getContext()).startActivityForResult(i, 1);
			  
		      }
		  });

		return vi;

	}
	 public static class ViewHolder {
		  public FrameLayout frmLayout;
		  public TextView txt;
		 }
}
