/*
 * Shows sub-categories as uppercase buttons, reusing rows through ViewHolder like the category
 * list. A tap either shows an error message when the entry's "biz_count" is "0", or stores the
 * sub-category id in the session and opens Main in the "bizlist" layout. The row position is kept
 * on the button tag so the listener resolves the entry that the row currently shows. marketData
 * must be set by the caller before a tap for it to be passed on.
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
public class ButtonSubCatAdapter extends BaseAdapter {
	// Entries need "sub_cat_name", "sub_cat_id" and "biz_count" keys, all read as strings and
	// trimmed.
	ArrayList<HashMap<String, String>> subCategoryList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;

	View vi;
	private Activity activity;
	public Typeface talnonorFont;
	public MarketObject marketData;
	
	public ButtonSubCatAdapter(Activity pActivity,ArrayList<HashMap<String, String>> pCategoryList){
		activity = pActivity;
		subCategoryList = pCategoryList;
		this.talnonorFont=		Typeface.createFromAsset(this.activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		inflater =		 (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return this.subCategoryList.size();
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
		if (convertView == null) {
			vi = inflater.inflate(R.layout.button_layout, null);
			holder = new ViewHolder();
            holder.frmLayout = (FrameLayout) vi.findViewById(R.id.frameButton);
            holder.txt = (TextView) vi.findViewById(R.id.txtButton);
            vi.setTag(holder);
		}else{
			holder = (ViewHolder)vi.getTag();
		}
		// The label is trimmed and uppercased only for display; the click passes the trimmed name
		// unchanged.
		holder.txt.setText(this.subCategoryList.get(position).get("sub_cat_name").trim().toUpperCase());
		holder.txt.setTypeface(this.talnonorFont);
		holder.frmLayout.setTag(position);
		holder.frmLayout.setOnClickListener(new View.OnClickListener()
		  {
		   @Override
		   public void onClick(View v)
		   {
				   int index = (Integer) v.getTag();
				   
				   // The count is compared as trimmed text, so " 0" blocks navigation after
				   // trimming, while "00" or "3" lets the tap open the business list.
				   if (subCategoryList.get(index).get("biz_count").trim().equals("0")) { // if no bizes, show error message
					   // The message is shown on the tapped view's activity, inside its
					   // custom_toast_layout_id view, using string menu_label_31 and the "error"
					   // type.
					   appHelpers.mess((Activity) v.getContext(), (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_31), "error");
				   }
				   else {
					   String catid = subCategoryList.get(index).get("sub_cat_id").trim();
					   appHelpers.setSession("SUB_CAT_ID", catid, activity);
					  
					   Bundle b=new Bundle();
					   Intent i=new Intent(activity,Main.class);
					   // The id goes under the extra key "SUB_CAT_ID", the same name as the
					   // session key, unlike the category screen's "Cat_id".
					   b.putString("SUB_CAT_ID",catid);
					   b.putString("TEXT", subCategoryList.get(index).get("sub_cat_name").trim());
					   b.putString("layout", "bizlist");
					   b.putSerializable("market_data",marketData);
					   i.putExtras(b);
					   ((Activity) v.getContext()).startActivityForResult(i, 1);
				   }
			  
		      }
		  });

		return vi;

	}
	 public static class ViewHolder {
		  public FrameLayout frmLayout;
		  public TextView txt;
		 }
}
