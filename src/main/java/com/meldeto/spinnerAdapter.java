/*
 * Extends SimpleAdapter to show map-based entries in a spinner. The closed view puts each entry's
 * "_value" text into custom_spinner_item_text and tags the view with its "_id". Dropdown rows are
 * bound by SimpleAdapter from the constructor's resource, from and to arguments and then restyled.
 * fromCart picks between theme colours from BizInfo.BizProperty.themeObject and a fixed
 * purchaceGrayLight divider with layout text colours.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class spinnerAdapter extends SimpleAdapter {

		private Activity activity;
		public boolean isScrolling;
		public boolean activitySwitchFlag=false;
		public boolean fromCart;
	   @SuppressWarnings({ "deprecation", "unchecked" })
	public spinnerAdapter(Activity pActivity, List<? extends Map<String, ?>> data,
	       int resource, String[] from, int[] to, boolean pFromCart) {
	     super(pActivity, data, resource, from, to);
	     
	     fromCart= pFromCart;
	     activity = pActivity;
	   }
	    
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	       if (convertView == null) {
	          LayoutInflater inflater = activity.getLayoutInflater();
	          convertView = inflater.inflate(R.layout.custom_spinner_item_text, parent, false);
	       }
	       // Each data entry must be a HashMap or this cast throws ClassCastException.
	       HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);
	       TextView item = ((TextView) convertView.findViewById(R.id.text1));
	       item.setText((String) data.get("_value"));
	       
	       if(!fromCart)
	    	   item.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


	       // Storing "_id" as the tag lets callers read the selected entry's id from the view.
	       convertView.setTag(data.get("_id"));
	       return convertView;
	   }
	    
	   @SuppressWarnings("deprecation")
	   @Override
	   public View getDropDownView(int position, View convertView, ViewGroup parent) {
	       // Dropdown rows come from super.getView, which uses the constructor's resource rather
	       // than custom_spinner_item_text.
	       View view = super.getView(position, convertView, parent);
	        
	       // Customize the dropdown list item
	        
	        ListView list = (ListView) parent;
	        // The parent is cast to ListView, so the dropdown must be hosted in one; the divider
	        // is set again for every row drawn.
	        if(!fromCart)
	        	list.setDivider(new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2())));
	        else
	        	list.setDivider(new ColorDrawable(ContextCompat.getColor(activity, R.color.purchaceGrayLight)));	        
	        list.setDividerHeight(1);
	        
	        TextView text = ((TextView) view.findViewById(R.id.text1));
	        // Padding is in pixels: 10 left and right, 5 top and bottom.
	        text.setPadding(10, 5, 10, 5);
	        
	        if(!fromCart)
	        {
		        
	        	text.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		        // Outside the cart, the whole dropdown background takes theme colour 4.
		        parent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

	        }

	       return view;
	   }
	}
